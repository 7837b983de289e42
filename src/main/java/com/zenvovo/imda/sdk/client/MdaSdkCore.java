/*
 * Eagerly created singleton whose one Handler on the main looper lets SDK code post callbacks,
 * delay them and cancel them; the connection hooks only log.
 */
package com.zenvovo.imda.sdk.client;

import android.os.Handler;
import android.os.Looper;

import com.zenvovo.imda.sdk.utils.logger.MdaSdkLogger;

/**
 * Process-wide core of the SDK: runs client callbacks on the main thread.
 */
final class MdaSdkCore {

    private static final MdaSdkCore sInstance = new MdaSdkCore();

    /**
     * The main looper always exists, so this works whichever thread loads the class.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private MdaSdkCore() {
    }

    static MdaSdkCore getInstance() {
        return sInstance;
    }

    void runOnMainThread(final Runnable runnable) {
        mMainHandler.post(runnable);
    }

    void runOnMainThread(final Runnable runnable, final long delayMs) {
        mMainHandler.postDelayed(runnable, delayMs);
    }

    /**
     * Cancels only pending posts of this same Runnable instance; one that is already running
     * finishes.
     */
    void removeCallbacks(final Runnable runnable) {
        mMainHandler.removeCallbacks(runnable);
    }

    void onMdaServiceConnectionEstablished(final MdaServiceConnection connection) {
        MdaSdkLogger.i("MdaIdentityService connection established");
    }

    void onMdaServiceConnectionClosed(final MdaServiceConnection connection) {
        MdaSdkLogger.i("MdaIdentityService connection closed");
    }
}
