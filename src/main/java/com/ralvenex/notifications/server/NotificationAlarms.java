/*
 * Wraps the system AlarmManager behind AlarmController, with exact, alarm-clock and windowed RTC
 * alarms and cancellation. It also defines the intent action names for its timer alarms and the
 * extra key that carries a call-setup id.
 */
package com.ralvenex.notifications.server;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import com.ralvenex.notifications.config.AlarmController;

class NotificationAlarms implements AlarmController {
    
    /**
     * Alarm broadcasts are told apart by these action strings, so each timer needs its own
     * distinct value.
     */
    final static String ACTION_TTP_TIMER_ALARM = "com.ralvenex.notifications.action.TTP_TIMER_ALARM";
    final static String ACTION_REINDICATE_TIMER_ALARM = "com.ralvenex.notifications.action.ACTION_REINDICATE_TIMER_ALARM";
    final static String ACTION_LOST_CONNECTION_TIMER_ALARM = "com.ralvenex.notifications.action.ACTION_LOST_CONNECTION_TIMER_ALARM";
    final static String ACTION_CALL_SETUP_INDICATION_TIMEOUT_ALARM = "com.ralvenex.notifications.action.ACTION_CALL_SETUP_INDICATION_TIMEOUT_ALARM";
    final static String ACTION_BATTERY_CRITICAL_LOW_TIMER_ALARM = "com.ralvenex.notifications.action.ACTION_BATTERY_CRITICAL_LOW_TIMER_ALARM";
    final static String ACTION_NOTIFICATION_DISPLAY_IDLE_TIMER_ALARM = "com.ralvenex.notifications.action.NOTIFICATION_DISPLAY_IDLE_TIMER_ALARM";

    /**
     * The key under which a call-setup id travels in an alarm intent, so the receiver knows which
     * call setup timed out.
     */
    final static String EXTRA_CALL_SETUP_ID = "com.ralvenex.notifications.CallSetupId";

    private final AlarmManager mAlarmManager;
    
    NotificationAlarms(final Context context) {
        mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    @Override
    public void setAlarmExactRtc(long triggerTimeMillis, PendingIntent pending) {
        // RTC alarms do not wake a sleeping device, and setExact() keeps the alarm from being
        // batched and delivered late.
        mAlarmManager.setExact(AlarmManager.RTC, triggerTimeMillis, pending);
    }

    @Override
    public void setAlarmClockRtc(long triggerTimeMillis, PendingIntent pending) {
        // An alarm clock wakes the device. The same PendingIntent is used both as the intent shown
        // for the alarm and as the one fired when it triggers.
        mAlarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(triggerTimeMillis, pending), pending);
    }

    @Override
    public void setAlarmWindowRtc(long triggerTimeMillis, long windowAfterMillis, PendingIntent pending) {
        // The alarm may be delivered at any time from triggerTimeMillis to triggerTimeMillis +
        // windowAfterMillis, which lets the system batch it.
        mAlarmManager.setWindow(AlarmManager.RTC, triggerTimeMillis, windowAfterMillis, pending);
    }

    @Override
    public void cancelAlarm(PendingIntent pending) {
        // Cancels alarms whose PendingIntent matches this one, so a caller must rebuild an equal
        // intent with the same action to stop a timer.
        mAlarmManager.cancel(pending);
    }
}
