/*
 * Configuration the notification code queries for how to indicate events: volume, sound URIs for
 * messages, alarm states, low battery and server warnings, vibration and sound rules during calls
 * or silent mode, alert formatting, and whether the front display lights while a message is
 * presented.
 */
package com.ralvenex.notifications.config;

import android.net.Uri;

import com.ralvenex.notificationmgr.alarm.AlarmNotification;
import com.ralvenex.unitecommon.elements.usp.UspPaging;

public interface NotificationParameters {
	int getMessageIndicationVolume(UspPaging msg, int phoneForegroundCall, int msgsUnread, int volume);	
	int getAlertFormatting();
	Uri getMessageSoundUri(UspPaging paging); 
	boolean indicateWithVibrationWhenInCall(UspPaging msg);
	boolean indicateWithSoundWhenInCall(UspPaging msg);
	boolean indicateWithVibrationInSilent();
	Uri getAlarmStateSoundUri(AlarmNotification alarm);
	Uri getLowBatterySoundUri();
	Uri getWarningSoundUri(int serverState);
	boolean activateFrontDisplayDuringMessageTtp();
}
