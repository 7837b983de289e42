/*
 * Stand-in for the handset's DECT service (com.ralvenex.myco.dect): carries each messaging request
 * to its server over HTTP (on this machine, the server stand-in) and returns the server's answer,
 * or the failure, on the request's ResultReceiver, printing a line for each request it carries;
 * answers status requests with the status broadcasts (ready to carry requests; no push-notification
 * registration).
 */
package com.ralvenex.myco.dect.messaging;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.ResultReceiver;

import com.ralvenex.myco.HandsetServices;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class DectServiceStandIn {

    private static final String PACKAGE = "com.ralvenex.myco.dect";
    private static final String[] METHODS = {"POST", "GET", "PUT", "DELETE"};
    private static final ExecutorService RADIO = Executors.newSingleThreadExecutor();

    private DectServiceStandIn() { }

    public static void install(Application app) {
        HandsetServices.installPackage(app, PACKAGE);
        HandsetServices.onStart(PACKAGE, intent -> onStartCommand(app, intent));
    }

    private static void onStartCommand(Context context, Intent intent) {
        switch (String.valueOf(intent.getAction())) {
            case "com.ralvenex.myco.dect.action.SendMessagingRequest":
                final Bundle extras = intent.getExtras();
                final Request request = Request.create(extras);
                final RequestParameters parameters = RequestParameters.create(extras);
                final ResultReceiver receiver = extras.getParcelable("com.ralvenex.myco.dect.extra.ResultReceiver");
                RADIO.execute(() -> {
                    final Bundle result = new Bundle();
                    receiver.send(send(request, parameters, result), result);
                });
                break;
            case MessagingIntents.ACTION_REQUEST_MESSAGING_STATUS:
                publish(context, MessagingIntents.ACTION_MESSAGING_STATUS, new MessagingStatus(true));
                break;
            case MessagingIntents.ACTION_REQUEST_PUSH_NOTIFICATION_STATUS:
                publish(context, MessagingIntents.ACTION_PUSH_NOTIFICATION_STATUS, new PushNotificationStatus());
                break;
        }
    }

    /** Carries the request; puts the response or the error code into the result, returns its code. */
    private static int send(Request request, RequestParameters parameters, Bundle result) {
        try {
            final HttpURLConnection connection = (HttpURLConnection) new URL(
                    (request.getCommunicationType() == Request.CommunicationType.HTTP ? "http://" : "https://")
                            + request.getServerAddress() + request.getUri()).openConnection();
            final int ttl = parameters != null ? parameters.getTimeToLiveMs() : RequestParameters.DEFAULT_TTL_MS;
            connection.setConnectTimeout(ttl);
            connection.setReadTimeout(ttl);
            connection.setRequestMethod(METHODS[request.getMethodName()]);
            if (request.getSessionId() != null) connection.setRequestProperty("SessionId", request.getSessionId());
            if (request.getContentType() != null) connection.setRequestProperty("Content-Type", request.getContentType());
            final byte[] body = request.getBinaryContentData();
            if (body != null && request.getMethodName() != Request.MethodName.GET) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            final int status = connection.getResponseCode();
            System.out.println("DECT: " + METHODS[request.getMethodName()] + " " + request.getUri() + " " + status);
            final InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            new Response(status, connection.getContentType(), in == null ? null : in.readAllBytes()).storeInBundle(result);
            return MessagingIntents.ResultReceiverReturnCode.RETURN_CODE_RESPONSE;
        } catch (SocketTimeoutException e) {
            result.putInt(MessagingIntents.RESULT_RECEIVER_EXTRA_ERROR_CODE, RequestCallback.ResultErrorCode.TIMEOUT);
        } catch (IOException | RuntimeException e) {
            result.putInt(MessagingIntents.RESULT_RECEIVER_EXTRA_ERROR_CODE, RequestCallback.ResultErrorCode.INTERNAL_ERROR);
        }
        return MessagingIntents.ResultReceiverReturnCode.RETURN_CODE_ERROR;
    }

    private static void publish(Context context, String action, Parcelable value) {
        context.sendBroadcast(new Intent(action).putExtra(MessagingIntents.EXTRA_PUBLISHER_OBJECT, value),
                MessagingIntents.PERMISSION_MESSAGING_SERVICE);
    }
}
