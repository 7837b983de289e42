/*
 * Exposes an IPhoneCallController implementation as an AIDL stub by forwarding each interface
 * method, unchanged, to the wrapped instance and returning its result. The binder adds no state,
 * checks or locking of its own. Listener registration, call lookup and every call action are
 * handled entirely by the delegate. Incoming Binder transactions run on the Binder thread pool, so
 * the delegate may be called from several threads at once.
 */
package com.ralvenex.phonecallmgr.util;

import android.os.RemoteException;

import com.ralvenex.phonecallmgr.IPhoneCallActionListener;
import com.ralvenex.phonecallmgr.IPhoneCallController;
import com.ralvenex.phonecallmgr.IPhoneCallListener;
import com.ralvenex.phonecallmgr.PhoneCall;

import java.util.List;

//==================================================================================================

/**
 * IPhoneCallController-Binder
 */
public final class PhoneCallControllerBinder extends IPhoneCallController.Stub {

    //- Private Data --------------------------------------------------------------------------------

    private final IPhoneCallController mPhoneCallController;

    //- Constructor ---------------------------------------------------------------------------------

    public PhoneCallControllerBinder(final IPhoneCallController phoneCallController) {
        // Stored without a null check. Every forwarding method dereferences it, so a null delegate
        // shows up as a NullPointerException on the first call.
        mPhoneCallController = phoneCallController;
    }

    //- Interface IPhoneCallController --------------------------------------------------------------

    @Override
    public void registerListener(final IPhoneCallListener listener) throws RemoteException {
        // This class keeps no listener list of its own; registration and unregistration are both
        // left to the delegate.
        mPhoneCallController.registerListener(listener);
    }

    @Override
    public void unregisterListener(final IPhoneCallListener listener) throws RemoteException {
        mPhoneCallController.unregisterListener(listener);
    }

    /**
     * Action listeners go through a separate pair of methods from call listeners, and both pairs
     * reach the same delegate.
     */
    @Override
    public void registerActionListener(final IPhoneCallActionListener listener) throws RemoteException {
        mPhoneCallController.registerActionListener(listener);
    }

    @Override
    public void unregisterActionListener(final IPhoneCallActionListener listener) throws RemoteException {
        mPhoneCallController.unregisterActionListener(listener);
    }

    /**
     * Returns the delegate's list as it is. For a remote caller the list is marshalled into the
     * reply parcel, so that caller receives a copy.
     */
    @Override
    public List<PhoneCall> getCurrentCalls() throws RemoteException {
        return mPhoneCallController.getCurrentCalls();
    }

    @Override
    public List<PhoneCall> getEndedCalls() throws RemoteException {
        return mPhoneCallController.getEndedCalls();
    }

    /**
     * callId is forwarded without validation; what happens with an unknown id is up to the
     * delegate.
     */
    @Override
    public int getCallState(final int callId) throws RemoteException {
        return mPhoneCallController.getCallState(callId);
    }

    /**
     * The boolean results of the call actions are the delegate's own success flags, passed back
     * unchanged.
     */
    @Override
    public boolean answerCall(final int callId) throws RemoteException {
        return mPhoneCallController.answerCall(callId);
    }

    @Override
    public boolean endCall(final int callId) throws RemoteException {
        return mPhoneCallController.endCall(callId);
    }

    @Override
    public boolean sendDtmf(final int callId, final String dialString) throws RemoteException {
        return mPhoneCallController.sendDtmf(callId, dialString);
    }

    @Override
    public boolean showCallActivity(final int callId) throws RemoteException {
        return mPhoneCallController.showCallActivity(callId);
    }

    @Override
    public boolean holdCall(int callId) throws RemoteException {
        return mPhoneCallController.holdCall(callId);
    }

    @Override
    public boolean retrieveCall(int callId) throws RemoteException {
        return mPhoneCallController.retrieveCall(callId);
    }

    /**
     * Both ids keep their positions. A conference of call 3 and call 7 reaches the delegate as
     * startConference(3, 7).
     */
    @Override
    public boolean startConference(int firstCallId, int secondCallId) throws RemoteException {
        return mPhoneCallController.startConference(firstCallId, secondCallId);
    }

    @Override
    public boolean transferTo(int callId, String phoneNumber) throws RemoteException {
        return mPhoneCallController.transferTo(callId, phoneNumber);
    }

    /**
     * heldCallId and activeCallId are forwarded in that order. Swapping them here would reverse
     * which call the delegate treats as held.
     */
    @Override
    public boolean transfer(int heldCallId, int activeCallId) throws RemoteException {
        return mPhoneCallController.transfer(heldCallId, activeCallId);
    }

    @Override
    public boolean sendWaitingDialString(int callId) throws RemoteException {
        return mPhoneCallController.sendWaitingDialString(callId);
    }
}
