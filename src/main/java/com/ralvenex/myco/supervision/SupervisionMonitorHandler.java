package com.ralvenex.myco.supervision;

import android.content.Context;
import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The Binder the supervisor binds to. Its check transaction is answered by the
 * {@link SupervisionListener}; without a listener, a live process counts as working.
 */
class SupervisionMonitorHandler extends Binder {

    static final int TRANSACTION_SUPERVISE = FIRST_CALL_TRANSACTION;

    private final SupervisionListener mListener;

    SupervisionMonitorHandler(final Context context, final SupervisionListener listener) {
        mListener = listener;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != TRANSACTION_SUPERVISE) {
            return super.onTransact(code, data, reply, flags);
        }
        if (reply != null) {
            reply.writeInt(mListener == null || mListener.onSupervise() ? 1 : 0);
        }
        return true;
    }
}
