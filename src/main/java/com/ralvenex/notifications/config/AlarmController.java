/*
 * Schedules PendingIntent alarms at wall-clock (RTC) times, either exact, as an alarm clock or
 * within a window, and cancels them by the same PendingIntent.
 */
package com.ralvenex.notifications.config;

import android.app.PendingIntent;

public interface AlarmController {
	void setAlarmExactRtc(long rtcTriggerTime, PendingIntent operation);
	void setAlarmClockRtc(long rtcTriggerTime, PendingIntent operation);
	void setAlarmWindowRtc(long windowStateAtRtc, long windowLenRtc, PendingIntent operation);
	void cancelAlarm(PendingIntent operation);
}
