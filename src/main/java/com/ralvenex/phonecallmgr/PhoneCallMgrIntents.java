/*
 * Builds and sends the intents that other components use to reach the phone call manager. They
 * cover a registration-state broadcast, a bind intent, and explicit start intents for a call after
 * an alarm, for joining, rejecting, ending and auto-connecting call setups, and for push-to-talk
 * button changes. Each start method takes a PhoneCallMgrResolver, which supplies the Context that
 * sends the intent and the package and class it is aimed at; createDefaultResolver returns one
 * aimed at this package's service. Most start methods log a warning and return when the resolver
 * is null. The join and end-service calls branch on Build.MODEL and, for two model strings, target
 * a call setup service class in the caller's own package instead.
 */
package com.ralvenex.phonecallmgr;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IInterface;
import android.text.TextUtils;

import com.ralvenex.application.Trace;
import com.ralvenex.unitecommon.elements.usp.UspCallSetup;

public final class PhoneCallMgrIntents {
	/**
	 * Broadcast action whose extras carry the registered and configured flags, the int phone type
	 * and, only when one is known, the registered identity.
	 */
	public static final String ACTION_REGISTRATION_STATE_CHANGED = "com.ralvenex.phonecallmgr.action.REGISTRATION_STATE_CHANGED";
	/**
	 * Set to false only by the no-configuration broadcast; the registration-state broadcast always
	 * sets it to true.
	 */
	public static final String EXTRA_CONFIGURED = "com.ralvenex.phonecallmgr.Configured";
	public static final String EXTRA_REGISTERED = "com.ralvenex.phonecallmgr.Registered";
	public static final String EXTRA_PHONE_TYPE = "com.ralvenex.phonecallmgr.PhoneType";
	public static final String EXTRA_REGISTERED_IDENTITY = "com.ralvenex.phonecallmgr.RegisteredId";

	/**
	 * Action and extras read by the model-specific call setup service that joinCallSetup starts
	 * and endCallSetupService stops.
	 */
	public static final String ACTION_JOIN_CALL_SETUP_ON_MYCO_3_4 = "com.ralvenex.unite.axess.action.JOIN_CALL_SETUP";
	public static final String EXTRA_CALL_SETUP_ON_MYCO_3_4 = "com.ralvenex.unite.axess.CallSetup";
	public static final String EXTRA_CALL_SETUP_TRIGGERED_BY_AUTO_CONNECT = "com.ralvenex.unite.axess.CALL_SETUP_AUTO_CONNECT";

	public static final String AXESS_COMPONENT_PACKAGE = "com.ralvenex.unite.axess";
	public static final String CALL_SETUP_MANAGER_SERVICE_COMPONENT_CLASS = "com.ralvenex.services.CallSetupManagerService";

	/**
	 * createBindIntent and DefaultResolver aim their intents at this fixed package and class.
	 */
	static final String COMPONENT_PACKAGE = "com.ralvenex.phonecallmgr";
	static final String COMPONENT_CLASS = "com.ralvenex.phonecallmgr.PhoneCallMgrService";

	static final String ACTION_CALL_AFTER_ALARM = "com.ralvenex.phonecallmgr.action.CALL_AFTER_ALARM";
	static final String EXTRA_DIGITS_TO_DIAL = "com.ralvenex.phonecallmgr.DigitsToDial";
	static final String EXTRA_SPEAKER_MODE = "com.ralvenex.phonecallmgr.SpeakerMode";

	static final String ACTION_JOIN_CALL_SETUP = "com.ralvenex.phonecallmgr.action.JOIN_CALL_SETUP";
	/**
	 * Long extra, written by endCallSetup.
	 */
	static final String EXTRA_CALL_SETUP_ID = "com.ralvenex.phonecallmgr.CallSetupId";

	static final String ACTION_REJECT_CALL_SETUP = "com.ralvenex.phonecallmgr.action.REJECT_CALL_SETUP";
	/**
	 * Extra that holds a UspCallSetup. The reject path, the auto-connect path and the non-model
	 * join path write it, and getCallSetupFromIntent reads it back.
	 */
	static final String EXTRA_CALL_SETUP = "com.ralvenex.phonecallmgr.CallSetup";

	static final String ACTION_END_CALL_SETUP = "com.ralvenex.phonecallmgr.action.END_CALL_SETUP";

	static final String ACTION_PTT_BUTTON_CHANGED = "com.ralvenex.phonecallmgr.action.PTT_BUTTON_CHANGED";
	static final String EXTRA_CALL_ID = "com.ralvenex.phonecallmgr.CallId";
	static final String EXTRA_PTT_BUTTON_PRESSED = "com.ralvenex.phonecallmgr.PttButtonPressed";

	static final String ACTION_AUTO_CONNECT_CALL_SETUP = "com.ralvenex.phonecallmgr.action.AUTO_CONNECT_CALL_SETUP";

	private PhoneCallMgrIntents() {
	}

	/**
	 * The returned resolver holds the given context as it is and aims every request at
	 * COMPONENT_PACKAGE and COMPONENT_CLASS.
	 */
	public static PhoneCallMgrResolver createDefaultResolver(Context context) {
		return new DefaultResolver(context);
	}

	/**
	 * Always reports configured=true; the identity extra is added only when registeredId is
	 * non-null.
	 */
	public static void broadcastRegistrationStateChanged(Context context, boolean registered, final int phoneType, final String registeredId) {
		context.sendBroadcast(createRegistrationStateChangedIntent(registered, true, phoneType, registeredId));
	}

	/**
	 * Sends registered=false and configured=false with no identity extra, so receivers can tell a
	 * missing configuration from a configured but unregistered line.
	 */
	public static void broadcastNoConfigurationState(Context context, final int phoneType) {
		context.sendBroadcast(createRegistrationStateChangedIntent(false, false, phoneType, null));
	}

	private static Intent createRegistrationStateChangedIntent(boolean registered, boolean configured, final int phoneType, final String registeredId) {
		// No package or component is set, so any receiver registered for this action gets the
		// broadcast.
		final Intent intent = new Intent(ACTION_REGISTRATION_STATE_CHANGED);
		intent.putExtra(EXTRA_REGISTERED, registered);
		intent.putExtra(EXTRA_CONFIGURED, configured);
		intent.putExtra(EXTRA_PHONE_TYPE, phoneType);
		if (registeredId != null) {
			intent.putExtra(EXTRA_REGISTERED_IDENTITY, registeredId);
		}
		return intent;
	}

	/**
	 * The action is the interface's class name. PhoneCallMgrService.onBind returns its binder only
	 * when the action equals IPhoneCallMgr's name, so binding with any other interface class gets
	 * a null binder.
	 */
	public static Intent createBindIntent(Class<? extends IInterface> interfaceClass) {
		final Intent intent = new Intent(interfaceClass.getName());
		intent.setClassName(COMPONENT_PACKAGE, COMPONENT_CLASS);
		return intent;
	}

	public static void startCallAfterAlarm(PhoneCallMgrResolver resolver, String digitsToDial, int speakerMode) {
		if (resolver == null) {
			Trace.warning("Can't start call after alarm. No PhoneCallMgrResolver supplied.");
			return;
		}

		// TextUtils.isEmpty is true for both null and "", so neither value reaches the service.
		if (TextUtils.isEmpty(digitsToDial)) {
			Trace.warning("Can't start call after alarm. No number supplied");
			return;
		}

		final Intent intent = new Intent(ACTION_CALL_AFTER_ALARM);
		// Package and class come from the resolver, so a different resolver sends the same request
		// to another target.
		intent.setClassName(resolver.getPhoneCallMgrPackage(), resolver.getPhoneCallMgrClassName());
		intent.putExtra(EXTRA_DIGITS_TO_DIAL, digitsToDial);
		intent.putExtra(EXTRA_SPEAKER_MODE, speakerMode);
		resolver.getContext().startService(intent);
	}

	public static void joinCallSetup(PhoneCallMgrResolver resolver, UspCallSetup callSetup) {
		// Build.MODEL is matched by substring, so any model name that contains either string takes
		// this branch.
		if (Build.MODEL.contains("Myco 3") || Build.MODEL.contains("Myco 4")) {
			try {
				Trace.extreme("Join call setup using call setup service from Axess project.");
				final Intent intent = new Intent(ACTION_JOIN_CALL_SETUP_ON_MYCO_3_4);
				// Targets the caller's own package, not the resolver's package, with the fixed
				// call setup manager class; the auto-connect extra is set to false on this path.
				intent.setClassName(resolver.getContext().getPackageName(), CALL_SETUP_MANAGER_SERVICE_COMPONENT_CLASS);
				intent.putExtra(EXTRA_CALL_SETUP_ON_MYCO_3_4, callSetup);
				intent.putExtra(EXTRA_CALL_SETUP_TRIGGERED_BY_AUTO_CONNECT, false);
				// From Android O on, a background startService can throw IllegalStateException, so
				// startForegroundService is used; the started service then has to call
				// startForeground promptly or the system raises an error.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					resolver.getContext().startForegroundService(intent);
				} else {
					resolver.getContext().startService(intent);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				Trace.warning("Starting call setup service for Myco devices failed due to exception: " + ex.getMessage());
			}
		} else {
			if (resolver == null) {
				Trace.warning("Can't join call setup. No PhoneCallMgrResolver supplied.");
				return;
			}

			// This path uses ACTION_JOIN_CALL_SETUP and puts the setup under EXTRA_CALL_SETUP, the
			// key that getCallSetupFromIntent reads.
			final Intent intent = new Intent(ACTION_JOIN_CALL_SETUP);
			intent.setClassName(resolver.getPhoneCallMgrPackage(), resolver.getPhoneCallMgrClassName());
			intent.putExtra(EXTRA_CALL_SETUP, callSetup);
			resolver.getContext().startService(intent);
		}
	}

	public static void endCallSetupService(PhoneCallMgrResolver resolver) {
		if (resolver == null) {
			Trace.warning("Can't end call setup service. No PhoneCallMgrResolver supplied.");
			return;
		}

		// On other models the method does nothing beyond the null check.
		if (Build.MODEL.contains("Myco 3") || Build.MODEL.contains("Myco 4")) {
			Trace.extreme("End call setup service in order to stop auto connect calls to happen in the future.");
			// stopService finds the service by the explicit component, which is the same one
			// joinCallSetup starts on these models.
			final Intent intent = new Intent(ACTION_JOIN_CALL_SETUP_ON_MYCO_3_4);
			intent.setClassName(resolver.getContext().getPackageName(), CALL_SETUP_MANAGER_SERVICE_COMPONENT_CLASS);
			resolver.getContext().stopService(intent);
		}
	}

	/**
	 * Returns null for a null intent or a missing extra, since Class.cast passes null through; a
	 * non-null extra of another type makes cast throw ClassCastException.
	 */
	static UspCallSetup getCallSetupFromIntent(Intent intent) {
		if (intent == null) {
			return null;
		}

		return UspCallSetup.class.cast(intent.getParcelableExtra(EXTRA_CALL_SETUP));
	}

	/**
	 * Same delivery as the other start methods: an explicit intent to the resolver's target,
	 * started with startService.
	 */
	public static void rejectCallSetup(PhoneCallMgrResolver resolver, UspCallSetup callSetup) {
		if (resolver == null) {
			Trace.warning("Can't reject call setup. No PhoneCallMgrResolver supplied.");
			return;
		}

		final Intent intent = new Intent(ACTION_REJECT_CALL_SETUP);
		intent.setClassName(resolver.getPhoneCallMgrPackage(), resolver.getPhoneCallMgrClassName());
		intent.putExtra(EXTRA_CALL_SETUP, callSetup);
		resolver.getContext().startService(intent);
	}

	/**
	 * Only the numeric id is sent, under EXTRA_CALL_SETUP_ID, not the setup object.
	 */
	public static void endCallSetup(PhoneCallMgrResolver resolver, long callSetupId) {
		if (resolver == null) {
			Trace.warning("Can't end call setup. No PhoneCallMgrResolver supplied.");
			return;
		}

		final Intent intent = new Intent(ACTION_END_CALL_SETUP);
		intent.setClassName(resolver.getPhoneCallMgrPackage(), resolver.getPhoneCallMgrClassName());
		intent.putExtra(EXTRA_CALL_SETUP_ID, callSetupId);
		resolver.getContext().startService(intent);
	}

	/**
	 * Each call sends one intent with the call id and the current pressed flag.
	 */
	public static void pushToTalkButtonChanged(PhoneCallMgrResolver resolver, int callId, boolean pressed) {
		if (resolver == null) {
			Trace.warning("Can't send PTT button state change. No PhoneCallMgrResolver supplied.");
			return;
		}

		final Intent intent = new Intent(ACTION_PTT_BUTTON_CHANGED);
		intent.setClassName(resolver.getPhoneCallMgrPackage(), resolver.getPhoneCallMgrClassName());
		intent.putExtra(EXTRA_CALL_ID, callId);
		intent.putExtra(EXTRA_PTT_BUTTON_PRESSED, pressed);
		resolver.getContext().startService(intent);
	}

	/**
	 * Has its own action but uses the same EXTRA_CALL_SETUP key as reject and the non-model join,
	 * so getCallSetupFromIntent reads all three.
	 */
	public static void autoConnectCallSetup(PhoneCallMgrResolver resolver, UspCallSetup callSetup) {
		if (resolver == null) {
			Trace.warning("Can't auto connect call setup. No PhoneCallMgrResolver supplied.");
			return;
		}

		final Intent intent = new Intent(ACTION_AUTO_CONNECT_CALL_SETUP);
		intent.setClassName(resolver.getPhoneCallMgrPackage(), resolver.getPhoneCallMgrClassName());
		intent.putExtra(EXTRA_CALL_SETUP, callSetup);
		resolver.getContext().startService(intent);
	}

	/**
	 * Resolver with a fixed target; only the context differs between instances.
	 */
	private static class DefaultResolver implements PhoneCallMgrResolver {

		private Context mContext;

		public DefaultResolver(Context ctx) {
			mContext = ctx;
		}

		@Override
		public Context getContext() {
			return mContext;
		}

		@Override
		public String getPhoneCallMgrPackage() {
			return PhoneCallMgrIntents.COMPONENT_PACKAGE;
		}

		@Override
		public String getPhoneCallMgrClassName() {
			return PhoneCallMgrIntents.COMPONENT_CLASS;
		}

	}
	private static final String MYCO_3 = "Myco 3";
	private static final String MYCO_4 = "Myco 4";
}
