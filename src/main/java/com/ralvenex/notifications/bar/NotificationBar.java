/*
 * Contract for putting messages, keyed by id, and alarm notifications into a notification bar, and
 * taking messages out again.
 */
package com.ralvenex.notifications.bar;

import com.ralvenex.notificationmgr.alarm.AlarmNotification;

public interface NotificationBar {
	void show(long messageId, int alertFormatting);
	void dismiss(long messageId);
	void show(AlarmNotification alarmNotification);
}
