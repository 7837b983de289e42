/*
 * Implements NotificationBar by forwarding each call to MedicViewIntents with the held Context.
 * Message shows and dismisses catch SecurityException and only log it, so a refused intent does
 * not reach the caller. Alarm notifications of types 6 and 5 are skipped, and for all others state
 * 0 becomes a dismiss rather than a show.
 */
package com.ralvenex.notifications.bar;

import android.content.Context;

import com.ralvenex.application.Trace;
import com.ralvenex.medicviewlib.MedicViewIntents;
import com.ralvenex.notificationmgr.alarm.AlarmNotification;

public class MedicViewNotificationBar implements NotificationBar {
	private final Context mContext;
	
	
	public MedicViewNotificationBar(Context context) {
		mContext = context;		
	}
	
	@Override
	public void show(long messageId, int alertFormatting) {
		Trace.extreme("Show notification bar (message id=%d)", messageId);
		try {
			// An alertFormatting of 0 selects the overload that takes no formatting.
			if(alertFormatting != 0) {
				MedicViewIntents.notifyMessage(mContext, messageId, alertFormatting);
			} else {
				MedicViewIntents.notifyMessage(mContext, messageId);
			}
		}
		catch(SecurityException e) {
			Trace.warning("Failed to show the notification bar: %s", e.getMessage());
		}
	}
	
	@Override
	public void dismiss(long messageId) {
		Trace.extreme("Dismiss (message id=%d) from notification bar", messageId);
		try {
			MedicViewIntents.dismissMessageIfShown(mContext, messageId);
		}
		catch(SecurityException e) {
			Trace.warning("Failed to dismiss message from the notification bar: %s", e.getMessage());
		}
	}
	
	@Override
	public void show(AlarmNotification alarmNotification) {
		if( alarmNotification == null )
			return;
		
		int alarmType = alarmNotification.getAlarmType();
		if( 6 == alarmType 
			|| 5 == alarmType ) {
			// Man-down and no-movement alarms are not shown in the bar
			return;
		}
		
		// State 0 removes the alarm from the bar; any other state shows or refreshes it.
		if( alarmNotification.getAlarmState() == 0 )
			MedicViewIntents.dismissNotification(mContext, alarmNotification);
		else
			MedicViewIntents.showNotification(mContext, alarmNotification);			
	}

}
