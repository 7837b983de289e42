package com.ralvenex.myco.dect.messaging;

import java.util.Objects;

/**
 * Abstract class as a helper wrapper to be used as an <code>Observer<></code> generic type.
 * @param <L> Listener type.
 * @param <T> Observed parcelable type.
 */
abstract class ObserverWrapper<L, T> implements Observer<T> {
    private final L mListener;

    ObserverWrapper(L listener) {
        mListener = listener;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || obj.getClass() != getClass()) return false;

        final ObserverWrapper that = (ObserverWrapper) obj;
        // Listeners are compared by identity, not equals(). A new wrapper around the same listener
        // instance matches, and listener removal relies on this.
        return that.mListener == mListener;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mListener);
    }

    L getListener() {
        return mListener;
    }
}
