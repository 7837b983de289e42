package com.ralvenex.myco.telephony;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;

public class CallLog extends TelephonyRequest {

    static final String ACTION_CLEAR_CALL_LOG = "com.android.dialer.action.CLEAR_CALL_LOGS";

    static final String COMPONENT_SERVICE_CLASS = "com.ralvenex.myco.telephony.AscomDialerService";

    // Not constructed by user code
    // bundle is ignored
    CallLog(Bundle bundle) { }

    /**
     * Clears the Call Log.
     *
     * @param context OS context
     * @param callback Callback to be executed upon response
     */
    public static void clear(Context context, Callback callback) {
        // Plain broadcast on Android 12 and above, ordered broadcast otherwise
        if (PackageResolver.is12plus()) {
            // The no-argument Handler binds to the calling thread's Looper, so this must be called
            // from a thread that has one.
            context.sendBroadcast(createIntent(callback, new Handler(), context));
        } else {
            // A null permission means any receiver may get the ordered broadcast.
            context.sendOrderedBroadcast(createIntent(callback, new Handler(), context), null);
        }
    }

    /**
     * Clears the Call Log.
     *
     * @param context OS context
     * @param callback Callback to be executed upon response
     * @param handler Handler on which the result will be processed
     */
    public static void clear(Context context, Callback callback, Handler handler) {
        // Plain broadcast on Android 12 and above, ordered broadcast otherwise
        if (PackageResolver.is12plus()) {
            // A null handler makes onReceiveResult run on an arbitrary thread.
            context.sendBroadcast(createIntent(callback, handler, context));
        } else {
            context.sendOrderedBroadcast(createIntent(callback, handler, context), null);
        }
    }

    // Creates intent for clearing the call log
    private static Intent createIntent(final Callback callback, Handler handler, final Context context) {
        Intent intent;

        intent = new Intent(ACTION_CLEAR_CALL_LOG);
        Bundle bundle = new Bundle();
        // The callback is checked only when the reply arrives. A null callback still sends the
        // request, and the reply is then logged and dropped.
        bundle.putParcelable(EXTRA_RESULT_RECEIVER, new ResultReceiver(handler) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle data) {
                super.onReceiveResult(resultCode, data);

                if (callback == null) {
                    Log.e(LOG_TAG, "CallLog: callback is null");
                    return;
                }

                // Any code other than OK, including unknown ones, is reported as a failure.
                if (ResultStatus.OK == resultCode) {
                    callback.onClearCallLogSuccessful();
                } else {
                    callback.onClearCallLogFailed();
                }
            }
        });
        // The receiver must sit under EXTRA_RESULT_RECEIVER; createFromIntent rejects requests
        // without it.
        intent.putExtras(bundle);

        // Route to correct package per Android version
        intent.setPackage(PackageResolver.getTargetPackageName());

        return intent;
    }

    static boolean matchIntentAction(final String action) {
        // A null action gives false.
        return ACTION_CLEAR_CALL_LOG.equals(action);
    }

    // Sends an update to the CallLog receiver indicating that the call log was cleared
    void sendResultClearCallLogSuccessful() {
        // No data bundle accompanies the status.
        sendResponseToReceiver(ResultStatus.OK);
    }

    // Sends an update to the CallLog receiver indicating that the call log was not cleared
    void sendResultClearCallLogFailed() {
        sendResponseToReceiver(ResultStatus.FAILURE);
    }

    /**
     * Callback for CallLog requests
     */
    public interface Callback {
        /**
         * CallLog has been cleared.
         */
        void onClearCallLogSuccessful();

        /**
         * There was a failure to clear the CallLog
         */
        void onClearCallLogFailed();
    }
}
