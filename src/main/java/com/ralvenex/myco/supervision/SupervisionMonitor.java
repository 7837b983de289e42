package com.ralvenex.myco.supervision;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

/**
 * API for controlling supervision of application.
 *
 * Start and stop requests are broadcast to the supervisor package, which reports the outcome
 * through the optional {@link ResultCallback}.
 */
public final class SupervisionMonitor {

    /**
     * Result callbacks used to communicate the result of the supervision startMonitoring or stopMonitoring requests.
     */
    public interface ResultCallback {
        /**
         * Callback indicating supervision monitoring has successfully started
         */
        void onStarted();

        /**
         * Callback indicating supervision monitoring could NOT be started.
         */
        void onStartFailed();

        /**
         * Callback indicating supervision monitoring has been successfully stopped
         */
        void onStopped();
    }


    /**
     * Permission required to start and stop supervision monitoring of an application
     */
    private static final String SUPERVISE_APP_PERMISSION = "com.ralvenex.myco.permission.SUPERVISE_APP";

    // Not for instantiation or inheritance
    private SupervisionMonitor() { }

    /**
     * To be called by an application's supervision application controller at startup
     *
     * {@link #startMonitoring(android.content.Context, ResultCallback, android.os.Handler)} with a null
     * handler.
     * See {@link #startMonitoring(android.content.Context, ResultCallback, android.os.Handler) startMonitoring}.
     */
    public static void startMonitoring(Context context, ResultCallback resultCallback) {
        // A null handler means the callback runs on the main thread.
        startMonitoring(context, resultCallback, null);
    }

    /**
     * To be called by an application's supervision application controller at startup
     *
     * @param context       application context
     * @param resultCallback to notify if the request is received
     * @param handler   where to process result
     */
    public static void startMonitoring(Context context, ResultCallback resultCallback, Handler handler) {
        // The caller's own package name goes into the request; the supervisor reads it back with
        // SupervisionIntent.getPackageName.
        Intent intent = SupervisionIntent.createStartMonitorIntent(context.getPackageName(),
                resultCallback, handler);
        // Only receivers holding SUPERVISE_APP_PERMISSION get the broadcast. This returns at once,
        // and the outcome arrives only through the callback. If the supervisor package is absent
        // or lacks the permission, the callback never fires.
        context.sendBroadcast(intent, SUPERVISE_APP_PERMISSION);
    }

    /**
     * To be called by an application's supervision application controller at shutdown
     *
     * {@link #stopMonitoring(android.content.Context, ResultCallback, android.os.Handler)} with a null
     * handler.
     * See {@link #stopMonitoring(android.content.Context, ResultCallback, android.os.Handler) stopMonitoring}.
     */
    public static void stopMonitoring(Context context, ResultCallback resultCallback){
        // A null handler means the callback runs on the main thread.
        stopMonitoring(context, resultCallback, null);
    }

    /**
     * To be called by an application's supervision application controller at shutdown
     *
     * @param context       application context
     * @param resultCallback to notify if the request is received
     * @param handler   where to process result
     */
    public static void stopMonitoring(Context context, ResultCallback resultCallback, Handler handler) {
        Intent intent = SupervisionIntent.createStopMonitorIntent(context.getPackageName(),
                resultCallback, handler);
        // The same delivery rules apply as for startMonitoring.
        context.sendBroadcast(intent, SUPERVISE_APP_PERMISSION);
    }
}
