package com.ralvenex.messagemgr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.ralvenex.application.Trace;

/**
 * This class allows to receive notification if the device is going to send an outgoing call.
 * The receiver needs to be unregistered when it's not required anymore.
 */
final class OutgoingCallEventReceiver extends BroadcastReceiver {

    /**
     * Implement to receive outgoing call notifications.
     */
    interface Delegate {
        /**
         * New outgoing call was issued.
         * @param number Can be null or empty if unknown.
         */
        void onNewOutgoingCall(String number);
    }

    private final Context mContext;
    private Delegate mDelegate;

    /**
     * Constructor - no registration is done!
     * @param context  Context.
     */
    OutgoingCallEventReceiver(Context context) {
        mContext = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Exceptions are logged here rather than thrown out of onReceive.
        try {
            String action = intent == null ? null : intent.getAction();
            if (Intent.ACTION_NEW_OUTGOING_CALL.equals(action)) {
                String phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
                // A broadcast arriving after unregister() finds mDelegate null, and the resulting
                // exception is caught and logged below.
                mDelegate.onNewOutgoingCall(phoneNumber);
            }

        } catch (Exception e) {
            Trace.exception(e, "Unhandled exception in broadcast receiver");
        }
    }

    /**
     * Register the receiver to the OS. Calls to onReceive() will be delegated to that object.
     * @param delegate Delegate
     */
    public void register(Delegate delegate) {

        // A null delegate skips registration entirely, leaving the receiver unregistered.
        if (delegate == null) {
            return;
        }
        mDelegate = delegate;
        // From API 26 the flags overload marks the receiver as not exported; older releases lack
        // that overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mContext.registerReceiver(this,
                    new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL), Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(this, new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL));
        }
    }

    /**
     * Unregister the receiver from the OS. This removes the delegate.
     */
    public void unregister() {
        // Unregistering without a prior registration throws IllegalArgumentException. It is
        // swallowed so unregister can be called repeatedly.
        try {
            mContext.unregisterReceiver(this);
        } catch (IllegalArgumentException ignore){
            // Receiver was not registered.
        }
        mDelegate = null;
    }
}
