/*
 * Removes the problem notification: createActionIntent builds an Intent carrying only the action
 * string, and execute cancels the fixed problem id through the inherited cancelNotification.
 */
package com.ralvenex.messagingview.services.systemtray;

import android.content.Context;
import android.content.Intent;

import com.ralvenex.messagingview.NotificationIds;

class ClearProblemsAction extends NotificationAction {

    static final String ACTION = "com.ralvenex.messagingview.services.systemtray.ClearProblemsAction.ACTION";

    static Intent createActionIntent() {
        Intent intent = new Intent();
        intent.setAction(ACTION);
        return intent;
    }

    ClearProblemsAction(Context context, Intent intent) {
        super(context, intent);
    }

    @Override
    void execute() {
        cancelNotification(NotificationIds.PROBLEM_ID);
    }

}
