package com.ralvenex.notifications.vacuous;

import android.content.Context;
import android.content.Intent;

import com.ralvenex.notifications.phone.CallSetupHandler;
import com.ralvenex.phonecallmgr.PhoneCallMgrIntents;
import com.ralvenex.unitecommon.elements.usp.UspCallSetup;

/**
 * Call setups of the Axess app are shown like other alerts and placed by its
 * CallSetupManagerService, so only auto connect has work to do here.
 */
public class CallSetupHandlerAxessProject implements CallSetupHandler {

	private final Context mContext;

	public CallSetupHandlerAxessProject(Context context) {
		mContext = context;
	}

	@Override
	public void indicate(UspCallSetup callSetup, int indicationMaxTimeMs, CallSetupIndicationNotifier notifier) {
	}

	@Override
	public void dismissCallSetup(long callSetupId) {
	}

	@Override
	public void autoConnect(UspCallSetup callSetup) {
		final Intent intent = new Intent(PhoneCallMgrIntents.ACTION_JOIN_CALL_SETUP_ON_MYCO_3_4);
		intent.setClassName(mContext.getPackageName(), PhoneCallMgrIntents.CALL_SETUP_MANAGER_SERVICE_COMPONENT_CLASS);
		intent.putExtra(PhoneCallMgrIntents.EXTRA_CALL_SETUP_ON_MYCO_3_4, callSetup);
		intent.putExtra(PhoneCallMgrIntents.EXTRA_CALL_SETUP_TRIGGERED_BY_AUTO_CONNECT, true);
		mContext.startForegroundService(intent);
	}
}
