package com.ralvenex.myco.dect.messaging;

import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;

/**
 * Collection of all messaging-related broadcast intent identifiers.
 */
final class MessagingIntents {
    /**
     * These action and extra strings must match the ones the DECT service uses. Renaming any of
     * them breaks delivery in both directions.
     */
    static final String ACTION_MESSAGING_STATUS = "com.ralvenex.myco.dect.action.MessagingStatus";
    static final String ACTION_REQUEST_MESSAGING_STATUS = "com.ralvenex.myco.dect.action.RequestMessagingStatus";
    static final String ACTION_PUSH_NOTIFICATION_STATUS = "com.ralvenex.myco.dect.action.PushNotificationStatus";
    static final String ACTION_REQUEST_PUSH_NOTIFICATION_STATUS = "com.ralvenex.myco.dect.action.RequestPushNotificationStatus";
    static final String ACTION_PUSH_NOTIFICATION = "com.ralvenex.myco.dect.action.PushNotification";

    private static final String ACTION_SEND_MESSAGING_REQUEST = "com.ralvenex.myco.dect.action.SendMessagingRequest";

    static final String EXTRA_MESSAGING_REQUEST = "com.ralvenex.myco.dect.extra.MessagingRequest";
    static final String EXTRA_MESSAGING_REQUEST_EXT = "com.ralvenex.myco.dect.extra.MessagingRequestExt";
    static final String EXTRA_REQUEST_PARAMETERS = "com.ralvenex.myco.dect.extra.RequestParameters";
    private static final String EXTRA_RESULT_RECEIVER = "com.ralvenex.myco.dect.extra.ResultReceiver";
    static final String RESULT_RECEIVER_EXTRA_ERROR_CODE = "com.ralvenex.myco.dect.extra.ErrorCode";
    static final String RESULT_RECEIVER_EXTRA_RESPONSE = "com.ralvenex.myco.dect.extra.Response";
    static final String RESULT_RECEIVER_EXTRA_RESPONSE_EXT = "com.ralvenex.myco.dect.extra.ResponseExt";
    static final String EXTRA_PUBLISHER_AGENT_PACKAGE_NAME = "com.ralvenex.myco.dectextra.PublisherAgentPackage";
    static final String EXTRA_PUBLISHER_OBJECT = "com.ralvenex.myco.dectextra.PublisherObject";

    /**
     * A broadcaster must hold this permission when it is passed as the receiver permission, as
     * PublisherAgent does.
     */
    static final String PERMISSION_MESSAGING_SERVICE = "com.ralvenex.myco.dect.permission.MESSAGING_SERVICE";

    private static final String COMPONENT_PACKAGE = "com.ralvenex.myco.dect";
    private static final String COMPONENT_MESSAGING_SERVICE_CLASS = "com.ralvenex.myco.dect.service.MessagingService";

    /**
     * Send a messaging request to DECT Service.
     * @param context A context instance.
     * @param request Messaging request.
     * @param requestParameters Messaging request parameters.
     * @param resultReceiver A receiver used to respond with processing result.
     */
    static void sendMessageRequest(
            Context context,
            Request request,
            RequestParameters requestParameters,
            ResultReceiver resultReceiver) {
        final Intent intent = new Intent(ACTION_SEND_MESSAGING_REQUEST);
        // Limiting the Intent to the DECT package keeps the broadcast fallback from reaching other
        // apps.
        intent.setPackage(COMPONENT_PACKAGE);
        intent.putExtra(EXTRA_REQUEST_PARAMETERS, requestParameters);
        // The request is attached both as a Parcelable and as expandable bytes
        intent.putExtra(EXTRA_MESSAGING_REQUEST, request);
        // Request.create reads the expandable bytes first and falls back to the Parcelable extra,
        // so both extras must be present.
        intent.putExtra(EXTRA_MESSAGING_REQUEST_EXT, ParcelHelper.toBytes(request));
        intent.putExtra(EXTRA_RESULT_RECEIVER, resultReceiver);
        sendIntent(context, intent);
    }

    /**
     * Send an Intent to DECT Service to get updates of its MessagingStatus parameters.
     * @param context A context instance.
     * @param intent Pre-constructed Intent to query the MessagingStatus.
     */
    static void sendMessagingStatusRequest(Context context, Intent intent) {
        // The caller's Intent is changed in place, and any extras it already carries are sent
        // along.
        intent.setAction(ACTION_REQUEST_MESSAGING_STATUS);
        intent.setPackage(COMPONENT_PACKAGE);
        sendIntent(context, intent);
    }

    /**
     * Send an Intent to DECT Service to get updates of its Push Notification Status parameters.
     * @param context A context instance.
     * @param intent Pre-constructed Intent to query the PushNotificationStatus.
     */
    static void sendPushNotificationStatusRequest(Context context, Intent intent) {
        // This changes the caller's Intent in place, as sendMessagingStatusRequest does.
        intent.setAction(ACTION_REQUEST_PUSH_NOTIFICATION_STATUS);
        intent.setPackage(COMPONENT_PACKAGE);
        sendIntent(context, intent);
    }

    private static void sendIntent(Context context, Intent intent) {
        // Always try to start the Service first
        final Intent startServiceIntent = new Intent(intent);
        // Only the copy gets the explicit component, so a broadcast of the original carries just
        // its action and package.
        startServiceIntent.setClassName(COMPONENT_PACKAGE, COMPONENT_MESSAGING_SERVICE_CLASS);
        // startService returns null when the service is not installed. It can also throw if the
        // app may not start services, and that exception is not caught here.
        if (context.startService(startServiceIntent) == null) {
            // The Service could not be found, so send the given Intent as a broadcast instead.
            context.sendBroadcast(intent);
        }
    }

    /**
     * This class holds only constants and static helpers and is never instantiated.
     */
    private MessagingIntents(){
    }

    /**
     * List of possible result-receiver return-code exchange values.
     */
    @interface ResultReceiverReturnCode {
        /**
         * Response with an error.
         */
        int RETURN_CODE_ERROR = 0;

        /**
         * Normal non-error response.
         */
        int RETURN_CODE_RESPONSE = 1;
    }
}
