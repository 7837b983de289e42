package com.ralvenex.notifications.server;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.ralvenex.application.Trace;
import com.ralvenex.notifications.phone.PhoneStatusReader;
import com.ralvenex.phonecallmgr.IPhoneCallListener;
import com.ralvenex.phonecallmgr.IPhoneCallMgr;
import com.ralvenex.phonecallmgr.PhoneCall;
import com.ralvenex.phonecallmgr.PhoneCallMgrIntents;
import com.ralvenex.phonecallmgr.PhoneCallMgrResolver;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

/**
 * Binds to the PhoneCallMgr. Registers as a listener and receives information regarding in-coming
 * calls. All relevant information is written to a queue to be handled by the event handler.
 * 
 */
class PhoneCallMgrServiceConnection extends IPhoneCallListener.Stub implements ServiceConnection,
        PhoneStatusReader {

    private final NotificationEventHandler mEventHandler;

    /** The ids of all the calls that are currently active according to the PhoneCallMgr. */
    private final Set<Integer> mActiveCallIds = new ConcurrentSkipListSet<Integer>();

    /** This is the Context that is used to bind to services. */
    private final Context mContext;

    private final PhoneCallMgrResolver mPhoneCallMgrResolver;
    private IPhoneCallMgr mPhoneCallMgr;

    /**
     * See class description.
     * 
     * @param context the context used to bind to the PhoneCallMgr.
     * @param eventHandler the event handler implementation.
     * @param phoneCallMgrResolver resolves the PhoneCallMgr component to bind to, may be null.
     */
    PhoneCallMgrServiceConnection(Context context, NotificationEventHandler eventHandler,
            PhoneCallMgrResolver phoneCallMgrResolver) {
        mEventHandler = eventHandler;
        mContext = context;
        mPhoneCallMgrResolver = phoneCallMgrResolver;

    }

    public void bind() {
        // Does nothing while a PhoneCallMgr is held, so repeated bind requests, such as the one
        // queued after a disconnect, do not bind twice.
        if (null != mPhoneCallMgr) {
            return;
        }
        Intent intent = PhoneCallMgrIntents.createBindIntent(IPhoneCallMgr.class);
        // Without a resolver, the intent from createBindIntent is used unchanged. With one, the
        // target component is set explicitly.
        if (null != mPhoneCallMgrResolver) {
            intent.setClassName(mPhoneCallMgrResolver.getPhoneCallMgrPackage(),
                    mPhoneCallMgrResolver.getPhoneCallMgrClassName());
        }
        try {
            // A refused bind or a SecurityException is only traced, and no retry is scheduled
            // here.
            if (!mContext.bindService(intent, this, Context.BIND_AUTO_CREATE)) {
                Trace.verbose("Failed to bind to PhoneCallMgr using %s", intent);
            }
        } catch (SecurityException e) {
            Trace.exception(e, "Failed to bind to PhoneCallMgr");
        }
    }

    public void unbind() {
        // The listener is unregistered and the active ids cleared before unbinding, so
        // hasActiveCalls reports false afterwards.
        setPhoneCallMgr(null);
        try {
            mContext.unbindService(this);
        } catch (IllegalArgumentException e) {
            mPhoneCallMgr = null;
        }
    }

    /**
     * Adds the id of a phone call to the set of active calls if the call is really active. An id
     * that is already in the set is not added twice.
     */
    private void addIfActive(PhoneCall phoneCall) {
        if (null == phoneCall) {
            return;
        }
        if (3 == phoneCall.getState()) {
            mActiveCallIds.add(phoneCall.getId());
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        setPhoneCallMgr(IPhoneCallMgr.Stub.asInterface(service));
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        setPhoneCallMgr(null);
        // Attempt to bind again.
        mEventHandler.queueActionBindPhoneCallMgr();
    }

    /**
     * Synchronized because connect, disconnect and unbind may swap the manager from different
     * threads. Active ids are only cleared when an earlier manager was held.
     */
    private synchronized void setPhoneCallMgr(IPhoneCallMgr phoneCallMgr) {
        if (mPhoneCallMgr != null) {
            try {
                mPhoneCallMgr.unregisterListener(this);
            } catch (RemoteException e) {
                mPhoneCallMgr = null;
            }
            mActiveCallIds.clear();
        }
        mPhoneCallMgr = phoneCallMgr;
        if (mPhoneCallMgr != null) {
            // Registering before reading the current calls means a call that starts in between is
            // also reported by callback, and the set ignores the duplicate id. If registration
            // throws, the set stays empty but the manager is kept, so bind() will not rebind.
            List<PhoneCall> phoneCalls = null;
            try {
                mPhoneCallMgr.registerListener(this);
                phoneCalls = mPhoneCallMgr.getCurrentCalls();
            } catch (RemoteException e) {
                Trace.exception(e, "Failed to register phone call listener");
            }
            if (null != phoneCalls) {
                for (PhoneCall phoneCall : phoneCalls) {
                    addIfActive(phoneCall);
                }
            }
        }
    }

    @Override
    public void onStateChanged(int callId, int state) throws RemoteException {
        // This is the same active state as in addIfActive. Any other state removes the id.
        if (3 == state) {
            mActiveCallIds.add(callId);

        } else {
            mActiveCallIds.remove(callId);
        }
        mEventHandler.queueEventCallStateChanged(callId, state);
    }

    @Override
    public void onOutgoingCall(PhoneCall phoneCall) throws RemoteException {
        // Outgoing calls only update the active set and queue nothing to the event handler.
        addIfActive(phoneCall);
    }

    @Override
    public void onIncomingCall(PhoneCall phoneCall) throws RemoteException {
        addIfActive(phoneCall);
        // Pass on to event handler.
        mEventHandler.queueEventIncomingCall(phoneCall);
    }

    @Override
    public void onEnded(int callId, int reason) throws RemoteException {
        mActiveCallIds.remove(callId);
        // Pass on to event handler.
        mEventHandler.queueEventCallStateChanged(callId, 0);
    }

    @Override
    public void onCallerInfo(int callId, String callerInfo) throws RemoteException {
        // Pass on to event handler.
        mEventHandler.queueEventCallerInfoUpdate(callId, callerInfo);
    }

    @Override
    public boolean hasActiveCalls() {
        return !mActiveCallIds.isEmpty();
    }
}
