/*
 * Adapts the AlarmController interface to the Android AlarmManager, which is obtained once from
 * the context. Every scheduling call uses wall clock (RTC) times.
 */
package com.ralvenex.unite.nm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import com.ralvenex.notifications.config.AlarmController;

public class AxessAlarmController implements AlarmController {

    private AlarmManager mAlarmManager;

    public AxessAlarmController(Context aContext) {
        mAlarmManager =
                (AlarmManager) aContext.getSystemService(Context.ALARM_SERVICE);
    }

    @Override
    public void setAlarmExactRtc(long rtcTriggerTime, PendingIntent operation) {
        mAlarmManager.setExact(AlarmManager.RTC, rtcTriggerTime, operation);
    }

    @Override
    public void setAlarmClockRtc(long rtcTriggerTime, PendingIntent operation) {
        // The same PendingIntent is both the alarm's operation and the intent shown for the alarm
        // clock info.
        mAlarmManager.setAlarmClock(
                new AlarmManager.AlarmClockInfo(rtcTriggerTime, operation),
                operation);
    }

    @Override
    public void setAlarmWindowRtc(
            long windowStartMillis,
            long windowLengthMillis,
            PendingIntent operation) {
        // Delivery may happen anywhere in the window that starts at windowStartMillis and lasts
        // windowLengthMillis.
        mAlarmManager.setWindow(AlarmManager.RTC,
                windowStartMillis, windowLengthMillis, operation);
    }

    @Override
    public void cancelAlarm(PendingIntent operation) {
        // Removes alarms whose intent matches operation.
        mAlarmManager.cancel(operation);
    }
}
