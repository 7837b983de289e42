package com.ralvenex.messagingview;

/**
 * Configuration describing the priority of notification bar notifications.
 */
public interface NotificationPriorityConfiguration
{
    /**
     * Priority value used for an Alarm notification bar notification.
     * @return Priority value.
     */
    int getPriorityForAlarmNotification();

    /**
     * Priority value used for an Alert notification bar notification.
     * @return Priority value.
     */
    int getPriorityForAlertNotification();

    /**
     * Priority value used for a Conversation notification bar notification.
     * @return Priority value.
     */
    int getPriorityForConversationNotification();

    /**
     * Priority value used for an Warnings notification bar notification.
     * @return Priority value.
     */
    int getPriorityForWarningNotification();

    /**
     * Priority value used for an NoAvailBilty notification bar notification.
     * @return Priority value.
     */
    int getPriorityForAvailabilityStatusNotification();
}
