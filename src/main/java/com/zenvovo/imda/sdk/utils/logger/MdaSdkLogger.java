/*
 * Writes SDK messages to logcat under one fixed tag so they can be filtered together; both x
 * variants log at error level with the throwable's stack trace.
 */
package com.zenvovo.imda.sdk.utils.logger;

import android.util.Log;

/**
 * Logcat output of the MDA SDK.
 */
public final class MdaSdkLogger {

    private static final String TAG = "MdaSdk";

    private MdaSdkLogger() {
    }

    public static void i(final String message) {
        Log.i(TAG, message);
    }

    public static void w(final String message) {
        Log.w(TAG, message);
    }

    public static void e(final String message) {
        Log.e(TAG, message);
    }

    public static void x(final String message, final Throwable throwable) {
        Log.e(TAG, message, throwable);
    }

    public static void x(final Throwable throwable) {
        // String.valueOf turns a missing message into the text "null", so a throwable without a
        // message still logs.
        Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
    }
}
