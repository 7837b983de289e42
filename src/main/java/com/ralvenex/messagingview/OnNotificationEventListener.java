package com.ralvenex.messagingview;

/**
 * Event listener interface for the Notification Bar notification life cycle.
 */
public interface OnNotificationEventListener
{
    /**
     * Notification got shown on screen.
     * @param notification Notification showed.
     */
    void onShown(NbNotification notification);

    /**
     * Notification got dismissed.
     * @param notification Notification dismissed.
     */
    void onDismissed(NbNotification notification);

    /**
     * Called by NbNotification.dismissOverlay with the notification itself as argument.
     */
    void dismissOverlay(NbNotification notification);
}
