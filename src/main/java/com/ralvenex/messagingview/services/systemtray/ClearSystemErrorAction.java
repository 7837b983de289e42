/*
 * Builds an intent that carries only its action string. When the factory matches that string, the
 * action cancels one notification under a fixed numeric id.
 */
package com.ralvenex.messagingview.services.systemtray;

import android.content.Context;
import android.content.Intent;

public class ClearSystemErrorAction extends NotificationAction {

    static final String ACTION = "com.ralvenex.messagingview.services.systemtray.ClearSystemErrorAction.ACTION";

    static Intent createActionIntent() {
        //This intent is used to clear the system error notification
        Intent intent = new Intent();
        intent.setAction(ACTION);
        return intent;
    }

    ClearSystemErrorAction(Context context, Intent intent) {
        super(context, intent);
    }

    @Override
    void execute() {
        // Cancelling through cancelNotification also applies the base class's work-profile
        // broadcast check.
        cancelNotification(16777221);
    }

}
