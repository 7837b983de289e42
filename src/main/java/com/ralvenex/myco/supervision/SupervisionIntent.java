package com.ralvenex.myco.supervision;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import java.util.Objects;

/**
 * Encapsulates a supervision related intent sent to the supervisor package
 */
final class SupervisionIntent {

    // Mandatory extras for both intent actions
    static final String EXTRA_PACKAGE_NAME = "package";
    static final String EXTRA_RESULT_RECEIVER = "result";

    static final String ACTION_SUPERVISION_MONITOR_START
            = "com.ralvenex.myco.supervision.action.MONITOR_START";

    static final String ACTION_SUPERVISION_MONITOR_STOP
            = "com.ralvenex.myco.supervision.action.MONITOR_STOP";

    private SupervisionIntent() { }

    /**
     * These codes travel back through the ResultReceiver; sendResult and MonitoringResultReceiver
     * must agree on them, and any other code is ignored on receipt.
     */
    private static final int MONITORING_RESULT_CODE_STARTED = 100;
    private static final int MONITORING_RESULT_CODE_START_FAILED = 101;
    private static final int MONITORING_RESULT_CODE_STOPPED = 102;

    private static final String SUPERVISOR_PACKAGE = "com.ralvenex.myco.supervisor";

    // Creation methods

    /**
     * Create a SupervisionIntent with {@code ACTION_SUPERVISION_MONITOR_START} action
     *
     * @param packageName   the client package name
     * @param resultCallback the {@link SupervisionMonitor.ResultCallback} to receive the result
     * @param handler   the handler on which to process result
     * @return the newly created SupervisionIntent
     */
    public static Intent createStartMonitorIntent(
            final String packageName,
            final SupervisionMonitor.ResultCallback resultCallback,
            final Handler handler) {
        final Intent intent = new Intent(ACTION_SUPERVISION_MONITOR_START);
        // Restricts delivery to the supervisor package, so receivers in other packages never see
        // the request.
        intent.setPackage(SUPERVISOR_PACKAGE);
        intent.putExtra(EXTRA_PACKAGE_NAME, packageName);

        // Without a callback no receiver extra is added, and sendResult on the supervisor side
        // then sends nothing.
        if (resultCallback != null) {
            // A null handler falls back to the main looper, so callbacks then run on the main
            // thread.
            intent.putExtra(EXTRA_RESULT_RECEIVER,
                    new MonitoringResultReceiver(
                            (handler == null) ? new Handler(Looper.getMainLooper())
                                    : handler,
                            resultCallback));
        }
        return intent;
    }


    /**
     * Create a SupervisionIntent with {@code ACTION_SUPERVISION_MONITOR_STOP} action
     *
     * @param packageName   the client package name
     * @param resultCallback the {@link SupervisionMonitor.ResultCallback} to receive the result
     * @param handler   the handler on which to process result
     * @return the newly created SupervisionIntent
     */
    public static Intent createStopMonitorIntent(
            final String packageName,
            final SupervisionMonitor.ResultCallback resultCallback,
            final Handler handler) {
        // Same shape as the start intent; only the action differs, and the receiver reads that to
        // tell the two apart.
        final Intent intent = new Intent(ACTION_SUPERVISION_MONITOR_STOP);
        intent.setPackage(SUPERVISOR_PACKAGE);
        intent.putExtra(EXTRA_PACKAGE_NAME, packageName);

        if (resultCallback != null) {
            intent.putExtra(EXTRA_RESULT_RECEIVER,
                    new MonitoringResultReceiver(
                            (handler == null) ? new Handler(Looper.getMainLooper())
                                    : handler,
                            resultCallback));
        }
        return intent;
    }

    // Getter methods

    /**
     * Gets the client package name carried by the intent
     *
     * @return the client package name
     */
    public static String getPackageName(final Intent intent) {
        // Null when the intent carries no package extra.
        return intent.getStringExtra(EXTRA_PACKAGE_NAME);
    }

    // Responder methods

    /**
     * Indicates a broadcast supervision monitoring start request has triggered the start of supervision
     *
     * @param intent    the start monitoring request
     */
    public static void sendResultMonitorStarted(final Intent intent) {
        sendResult(intent, MONITORING_RESULT_CODE_STARTED);
    }

    /**
     * Indicates a broadcast supervision monitoring start request failed to start supervision
     *
     * @param intent    the start monitoring request
     */
    public static void sendResultMonitorStartFailed(final Intent intent) {
        sendResult(intent, MONITORING_RESULT_CODE_START_FAILED);
    }

    /**
     * Indicates a broadcast supervision monitoring stop request has resulted in supervision being stopped
     *
     * @param intent    the stop monitoring request
     */
    public static void sendResultMonitorStopped(final Intent intent) {
        sendResult(intent, MONITORING_RESULT_CODE_STOPPED);
    }

    private static void sendResult(final Intent intent, final int resultCode) {
        // requireNonNull throws NullPointerException when the intent has no extras at all. Extras
        // without a receiver are skipped quietly. A non-ResultReceiver value under the key throws
        // ClassCastException.
        ResultReceiver receiver = (ResultReceiver)
                Objects.requireNonNull(intent.getExtras()).get(EXTRA_RESULT_RECEIVER);
        if (receiver != null) {
            // No result data is sent; the code alone carries the outcome.
            receiver.send(resultCode, null);
        }
    }

    // Utility classes

    /**
     * Nested class to listen to SupervisionMonitor results
     */
    private static class MonitoringResultReceiver extends ResultReceiver {

        private final SupervisionMonitor.ResultCallback mResultCallback;

        /**
        * Constructor
        *
        * @param handler   where to process result
        * @param resultCallback   the listener
        */
        MonitoringResultReceiver(final Handler handler, final SupervisionMonitor.ResultCallback resultCallback) {
            // The handler is never null here, because both create methods substitute a main-looper
            // handler.
            super(handler);
            mResultCallback = resultCallback;
        }

        @Override
        protected void onReceiveResult(final int resultCode, final Bundle resultData) {

            // No default branch, so unknown result codes are silently dropped.
            switch (resultCode) {
                case MONITORING_RESULT_CODE_STARTED:
                    mResultCallback.onStarted();
                    break;
                case MONITORING_RESULT_CODE_START_FAILED:
                    mResultCallback.onStartFailed();
                    break;
                case MONITORING_RESULT_CODE_STOPPED:
                    mResultCallback.onStopped();
                    break;
            }
        }
    }
}
