/*
 * Base configuration for BindingWrapper: subclasses give the bind intent and the binder-to-service
 * conversion, while retries default to enabled with a 5000 ms delay.
 */
package com.ralvenex.messagingview.bindingwrapper;

import android.content.Intent;
import android.os.IBinder;

public abstract class BindingWrapperConfiguration<TService> {
    private static final int DEFAULT_REBIND_DELAY_MS = 5000;

    public abstract Intent createBindingIntent();

    public abstract TService extractServiceFromBinder(IBinder binder);

    public boolean shouldReconnectOnFails() {
        return true;
    }

    public int getRebindDelayMs() {
        return DEFAULT_REBIND_DELAY_MS;
    }
}
