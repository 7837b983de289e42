/*
 * Declares the operations a notification server offers, from executing intents and showing generic
 * or alarm notifications to muting warnings and shutting down; every method except shutDown
 * returns a boolean.
 */
package com.ralvenex.notifications;

import android.content.Intent;
import android.net.Uri;

import com.ralvenex.notificationmgr.alarm.AlarmNotification;
import com.ralvenex.notifications.generic.GenericNotification;

public interface NotificationServer
{
    /**
     * Callback for intents, handed to the server through
     * NotificationServerConfiguration.setIntentDelegate.
     */
    interface IntentDelegate
    {
        void onHandleIntent(Intent intent);
    }

    boolean executeIntent(Intent intent);

    boolean show(GenericNotification notification);

    boolean handleContentChange(Uri uri);

    boolean indicateLostConnection();

    boolean indicate(AlarmNotification alarmNotification);

    boolean setWarningActive(int deviceId, boolean active);

    boolean dismissMessageNotification(long messageId);

    boolean muteWarningNotification(int deviceId);

    boolean muteUnreadAlerts(boolean mute);

    boolean updateVisualNotifications();

    void shutDown();
}
