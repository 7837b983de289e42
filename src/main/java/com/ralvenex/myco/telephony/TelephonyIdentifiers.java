package com.ralvenex.myco.telephony;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TelephonyIdentifiers extends TelephonyRequest {

    static final String ACTION_GET_TELEPHONY_IDENTIFIERS =
            "com.android.dialer.action.GET_TELEPHONY_IDENTIFIERS";

    // Bundle extra for returning TelephonyIdentifiers list
    private static final String EXTRA_TELEPHONY_IDENTIFIERS_LIST =
            "com.ralvenex.myco.telephony.telephonyIdentifiersList";

    public static final String COMPONENT_SERVICE_CLASS =
            "com.ralvenex.myco.telephony.AscomDialerService";

    // Not constructed by user code
    // bundle is ignored
    TelephonyIdentifiers(Bundle bundle) { }

    /**
     * Returns a list of ALL possible TelephonyIdentifiers for the current configuration.
     * @param context OS context
     * @param callback Callback to be executed upon response
     */
    public static void getAll(final Context context, final Callback callback) {
        // The no-argument Handler binds to the calling thread's Looper, so a Looper thread is
        // required. Unlike CallLog, this is a plain broadcast on every Android version.
        context.sendBroadcast(createIntent(callback, new Handler(), context));
    }

    /**
     * Returns a list of ALL possible TelephonyIdentifiers for the current configuration.
     * @param context OS context
     * @param callback Callback to be executed upon response
     * @param handler Handler on which the result will be processed
     */
    public static void getAll(final Context context, final Callback callback,
                              final Handler handler) {
        // A null handler makes onReceiveResult run on an arbitrary thread.
        context.sendBroadcast(createIntent(callback, handler, context));
    }

    static boolean matchIntentAction(final String action) {
        return ACTION_GET_TELEPHONY_IDENTIFIERS.equals(action);
    }


    private static Intent createIntent(final Callback callback, Handler handler, final Context context) {
        Intent intent;

        intent = new Intent(ACTION_GET_TELEPHONY_IDENTIFIERS);
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_RESULT_RECEIVER, new ResultReceiver(handler) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle data) {
                super.onReceiveResult(resultCode, data);

                // The callback is checked only when the reply arrives, so a null callback still
                // sends the request.
                if (callback == null) {
                    Log.e(LOG_TAG, "TelephonyIdentifiers: callback is null");
                    return;
                }

                if (ResultStatus.OK == resultCode) {
                    // An OK reply must carry a bundle, as sendResultGetAllSuccessful always does.
                    // The list is null if that bundle lacks the list extra.
                    List<TelephonyIdentifier> telephonyIdentifiers = getTelephonyIdentifierList(data);
                    callback.onGetTelephonyIdentifiersSuccessful(telephonyIdentifiers);
                } else {
                    // Any code other than OK is reported as a failure.
                    callback.onGetTelephonyIdentifiersFailed();
                }
            }
        });
        intent.putExtras(bundle);

        // Route to correct package per Android version
        intent.setPackage(PackageResolver.getTargetPackageName());

        return intent;
    }

    // Retrieves the list of TelephonyIdentifiers from the Bundle returned to the ResultReceiver
    private static List<TelephonyIdentifier> getTelephonyIdentifierList(final Bundle data) {
        // The bundle in the result receiver will have an additional level of parceling from the one embedded in the TelephonyRequest when
        // passed through a ResultReceiver. So we need to set our own ClassLoader

        data.setClassLoader(TelephonyIdentifier.class.getClassLoader());
        // The key must match the one used by sendResultGetAllSuccessful.
        return data.getParcelableArrayList(EXTRA_TELEPHONY_IDENTIFIERS_LIST);
    }

    // Sends an update to the GetTelephonyIdentifiers receiver indicating that all telephony identifiers are being returned
    void sendResultGetAllSuccessful(final List<TelephonyIdentifier> telephonyIdentifiers) {
        Bundle bundle = new Bundle();
        // putParcelableArrayList needs an ArrayList, hence the copy; a null list throws
        // NullPointerException here.
        bundle.putParcelableArrayList(EXTRA_TELEPHONY_IDENTIFIERS_LIST,
                new ArrayList<>(telephonyIdentifiers));
        sendResponseToReceiver(ResultStatus.OK, bundle);
    }

    // Sends an update to the GetTelephonyIdentifiers receiver indicating that no telephony identifiers are being returned
    void sendResultGetAllFailed() {
        // No bundle is sent, and the client's failure branch never reads one.
        sendResponseToReceiver(ResultStatus.FAILURE);
    }

    /**
     * Callback for GetTelephonyIdentifiers requests
     */
    public interface Callback {

        /**
         * The telephony identifiers were successfully retrieved
         */
        void onGetTelephonyIdentifiersSuccessful(final List<TelephonyIdentifier> telephonyIdentifiersList);

        /**
         * The telephony identifiers could not be retrieved
         */
        void onGetTelephonyIdentifiersFailed();
    }
}
