/*
 * Turns broadcasts into Observable values. When observation starts, it registers a receiver for
 * one action, limited to senders holding the given permission and dispatched on the given handler,
 * then passes an intent carrying this app's package name to the subclass's sendRequestIntent. Each
 * received broadcast's Parcelable extra goes to setValue, and broadcasts without it are skipped.
 * Stopping unregisters the receiver; the receiver field marks whether one is registered, so
 * repeated start or stop calls do nothing.
 */
package com.ralvenex.myco.dect.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;

/**
 * Broadcast-based Publisher Agent to receive particular Parcelable-typed messages
 * from a broadcast publisher.
 * @param <T> Parcelable type received from a broadcast publisher.
 */
abstract class PublisherAgent<T extends Parcelable> extends Observable<T> {
    // Log TAG
    private static final String LOG_TAG = PublisherAgent.class.getSimpleName();

    private final String mBroadcastAction;
    private final String mBroadcastPermission;
    private final Context mContext;
    /**
     * Non-null exactly while a receiver is registered with mContext.
     */
    private BroadcastReceiver mBroadcastReceiver;
    private final Handler mHandler;

    PublisherAgent(
            Context context,
            String broadcastAction,
            String broadcastPermission,
            Handler handler) {
        mContext = context;
        mBroadcastAction = broadcastAction;
        mBroadcastPermission = broadcastPermission;
        mHandler = handler;
    }

    private void start() {
        // Returning here keeps a second startObserve from registering a duplicate receiver.
        if (mBroadcastReceiver != null) {
            return;
        }
        final IntentFilter intentFilter = new IntentFilter(mBroadcastAction);
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final T value = intent.getParcelableExtra(
                        MessagingIntents.EXTRA_PUBLISHER_OBJECT);
                if (value == null) {
                    Log.w(LOG_TAG, "The value is null, skip.");
                    return;
                }
                setValue(value);
            }
        };
        // RECEIVER_EXPORTED lets broadcasts from other apps arrive, and mBroadcastPermission
        // limits them to senders holding that permission.
        mContext.registerReceiver(
                mBroadcastReceiver,
                intentFilter,
                mBroadcastPermission,
                mHandler,
                Context.RECEIVER_EXPORTED);
        // Ask the publisher for its current value.
        final Intent intent = new Intent();
        intent.putExtra(
                MessagingIntents.EXTRA_PUBLISHER_AGENT_PACKAGE_NAME,
                mContext.getPackageName());
        // The request is sent only after registration, so a reply broadcast cannot arrive before
        // the receiver exists.
        sendRequestIntent(intent);
    }

    private void stop() {
        if (mBroadcastReceiver != null) {
            mContext.unregisterReceiver(mBroadcastReceiver);
        }
        // Clearing the field lets a later start register a fresh receiver.
        mBroadcastReceiver = null;
    }


    @Override
    protected void startObserve() {
        start();
    }

    Context getContext() {
        return mContext;
    }

    @Override
    protected void stopObserve() {
        stop();
    }

    /**
     * Handle sending a request intent to the corresponding publisher.
     * @param intent A request Intent to be sent to a publisher.
     */
    protected abstract void sendRequestIntent(Intent intent);
}
