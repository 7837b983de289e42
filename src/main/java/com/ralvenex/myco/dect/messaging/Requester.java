/*
 * Sends a request and delivers its outcome to a RequestCallback. The callback is wrapped in a
 * ResultReceiver that is bound to the given Handler, and the wrapper is handed, with the request
 * and its parameters, to MessagingIntents.sendMessageRequest. When a result comes back, the
 * receiver maps its result code to one callback call: code 1 carries a Response, code 0 carries an
 * error code, and any other code becomes INTERNAL_ERROR.
 */
package com.ralvenex.myco.dect.messaging;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;

class Requester {

    private static final String LOG_TAG = Requester.class.getSimpleName();

    private final Context mContext;
    private final Handler mHandler;

    Requester(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

    void request(Request request, RequestParameters params, RequestCallback callback) {
        // Each call gets its own receiver, so each result reaches only the callback passed with
        // that request; the handler decides which thread runs onReceiveResult.
        RequestResultReceiver receiver = new RequestResultReceiver(mHandler, callback);
        MessagingIntents.sendMessageRequest(mContext, request, params, receiver);
    }

    /** A thin wrapper around a ResultReceiver, providing strongly typed callback. */
    private static final class RequestResultReceiver extends ResultReceiver {

        private final RequestCallback mCallback;

        RequestResultReceiver(Handler handler, RequestCallback callback) {
            super(handler);
            mCallback = callback;
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            switch (resultCode) {
                case 1: // response received
                    // Could receive a derived instance: see Response.storeInBundle()
                    resultData.setClassLoader(getClass().getClassLoader());
                    Response msg = Response.create(resultData);
                    // Response.create returns null when extraction throws, so a response that
                    // cannot be read is reported as INTERNAL_ERROR instead.
                    if (msg == null) {
                        mCallback.onSendingFailed(RequestCallback.ResultErrorCode.INTERNAL_ERROR);
                    } else {
                        mCallback.onResponseReceived(msg);
                    }
                    break;

                case 0: // sending failed, error code in the result data
                    // When the bundle has no error-code extra, the error code falls back to
                    // INTERNAL_ERROR.
                    mCallback.onSendingFailed(resultData
                            .getInt("com.ralvenex.myco.dect.extra.ErrorCode", RequestCallback.ResultErrorCode.INTERNAL_ERROR)
                    );
                    break;

                // An unrecognised code is logged, and the callback is still told that sending
                // failed.
                default:
                    Log.e(LOG_TAG, "Unknown result code " + resultCode);
                    mCallback.onSendingFailed(RequestCallback.ResultErrorCode.INTERNAL_ERROR);
            }
        }
    }
}
