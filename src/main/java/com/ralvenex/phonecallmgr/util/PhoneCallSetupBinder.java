/*
 * Exposes an IPhoneCallSetup implementation as an AIDL stub. It forwards calls for starting a call
 * after an alarm, joining or rejecting a USP call setup, push-to-talk button changes and
 * proximity-sensor activation. Each goes unchanged to the wrapped instance, and its boolean result
 * is returned.
 */
package com.ralvenex.phonecallmgr.util;

import android.os.RemoteException;

import com.ralvenex.phonecallmgr.IPhoneCallSetup;
import com.ralvenex.unitecommon.elements.usp.UspCallSetup;

//==================================================================================================

/**
 * IPhoneCallSetup-Binder
 */
public final class PhoneCallSetupBinder extends IPhoneCallSetup.Stub {


    //- Private Data --------------------------------------------------------------------------------

    private final IPhoneCallSetup mPhoneCallSetup;

    //- Constructor ---------------------------------------------------------------------------------

    public PhoneCallSetupBinder(final IPhoneCallSetup phoneCallSetup) {
        // Stored without a null check, so every forwarding method depends on a non-null delegate.
        mPhoneCallSetup = phoneCallSetup;
    }

    //- Interface IPhoneCallSetup -----------------------------------------------------------------

    @Override
    public boolean startCallAfterAlarm(final String address, final int phoneAccountHandleType) throws RemoteException {
        // phoneAccountHandleType is passed through as a raw int; its meaning is handled by the
        // delegate.
        return mPhoneCallSetup.startCallAfterAlarm(address, phoneAccountHandleType);
    }

    //- Interface IPhoneCallSetup, USP connections --------------------------------------------------

    @Override
    public boolean joinCallSetup(final UspCallSetup callSetup) throws RemoteException {
        // The UspCallSetup received from the caller is handed straight to the delegate, with no
        // field checked here.
        return mPhoneCallSetup.joinCallSetup(callSetup);
    }

    @Override
    public boolean rejectCallSetup(UspCallSetup callSetup) throws RemoteException {
        return mPhoneCallSetup.rejectCallSetup(callSetup);
    }

    @Override
    public boolean pttButtonChange(final int callId, final boolean pressed) throws RemoteException {
        // pressed carries the button's new state, so a press and a release arrive as two separate
        // calls for the same callId.
        return mPhoneCallSetup.pttButtonChange(callId, pressed);
    }

    @Override
    public boolean pttActivateProximitySensor(final boolean activate) throws RemoteException {
        return mPhoneCallSetup.pttActivateProximitySensor(activate);
    }
}
