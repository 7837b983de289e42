package com.ralvenex.messagingview.services.systemtray;

import android.content.Context;
import android.content.Intent;

import com.ralvenex.application.Trace;

/**
 * Made for a null intent or an action string no other action matches; it only logs.
 */
class UnknownNotificationAction extends NotificationAction {

    UnknownNotificationAction(Context context) {
        super(context);
    }

    UnknownNotificationAction(Context context, Intent intent) {
        super(context, intent);
    }

    @Override
    void execute() {
        Trace.warning("Unknown system tray action: %s", getIntent());
    }

}
