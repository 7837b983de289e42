/*
 * Gives each notification action a shared NotificationManager, the triggering intent and helpers
 * to post or cancel notifications, while subclasses implement execute. In a work profile, posting
 * or cancelling an alert notification also sends a local broadcast that names the id, so
 * in-process receivers hear of each change.
 */
package com.ralvenex.messagingview.services.systemtray;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralvenex.messagingview.NotificationIds;
import com.ralvenex.messagingview.services.SystemTrayNotificationListenerService;
import com.ralvenex.messagingview.utils.SystemUtils;

public abstract class NotificationAction {

    /**
     * The broadcast stays inside the app's process through LocalBroadcastManager. The id is stored
     * as a long under the paging-id extra.
     */
    public static void broadcastNotificationAction(Context context, String action, long pagingId) {
        final Intent broadcastIntent = new Intent(action);
        broadcastIntent.putExtra(SystemTrayNotificationListenerService.EXTRA_PAGING_ID, pagingId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
    }

    protected static final String EXTRA_NOTIFICATION_PRIORITY = "com.ralvenex.messagingview.services.systemtray.EXTRA_NOTIFICATION_PRIORITY";

    protected static final String EXTRA_ALLOWED_TO_ACT_ON_LOCKSCREEN = "com.ralvenex.messagingview.services.systemtray.EXTRA_ALLOWED_TO_ACT_ON_LOCKSCREEN";

    private final Context mContext;
    private NotificationManager mNotificationManager;
    private Intent mIntent;

    protected NotificationAction(Context context) {
        mContext = context;
        mNotificationManager = (NotificationManager) context.getSystemService(
            Context.NOTIFICATION_SERVICE);
    }

    /**
     * The single-argument constructor leaves mIntent null, so getIntent then returns null.
     */
    protected NotificationAction(Context context, Intent intent) {
        this(context);
        mIntent = intent;
    }

    protected int getPriority() {
        // Returns 0 when the intent has no priority extra.
        return mIntent.getIntExtra(EXTRA_NOTIFICATION_PRIORITY, 0);
    }

    abstract void execute();

    protected void showNotification(int notificationId, Notification notification) {
        mNotificationManager.notify(notificationId, notification);
        // The notification id is widened to long and sent as the paging id.
        if (SystemUtils.isWorkProfile(getContext()) && NotificationIds.isAlertNotification(notificationId)) {
            broadcastNotificationAction(getContext(), SystemTrayNotificationListenerService.ACTION_ALERT_NOTIFICATION_POSTED, notificationId);
        }
    }

    protected void cancelNotification(int id) {
        mNotificationManager.cancel(id);
        // The broadcast is sent after the cancel call, whether or not a notification with that id
        // was showing.
        if (SystemUtils.isWorkProfile(getContext()) && NotificationIds.isAlertNotification(id)) {
            broadcastNotificationAction(getContext(), SystemTrayNotificationListenerService.ACTION_ALERT_NOTIFICATION_REMOVED, id);
        }
    }

    protected Context getContext() {
        return mContext;
    }

    protected Intent getIntent() {
        return mIntent;
    }

}
