/*
 * Bound service that watches the device's telephony call state and pushes changes to clients
 * registered through the IPhoneCallMgr binder. onCreate registers a call-state listener: from
 * Android S on it uses TelephonyCallback, and only when READ_PHONE_STATE is granted; before S it
 * uses PhoneStateListener. onDestroy removes that listener and kills the client list. Each state
 * change becomes a single PhoneCall whose state is RINGING, ACTIVE or DISCONNECTED, sent to every
 * client as an incoming-call or state-change callback. The binder and the report methods share one
 * RemoteCallbackList of clients.
 */
package com.ralvenex.phonecallmgr;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.ralvenex.application.Trace;

import java.util.ArrayList;
import java.util.List;

public class PhoneCallMgrService extends Service {
	private static final String TAG = "PhoneCallMgrService";
	/**
	 * Each report method locks on this list because only one broadcast over it may run at a time,
	 * and beginBroadcast throws if another is in progress.
	 */
	private final RemoteCallbackList<IPhoneCallListener> mClientList = new RemoteCallbackList<>();
	private PhoneCallMgrBinder mPhoneCallMgrBinder = new PhoneCallMgrBinder();
	private TelephonyManager mTelephonyManager;
	private PhoneCallStateListener mStateListener;
	private CallStateListener callStateListener;

	@Override
	public IBinder onBind(Intent intent) {
		Trace.verbose("onBind: %s", intent);
		// Matches the action set by PhoneCallMgrIntents.createBindIntent; any other action gets
		// null, so that bind yields no binder.
		return IPhoneCallMgr.class.getName().equals(intent.getAction()) ? mPhoneCallMgrBinder : null;
	}

	@SuppressLint("MissingPermission")
	@Override
	public void onCreate() {
		Trace.verbose("onCreate");
		mTelephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// On S and above, if READ_PHONE_STATE is not granted no listener is registered at all, and
		// clients get no state callbacks from this service instance.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
					== PackageManager.PERMISSION_GRANTED) {
				callStateListener = new CallStateListener() {
					@SuppressLint("MissingPermission")
					@Override
					public void onCallStateChanged(int state) {
						// The state is read again from TelephonyManager rather than taken from the
						// parameter. For example, OFFHOOK gives ACTIVE and a state change, and
						// IDLE gives DISCONNECTED. RINGING first gives ACTIVE, which is then
						// replaced by RINGING and reported as an incoming call.
						PhoneCall call = new PhoneCall(0, 0, getCallState());
						if (mTelephonyManager.getCallState() == TelephonyManager.CALL_STATE_RINGING) {
							call.setState(PhoneCall.State.RINGING);
							reportIncomingCall(call);
						} else {
							Log.d(TAG, "Call state changed: " + call.getState());
							reportCallStateChange(call);
						}
					}
				};

				// Callbacks run on the main thread through getMainExecutor.
				mTelephonyManager.registerTelephonyCallback(getMainExecutor(), callStateListener);
			}
		}else {
			mStateListener = new PhoneCallStateListener();
			// Before S, the inner PhoneCallStateListener applies the same mapping.
			mTelephonyManager.listen(mStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		}

	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		Trace.verbose("onStartCommand: id=%d Intent:%s", startId, intent);
		// The intent is only logged; START_STICKY asks the system to recreate the service after it
		// is killed.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		Trace.verbose("onDestroy");
		// onCreate may have left either listener null, so each one is checked before removal.
		if (mTelephonyManager != null) {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				if (callStateListener != null) {
					try {
						// An exception from unregistering is logged and ignored, so teardown still
						// goes on to kill the client list.
						mTelephonyManager.unregisterTelephonyCallback(callStateListener);
					} catch (RuntimeException e) {
						Trace.warning("TelephonyCallback already unregistered or invalid", e);
					}
					callStateListener = null;
				}
			}else {
				if (mStateListener != null) {
					mTelephonyManager.listen(mStateListener, PhoneStateListener.LISTEN_NONE);
					mStateListener = null;
				}
			}
		}
		// kill unregisters every client and makes later register calls fail, so it runs last.
		mClientList.kill();
	}

	void reportIncomingCall(PhoneCall call) {
		synchronized (mClientList) {
			// beginBroadcast returns the client count and the loop walks indices from count-1 down
			// to 0; finishBroadcast must follow. A RemoteException from one client is ignored, and
			// the remaining clients still get the call.
			int i = mClientList.beginBroadcast();
			while (i > 0) {
				i--;
				try {
					mClientList.getBroadcastItem(i).onIncomingCall(call);
				} catch (RemoteException e) {
				}
			}
			mClientList.finishBroadcast();
		}
	}

	void reportOutgoingCall(PhoneCall call) {
		synchronized (mClientList) {
			int i = mClientList.beginBroadcast();
			while (i > 0) {
				i--;
				try {
					mClientList.getBroadcastItem(i).onOutgoingCall(call);
				} catch (RemoteException e) {
				}
			}
			mClientList.finishBroadcast();
		}
	}

	/**
	 * Sends only the id and the state, not the PhoneCall itself.
	 */
	void reportCallStateChange(PhoneCall call) {
		synchronized (mClientList) {
			int i = mClientList.beginBroadcast();
			while (i > 0) {
				i--;
				try {
					mClientList.getBroadcastItem(i).onStateChanged(call.getId(), call.getState());
				} catch (RemoteException e) {
				}
			}
			mClientList.finishBroadcast();
		}
	}

	/**
	 * Sends the id and the disconnect cause.
	 */
	void reportCallEnded(PhoneCall call) {
		synchronized (mClientList) {
			int i = mClientList.beginBroadcast();
			while (i > 0) {
				i--;
				try {
					mClientList.getBroadcastItem(i).onEnded(call.getId(), call.getDisconnectCause());
				} catch (RemoteException e) {
				}
			}
			mClientList.finishBroadcast();
		}
	}

	void reportCallerInfo(PhoneCall call) {
		synchronized (mClientList) {
			int i = mClientList.beginBroadcast();
			while (i > 0) {
				i--;
				try {
					mClientList.getBroadcastItem(i).onCallerInfo(call.getId(), call.getCallerInfo());
				} catch (RemoteException e) {
				}
			}
			mClientList.finishBroadcast();
		}
	}

	/**
	 * RemoteCallbackList does its own locking and drops a client whose process dies.
	 */
	void registerClient(IPhoneCallListener listener) {
		mClientList.register(listener);
	}

	void unregisterClient(IPhoneCallListener listener) {
		mClientList.unregister(listener);
	}

	/**
	 * Returns at most one call, built from the device-wide state; an idle device gives an empty
	 * list.
	 */
	public List<PhoneCall> getCurrentCalls() {
		PhoneCall call = new PhoneCall(0, 0, getCallState());
		List<PhoneCall> calls = new ArrayList<>();
		if (call.getState() != PhoneCall.State.DISCONNECTED) {
			calls.add(call);
		}
		return calls;
	}

	/**
	 * Maps every non-idle telephony state, ringing included, to ACTIVE, and idle to DISCONNECTED.
	 */
	public int getCallState() {
		return hasActiveCall() ? PhoneCall.State.ACTIVE : PhoneCall.State.DISCONNECTED;
	}

	private boolean hasActiveCall() {
		return mTelephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE;
	}

	/**
	 * Binder handed out by onBind; getCallState returns the device-wide state whatever callId is
	 * passed.
	 */
	private final class PhoneCallMgrBinder extends IPhoneCallMgr.Stub {

		@Override
		public void registerListener(IPhoneCallListener listener) throws RemoteException {
			registerClient(listener);
		}

		@Override
		public void unregisterListener(IPhoneCallListener listener) throws RemoteException {
			unregisterClient(listener);
		}

		@Override
		public List<PhoneCall> getCurrentCalls() throws RemoteException {
			return PhoneCallMgrService.this.getCurrentCalls();
		}

		@Override
		public int getCallState(int callId) throws RemoteException {
			return PhoneCallMgrService.this.getCallState();
		}

		@Override
		public boolean answerCall(int callId) throws RemoteException {
			return false;
		}

		@Override
		public boolean endCall(int callId) throws RemoteException {
			return false;
		}

		@Override
		public boolean sendDtmf(int callId, String key) throws RemoteException {
			return false;
		}

		@Override
		public boolean showCallActivity(int callId) throws RemoteException {
			return false;
		}
	}

	/**
	 * Listener used before S, with the same mapping as the TelephonyCallback built in onCreate.
	 */
	private final class PhoneCallStateListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String phoneNumber) {
			PhoneCall call = new PhoneCall(0, 0, getCallState());
			if (mTelephonyManager.getCallState() == TelephonyManager.CALL_STATE_RINGING) {
				call.setState(PhoneCall.State.RINGING);
				reportIncomingCall(call);
			} else {
				Log.d(TAG, "Call state changed: " + call.getState());
				reportCallStateChange(call);
			}
		}
	}

	/**
	 * Joins TelephonyCallback and its CallStateListener interface in one type, so onCreate can
	 * register an anonymous subclass.
	 */
	private static abstract class CallStateListener extends TelephonyCallback implements TelephonyCallback.CallStateListener {
		@Override
		public abstract void onCallStateChanged(int state);
	}
}
