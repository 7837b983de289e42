package com.ralvenex.notifications.vacuous;

import android.net.Uri;

import com.ralvenex.notificationmgr.alarm.AlarmNotification;
import com.ralvenex.notifications.config.NotificationParameters;
import com.ralvenex.unitecommon.elements.usp.UspPaging;

/**
 * Parameters used when none are configured: the given default volume, the default alert
 * formatting, the built-in sounds, vibration but no sound during calls, no vibration in silent
 * mode, and no front display during the time to prioritize. Subclasses override what they set.
 */
public class NotificationParametersDummy implements NotificationParameters {

	@Override
	public int getMessageIndicationVolume(UspPaging msg, int phoneForegroundCall, int msgsUnread, int volume) {
		return volume;
	}

	@Override
	public int getAlertFormatting() {
		return 0;
	}

	@Override
	public Uri getMessageSoundUri(UspPaging paging) {
		return null;
	}

	@Override
	public boolean indicateWithVibrationWhenInCall(UspPaging msg) {
		return true;
	}

	@Override
	public boolean indicateWithSoundWhenInCall(UspPaging msg) {
		return false;
	}

	@Override
	public boolean indicateWithVibrationInSilent() {
		return false;
	}

	@Override
	public Uri getAlarmStateSoundUri(AlarmNotification alarm) {
		return null;
	}

	@Override
	public Uri getLowBatterySoundUri() {
		return null;
	}

	@Override
	public Uri getWarningSoundUri(int serverState) {
		return null;
	}

	@Override
	public boolean activateFrontDisplayDuringMessageTtp() {
		return false;
	}
}
