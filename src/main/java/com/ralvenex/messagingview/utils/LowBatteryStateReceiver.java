/*
 * Dismisses every AlertNbNotification from the given notification bar when the system broadcasts a
 * low-battery event. register subscribes this same instance to ACTION_BATTERY_LOW. onReceive
 * performs the dismissal, but if the receiver was built with a null bar it only logs a warning.
 */
package com.ralvenex.messagingview.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.ralvenex.application.Trace;
import com.ralvenex.messagingview.AlertNbNotification;
import com.ralvenex.messagingview.NotificationBar;

public class LowBatteryStateReceiver extends BroadcastReceiver {

    private final NotificationBar mNotificationBar;

    public LowBatteryStateReceiver(NotificationBar notificationBar) {
        mNotificationBar = notificationBar;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (mNotificationBar == null) {
            Trace.warning("Null notification bar in LowBatteryStateReceiver");
            return;
        }
        Trace.verbose("Alert overlay is dismissed because the device is entering low battery state");
        mNotificationBar.dismissNotificationOfClass(AlertNbNotification.class);
    }

    public void register(Context context) {
        Trace.verbose("LowBatteryStateReceiver is registered");
        IntentFilter oIntentFilter = new IntentFilter(Intent.ACTION_BATTERY_LOW);
        // From Android O the flag-taking overload registers the receiver as exported; earlier
        // versions use the plain overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.registerReceiver(this, oIntentFilter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(this, oIntentFilter);
        }
    }
}
