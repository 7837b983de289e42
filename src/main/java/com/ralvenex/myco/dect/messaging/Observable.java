package com.ralvenex.myco.dect.messaging;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a set of observers and hands each published value to all of them. Observing starts with
 * the first observer and stops with the last one; a later observer gets the last value at once.
 * @param <T> Observed type.
 */
abstract class Observable<T> {
    private final List<Observer<T>> mObservers = new ArrayList<>();
    private T mValue;

    void addObserver(Observer<T> observer) {
        final boolean first;
        final T value;
        synchronized (this) {
            // Observers are compared with equals, see ObserverWrapper
            if (mObservers.contains(observer)) return;
            first = mObservers.isEmpty();
            mObservers.add(observer);
            value = mValue;
        }
        if (first) {
            startObserve();
        } else if (value != null) {
            observer.onChanged(value);
        }
    }

    void removeObserver(Observer<T> observer) {
        synchronized (this) {
            if (!mObservers.remove(observer) || !mObservers.isEmpty()) return;
            mValue = null;
        }
        stopObserve();
    }

    void setValue(T value) {
        final List<Observer<T>> observers;
        synchronized (this) {
            mValue = value;
            observers = new ArrayList<>(mObservers);
        }
        for (Observer<T> observer : observers) {
            observer.onChanged(value);
        }
    }

    protected abstract void startObserve();

    protected abstract void stopObserve();
}
