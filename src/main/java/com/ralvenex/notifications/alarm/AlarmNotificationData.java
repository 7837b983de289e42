/*
 * Wraps one AlarmNotification and derives from its state and type what a notifier needs: whether
 * to vibrate, an LED color, an icon resource and a time-to-present countdown. setAlarmNotification
 * recomputes every derived field, so the constructor and reset both go through it. A caller drives
 * the countdown by passing elapsed time to updateTtp and then polling hasTimedOut or getTtpLeft.
 */
package com.ralvenex.notifications.alarm;

import com.ralvenex.notificationmgr.alarm.AlarmNotification;
import com.ralvenex.notifications.R;

public class AlarmNotificationData {
	/**
	 * Marks a notification that cannot time out; getTtpLeft reports it as 0, while hasTimedOut
	 * stays false because it matches exactly 0 only.
	 */
	private static final int TTP_NO_TIMEOUT 		= -1;
	/**
	 * updateTtp snaps any remaining time below this to zero, so for example 400 ms left counts as
	 * timed out.
	 */
	private static final int TTP_RESHOW_THRESHOLD_MS= 500;	// consider the on screen time shorter that this to be not shown

	private AlarmNotification mAlarmNotification;
	private int mTtpLeftMs;
	/**
	 * 0 means no LED, which is what hasLedColor tests.
	 */
	private int mLedColor				= 0;
	private boolean mVibrate;

	public AlarmNotificationData(AlarmNotification alarmNotification) {
		setAlarmNotification(alarmNotification);
	}
	
	public String toString() {
		return "Alarm notification (type:"+mAlarmNotification.getAlarmType()+" state:"+AlarmNotification.AlarmState.toString(mAlarmNotification.getAlarmState())+")";
	}
	
	public void reset() {
		// After the wrapped notification resets, timeout, vibration and LED are derived again from
		// its new state.
		mAlarmNotification.reset();
		setAlarmNotification(mAlarmNotification);
	}

	public void setAlarmNotification(AlarmNotification alarmNotification) {
		mAlarmNotification = alarmNotification;
		// The countdown starts from the notification's own timeout; without one the sentinel is
		// stored and updateTtp never counts it down.
		if( mAlarmNotification.canTimeout() ) {
			mTtpLeftMs = mAlarmNotification.getTimeoutMs();
		}
		else {
			mTtpLeftMs = TTP_NO_TIMEOUT;
		}

		// States 1 and 2 vibrate with LED color 6, state 3 never vibrates and gets an LED only for
		// types 6 and 5, and any other state clears both.
		switch( mAlarmNotification.getAlarmState() ) {
			case 1:
			case 2: {
				mVibrate = true;
				mLedColor = 6;
				break;
			}
			case 3: {
				mVibrate = false; 
				mLedColor = ifNecessarySetBlinkingRed();
				break;
			}
			default :
				mVibrate = false;
				mLedColor = 0;
		}
	}

	public AlarmNotification getAlarmNotification() {
		return mAlarmNotification;
	}
	
	public boolean hasVibrate() {
		return mVibrate;
	}

	public boolean hasLedColor() {
		return mLedColor != 0;
	}
	
	public int getLedColor() {
		return mLedColor;
	}

	public String getNotificationText() {
		return mAlarmNotification.getNotificationText();
	}

	public int getIconRescId() {
		// State 3 picks the "sent" variant of each type's icon.
		boolean sentTypeIcon = 3 == mAlarmNotification.getAlarmState();

		switch( mAlarmNotification.getAlarmType() ) {
		case 1:
			return sentTypeIcon 
				? R.drawable.test_alarm_sent_bw
				: R.drawable.test_alarm_bw;
		case 6:
			return sentTypeIcon
				? R.drawable.man_down_sent_bw
				: R.drawable.man_down_bw;
		case 5:
			return sentTypeIcon
				? R.drawable.no_move_sent_bw
				: R.drawable.no_move_bw;
		case 3:
		case 4:
			return sentTypeIcon
				? R.drawable.personal_type_sent_bw
				: R.drawable.personal_type_bw;
		// An unlisted type has an icon only in state 3; otherwise 0 is returned, meaning no icon.
		default:
			return sentTypeIcon
				? R.drawable.system_ok_bw
				: 0;
		}
	}

	public boolean canTimeout() {
		return mAlarmNotification.canTimeout();
	}
	
	public boolean hasTimedOut() {
		return mTtpLeftMs == 0;
	}
	
	/**
	 * Non-positive elapsed times and notifications that cannot time out leave the countdown
	 * untouched. Example: 3000 ms left and 2600 ms elapsed gives 400, which is below the 500
	 * threshold, so it becomes 0 and hasTimedOut turns true.
	 */
	public void updateTtp(int elapsedMs) {
		if( elapsedMs <= 0 )
			return;
		if( !canTimeout() )
			return;
		
		// Once at 0 it stays 0, since any further subtraction goes below the threshold and is
		// snapped back.
		mTtpLeftMs -= elapsedMs;
		if( mTtpLeftMs < TTP_RESHOW_THRESHOLD_MS )
			mTtpLeftMs = 0;
	}
	
	/**
	 * Clamps the -1 sentinel to 0 for callers.
	 */
	public int getTtpLeft() {
		return mTtpLeftMs < 0 ? 0 : mTtpLeftMs;
	}
	
	public boolean isLooping() {
		return 1 == mAlarmNotification.getAlarmState();
	}
	public boolean isTypeOf( int alarmType ) {
		return alarmType == mAlarmNotification.getAlarmType();
	}
	
	public boolean isManDownOrNoMovement() {
		int alarmType = mAlarmNotification.getAlarmType();
		return 6 == alarmType
			|| 5 == alarmType;
	}

	// ----------------------------------------------------------------------------------------------
	// Man-down and no-movement alarms keep the red LED in this state
	private int ifNecessarySetBlinkingRed() {
		// Types 6 and 5, the ones isManDownOrNoMovement matches, get color 6, the same value
		// states 1 and 2 use; every other type gets 0, so hasLedColor is false.
		switch (mAlarmNotification.getAlarmType()) {
			case 6:		return 6;
			case 5:	return 6;
			default: 						return 0;
		}
	} /* ifNecessarySetBlinkingRed */
} /* AlarmNotificationData */
