/*
 * Adapts the AIDL listener interfaces to plain overridable hooks: a subclass overrides only the
 * protected on… methods it needs, and each IPhoneCallListener callback is routed to one of them.
 * Each routing method is final and wraps its hook in the same guard. The guard logs any exception
 * through Trace.exception and rethrows it as a RemoteException that carries only the message.
 * Action-listener events arrive through a separate inner stub, created lazily by asActionListener,
 * which forwards into this object's hooks, so one subclass can handle both interfaces.
 */
package com.ralvenex.phonecallmgr.util;

import android.os.RemoteException;

import com.ralvenex.application.Trace;
import com.ralvenex.phonecallmgr.IPhoneCallActionListener;
import com.ralvenex.phonecallmgr.IPhoneCallListener;
import com.ralvenex.phonecallmgr.PhoneCall;

//==================================================================================================

public abstract class PhoneCallListenerBase extends IPhoneCallListener.Stub {

    //- Private Instance Data -----------------------------------------------------------------------

    private IPhoneCallActionListener mActionListener;

    //- Implementation of interface IPhoneCallListener ----------------------------------------------

    @Override
    public final void onIncomingCall(final PhoneCall call) throws RemoteException {
        // Incoming and outgoing calls both land in onNewCall. The direction is still available to
        // the hook through the PhoneCall itself.
        try {
            onNewCall(call);
        } catch (Exception e) {
            Trace.exception(e);

            // Only the message survives the conversion. The original exception type and stack
            // trace are recorded only by the Trace call above.
            throw new RemoteException(e.getMessage());
        }
    }

    @Override
    public final void onOutgoingCall(final PhoneCall call) throws RemoteException {
        try {
            // Targets the same hook as onIncomingCall, so overriding onNewCall covers both
            // directions.
            onNewCall(call);
        } catch (Exception e) {
            Trace.exception(e);

            throw new RemoteException(e.getMessage());
        }
    }

    @Override
    public final void onStateChanged(final int callId, final int state) throws RemoteException {
        try {
            // Only the id and the new state reach the hook; no PhoneCall object is available here.
            onCallStateChanged(callId, state);
        } catch (Exception e) {
            Trace.exception(e);

            throw new RemoteException(e.getMessage());
        }
    }

    @Override
    public final void onEnded(final int callId, final int disconnectCause) throws RemoteException {
        try {
            onCallEnded(callId, disconnectCause);
        } catch (Exception e) {
            Trace.exception(e);

            throw new RemoteException(e.getMessage());
        }
    }

    @Override
    public final void onCallerInfo(final int callId, final String name) throws RemoteException {
        try {
            // The interface calls this caller info; the hook receives it as a name string.
            onCallerInfoChanged(callId, name);
        } catch (Exception e) {
            Trace.exception(e);

            throw new RemoteException(e.getMessage());
        }
    }

    // ----------------------------------------------------------------------------------------------

    public synchronized IPhoneCallActionListener asActionListener() {
        // The method is synchronized and this is the only place the field is assigned, so every
        // call returns the same stub. A caller can therefore register and later unregister with
        // the identical object.
        if (mActionListener == null) {
            mActionListener = new PhoneCallActionListenerStub();
        }

        return mActionListener;
    }

    // ----------------------------------------------------------------------------------------------

    protected void onNewCall(final PhoneCall call) {
    }

    /**
     * Like every hook in this class, the default body does nothing, so a subclass overrides only
     * the events it needs.
     */
    protected void onCallStateChanged(final int callId, final int state) {
    }

    protected void onCallEnded(final int callId, final int disconnectCause) {
    }

    protected void onCallerInfoChanged(final int callId, final String name) {
    }

    // ----------------------------------------------------------------------------------------------

    protected void onAudioStateChanged(int callId) {
    }

    /**
     * dtmfState and waitingDialString are passed through exactly as the broadcaster supplies them,
     * with no interpretation here.
     */
    protected void onDtmfStateChanged(int callId, int dtmfState, String waitingDialString) {
    }

    protected void onCallCapabilitiesChanged(int callId, int capabilities) {
    }

    protected void onHoldCallFailed(int callId) {
    }

    protected void onTransferCallFailed(int callId) {
    }

    //- Class PhoneCallActionListenerStub -----------------------------------------------------------

    private final class PhoneCallActionListenerStub extends IPhoneCallActionListener.Stub {

        //- Implementation of interface IPhoneCallActionListener ------------------------------------

        @Override
        public void onAudioStateChanged(int callId) throws RemoteException {
            try {
                // The outer-class qualifier is required. This inner method has the same name and
                // parameters, so an unqualified call would recurse into itself.
                PhoneCallListenerBase.this.onAudioStateChanged(callId);
            } catch (Exception e) {
                Trace.exception(e);

                // Uses the same log-and-rethrow guard as the outer callbacks, so action-listener
                // failures are reported the same way.
                throw new RemoteException(e.getMessage());
            }
        }

        @Override
        public void onDtmfStateChanged(int callId, int dtmfState, String waitingDialString) throws RemoteException {
            try {
                // Forwards all three DTMF arguments in their original order to the outer hook.
                PhoneCallListenerBase.this.onDtmfStateChanged(callId, dtmfState, waitingDialString);
            } catch (Exception e) {
                Trace.exception(e);

                throw new RemoteException(e.getMessage());
            }
        }

        @Override
        public void onCallCapabilitiesChanged(int callId, int capabilities) throws RemoteException {
            try {
                // The capabilities value arrives as a plain int and is handed to the outer hook
                // unchanged.
                PhoneCallListenerBase.this.onCallCapabilitiesChanged(callId, capabilities);
            } catch (Exception e) {
                Trace.exception(e);

                throw new RemoteException(e.getMessage());
            }
        }

        @Override
        public void onHoldCallFailed(int callId) throws RemoteException {
            try {
                // The hold and transfer failure hooks receive only the call id.
                PhoneCallListenerBase.this.onHoldCallFailed(callId);
            } catch (Exception e) {
                Trace.exception(e);

                throw new RemoteException(e.getMessage());
            }
        }

        @Override
        public void onTransferCallFailed(int callId) throws RemoteException {
            try {
                PhoneCallListenerBase.this.onTransferCallFailed(callId);
            } catch (Exception e) {
                Trace.exception(e);

                throw new RemoteException(e.getMessage());
            }
        }
    }
}
