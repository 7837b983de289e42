package com.ralvenex.myco.telephony;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

/**
 * Abstract superclass for telephony requests
 * Subclasses contain details of specific requests, which are currently VoipRegistration, CallLog and TelephonyIdentifiers
 */
abstract class TelephonyRequest {

    // Tag for logging
    static final String LOG_TAG = "TelephonyRequest";


    static final String EXTRA_RESULT_RECEIVER = "com.ralvenex.myco.telephony.ResultReceiver";

    // Request type result codes
    static final class ResultStatus {
        /**
         * Clients treat every code other than OK as a failure.
         */
        static final int FAILURE = 0;
        static final int OK = 1;
    }

    // Receiver to send the response
    private ResultReceiver mReceiver;

    // Not constructed by user code
    // This method is package private
    static TelephonyRequest createFromIntent(final Intent intent) {
        TelephonyRequest request = null;

        // A null intent, missing extras or an unmatched action all yield null; the first two are
        // logged, the last is not.
        if (intent == null) {
            Log.e(LOG_TAG, "No intent in createFromIntent");
            return null;
        }

        Bundle extras = intent.getExtras();
        if (extras == null) {
            Log.e(LOG_TAG, "No extras in intent");
            return null;
        }

        final String action = intent.getAction();

        // The actions are distinct strings, so at most one branch matches and their order does not
        // matter.
        if (VoipRegistration.matchIntentAction(action)) {
            // Create VoipRegistration
            request = new VoipRegistration(extras);

        } else if (CallLog.matchIntentAction(action)) {
            // Create CallLog
            request = new CallLog(extras);

        } else if (TelephonyIdentifiers.matchIntentAction(action)) {
                // Create TelephonyIdentifiers
                request = new TelephonyIdentifiers(extras);
        }

        // Result receivers are required
        // If it isn't passed, we have a problem
        if (request != null) {
            // The receiver is looked up only once the action has matched a request type.
            ResultReceiver receiver = extras.getParcelable(EXTRA_RESULT_RECEIVER);
            if (receiver == null) {
                Log.e(LOG_TAG, "No result receiver included in intent");
                // The whole request is dropped rather than returned without a receiver.
                return null;
            }
            request.setReceiver(receiver);
        }

        return request;
    }

    void sendResponseToReceiver(final int status) {
        // Without a receiver, the response is silently discarded.
        if (mReceiver != null) {
            // The single-argument form always sends null data.
            mReceiver.send(status, null);
        }
    }

    void sendResponseToReceiver(final int status, final Bundle bundle) {
        if (mReceiver != null) {
            mReceiver.send(status, bundle);
        }
    }

    void setReceiver(final ResultReceiver receiver) {
        mReceiver = receiver;
    }
}
