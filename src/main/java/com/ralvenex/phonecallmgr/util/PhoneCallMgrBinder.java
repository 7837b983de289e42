/*
 * Exposes an IPhoneCallMgr implementation as an AIDL stub by forwarding each method unchanged to
 * the wrapped instance. Its interface is narrower than the controller's. It covers call listeners,
 * current calls, call state, answering, ending, DTMF and showing the call activity.
 */
package com.ralvenex.phonecallmgr.util;

import android.os.RemoteException;

import com.ralvenex.phonecallmgr.IPhoneCallListener;
import com.ralvenex.phonecallmgr.IPhoneCallMgr;
import com.ralvenex.phonecallmgr.PhoneCall;

import java.util.List;

//==================================================================================================

/**
 * IPhoneCallMgr-Binder
 */
public final class PhoneCallMgrBinder extends IPhoneCallMgr.Stub {

    //- Private Data --------------------------------------------------------------------------------

    private final IPhoneCallMgr mPhoneCallMgr;

    //- Constructor ---------------------------------------------------------------------------------

    public PhoneCallMgrBinder(final IPhoneCallMgr phoneCallMgr) {
        // No null check is made, so a null delegate fails on the first forwarded call.
        mPhoneCallMgr = phoneCallMgr;
    }

    //- Interface IPhoneCallMgr -----------------------------------------------------------------

    @Override
    public void registerListener(final IPhoneCallListener listener) throws RemoteException {
        // Registration is delegated entirely; this class keeps no listener list.
        mPhoneCallMgr.registerListener(listener);
    }

    @Override
    public void unregisterListener(final IPhoneCallListener listener) throws RemoteException {
        mPhoneCallMgr.unregisterListener(listener);
    }

    @Override
    public List<PhoneCall> getCurrentCalls() throws RemoteException {
        // The returned list is passed back as it is. For a remote caller it is marshalled into the
        // reply.
        return mPhoneCallMgr.getCurrentCalls();
    }

    @Override
    public int getCallState(final int callId) throws RemoteException {
        return mPhoneCallMgr.getCallState(callId);
    }

    @Override
    public boolean answerCall(final int callId) throws RemoteException {
        return mPhoneCallMgr.answerCall(callId);
    }

    @Override
    public boolean endCall(final int callId) throws RemoteException {
        return mPhoneCallMgr.endCall(callId);
    }

    @Override
    public boolean sendDtmf(final int callId, final String dialString) throws RemoteException {
        // dialString is forwarded without validation, including null or empty values.
        return mPhoneCallMgr.sendDtmf(callId, dialString);
    }

    @Override
    public boolean showCallActivity(final int callId) throws RemoteException {
        return mPhoneCallMgr.showCallActivity(callId);
    }
}
