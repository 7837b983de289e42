/*
 * Forwards a registration state change or a TTL timer alarm to the service named by the
 * ComponentResolver methods by retargeting and starting the received intent; other actions are
 * only logged.
 */
package com.ralvenex.messagemgr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralvenex.application.Trace;

public abstract class StateChangeAndAlarmReceiver extends BroadcastReceiver implements ComponentResolver
{
	@Override
	public void onReceive(Context aContext, Intent aIntent)
	{
		String action = aIntent.getAction();

		Trace.verbose("%s is received", action);

		if (   "com.ralvenex.phonecallmgr.action.REGISTRATION_STATE_CHANGED".equals(action)
			|| "com.ralvenex.messagemgr.action.TTL_TIMER_ALARM".equals(action)
			)
		{
			// The intent keeps its action and extras, so the started service can tell which event
			// fired.
			aIntent.setClassName(getComponentPackage(), getComponentClassName());
			aContext.startService(aIntent);
		}
	}
}
