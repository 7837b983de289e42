/*
 * Fixed priorities: availability status gets 2; alarms, alerts and warnings get 1; conversations
 * get 0.
 */
package com.ralvenex.messagingview;

public final class DefaultNotificationPriorityConfiguration implements NotificationPriorityConfiguration {

    public int getPriorityForAlarmNotification() {
        return 1;
    }

    public int getPriorityForAvailabilityStatusNotification() {
        return 2;
    }

    public int getPriorityForConversationNotification() {
        return 0;
    }

    public int getPriorityForAlertNotification() {
        return 1;
    }

    public int getPriorityForWarningNotification() {
        return 1;
    }
}
