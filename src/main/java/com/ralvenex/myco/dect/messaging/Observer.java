package com.ralvenex.myco.dect.messaging;

/**
 * Receives the values published by an {@link Observable}.
 * @param <T> Observed type.
 */
interface Observer<T> {
    void onChanged(T value);
}
