/*
 * Supplies fixed notification priorities. Alert, warning and alarm notifications share 1,
 * availability status and conversation notifications share 2, and no value depends on state or
 * input.
 */
package com.ralvenex.services.utils;

import com.ralvenex.messagingview.NotificationPriorityConfiguration;

public class AxessNotificationPriorityConfiguration implements NotificationPriorityConfiguration
{
    @Override
    public int getPriorityForAlertNotification()
    {
        return 1;
    }

    @Override
    public int getPriorityForWarningNotification()
    {
        return 1;
    }

    @Override
    public int getPriorityForAvailabilityStatusNotification()
    {
        return 2;
    }

    @Override
    public int getPriorityForConversationNotification()
    {
        return 2;
    }

    @Override
    public int getPriorityForAlarmNotification()
    {
        return 1;
    }

}
