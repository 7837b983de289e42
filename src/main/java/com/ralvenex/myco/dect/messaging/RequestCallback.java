package com.ralvenex.myco.dect.messaging;

/**
 * Used with {@link MessagingManager#sendRequest(Request, RequestParameters, RequestCallback)} in
 * order to receive responses.
 */
public interface RequestCallback {

    /**
     * Possible error codes returned by {@link RequestCallback#onSendingFailed(int)}
     */
    @interface ResultErrorCode {

        /**
         * Request canceled.
         */
        int CANCELED = 0;

        /**
         * Request canceled because no response was received within the specified
         * {@link RequestParameters#getTimeToLiveMs() communication TTL}.
         */
        int TIMEOUT = 1;

        /**
         * Request canceled because an internal error has occurred in the messaging framework.
         */
        int INTERNAL_ERROR = 2;
    }

    /**
     * Called when receiving a response for a former
     * {@link MessagingManager#sendRequest(Request, RequestParameters, RequestCallback) request}.
     */
    void onResponseReceived(Response response);

    /**
     * Called when sending a former
     * {@link MessagingManager#sendRequest(Request, RequestParameters, RequestCallback) request}
     * failed. No response will be received.
     */
    void onSendingFailed(@ResultErrorCode int errorCode);
}
