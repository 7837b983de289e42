/*
 * Pairs an action intent that carries a notification id extra with the action that reads the id
 * back and cancels that notification. createActionIntent and execute must use the same extra key.
 */
package com.ralvenex.messagingview.services.systemtray;

import android.content.Context;
import android.content.Intent;

class DismissNotificationAction extends NotificationAction {

    static final String ACTION = "com.ralvenex.messagingview.services.systemtray.DismissNotificationAction.ACTION";

    private static final String EXTRA_NOTIFICATION_ID = "com.ralvenex.messagingview.services.systemtray.DismissNotificationAction.EXTRA_NOTIFICATION_ID";

    static Intent createActionIntent(int notificationId) {
        //This intent is used to dismiss specified notification from the notification bar
        Intent intent = new Intent();
        intent.setAction(ACTION);
        intent.putExtra(EXTRA_NOTIFICATION_ID, notificationId);
        return intent;
    }

    DismissNotificationAction(Context context, Intent intent) {
        super(context, intent);
    }

    @Override
    void execute() {
        // A missing extra yields 0, so in that case id 0 is cancelled.
        int id = getIntent().getIntExtra(EXTRA_NOTIFICATION_ID, 0);
        cancelNotification(id);
    }
}
