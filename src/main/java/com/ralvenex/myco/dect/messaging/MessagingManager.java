package com.ralvenex.myco.dect.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

/**
 * Provides access to the DECT Service messaging feature.
 */
public final class MessagingManager {
    /**
     * Feature indicator that the device supports DECT functionality.
     */
    private static final String FEATURE_DECT  = "com.ralvenex.hardware.dect";

    // Log TAG
    private static final String LOG_TAG = MessagingManager.class.getSimpleName();

    /**
     * All three helpers share the application context and the dispatch handler given at creation.
     */
    private final Requester mRequester;
    private final MessagingStatusObservable mMessagingStatusObservable;
    private final PushNotificationStatusObservable mPushNotificationStatusObservable;

    /**
     * Create a new MessagingManager instance.
     * <p>
     * Call this method to create a MessagingManager instance.
     * The returned MessagingManager can then be used by an application to make requests
     * through the DECT Service.
     * </p>
     * <p>
     * This method will return null if the current device doesn't support a DECT feature.
     * It is recommended to first check this using
     * {@link #isDectAvailable(Context)} method and
     * act accordingly - hide the messaging activity for example.
     * </p>
     * <p>
     * Broadcast intents received from the DECT service are dispatched on the given handler.
     * If no handler is passed, a handler bound to the main thread is used.
     * </p>
     * @param context Caller's context instance.
     * @param handler Handler used for broadcast intents dispatching in worker thread.
     *                Null means that the dispatching will be done in the main thread.
     * @return MessagingManager instance to send messages.
     */
    public static MessagingManager createInstance(Context context, Handler handler) {
        // Devices without the DECT feature get null, not an exception.
        if (!isDectAvailable(context))
            return null;

        // With the main-looper handler, incoming broadcasts are dispatched on the main thread.
        if(handler == null)
            handler = new Handler(context.getMainLooper());

        // The application context is kept, so the manager never holds on to the caller's Activity.
        return new MessagingManager(context.getApplicationContext(), handler);
    }

    private MessagingManager(Context context, Handler handler) {
        mRequester = new Requester(context, handler);
        mMessagingStatusObservable = new MessagingStatusObservable(context, handler);
        mPushNotificationStatusObservable = new PushNotificationStatusObservable(context, handler);
    }

    /**
     * Extract a PushNotification type stored in the given Intent.
     * @param intent A broadcast Intent to get the PushNotification type from.
     * @return PushNotification object if available, null otherwise.
     */
    public static PushNotification extractPushNotification(Intent intent) {
        try {
            // A missing extra gives null. Any failure while unparcelling, including a null intent,
            // is logged and also turned into null.
            return intent.getParcelableExtra(MessagingIntents.EXTRA_PUBLISHER_OBJECT);
        } catch (Exception e) {
            Log.w(LOG_TAG, e);
            return null;
        }
    }

    /**
     * Initiate an HTTP-style request operation to the DECT Service.
     * @param request Request parameters.
     * @param requestParameters Miscellaneous messaging request parameters.
     * @param requestCallback Callback object to indicate the progress/results
     *                        of current request.
     */
    public void request(
            Request request,
            RequestParameters requestParameters,
            RequestCallback requestCallback) {
        mRequester.request(request, requestParameters, requestCallback);
    }

    /**
     * Add a status listener to receive the Messaging Status values.
     * <p>
     * See {@link MessagingStatus} for additional information.
     * </p>
     * @param listener Listener instance to add.
     */
    public void addMessagingStatusListener(MessagingStatusListener listener) {
        // Each call wraps the listener anew. Wrappers compare by listener identity, so a fresh
        // wrapper passed at removal still matches.
        mMessagingStatusObservable.addObserver(new MessagingStatusObserver(listener));
    }

    /**
     * Remove the previously set status listener.
     * <p>
     * See {@link MessagingStatus} for additional information.
     * </p>
     * @param listener Listener instance to remove.
     */
    public void removeMessagingStatusListener(MessagingStatusListener listener) {
        // A fresh wrapper matches the stored one only for the very same listener instance, not for
        // an equal but different one.
        mMessagingStatusObservable.removeObserver(new MessagingStatusObserver(listener));
    }

    /**
     * Check if the device has the required DECT hardware.
     * @param context Caller's context used for system-feature querying.
     * @return True if the device supports DECT hardware.
     */
    public static boolean isDectAvailable(Context context) {
        final PackageManager pm = context.getPackageManager();
        // Only the system feature flag is checked. This says nothing about whether the DECT
        // service is installed or running.
        return pm.hasSystemFeature(FEATURE_DECT);
    }

    /**
     * Add a status listener to receive the Push Notification Status values.
     * <p>
     * See {@link PushNotificationStatus} for additional information.
     * </p>
     * @param listener Listener instance to add.
     */
    public void addPushNotificationStatusListener(PushNotificationStatusListener listener) {
        mPushNotificationStatusObservable.addObserver(new PushNotificationStatusObserver(listener));
    }

    /**
     * Remove a status listener which has been previously set.
     * <p>
     * See {@link PushNotificationStatus} for additional information.
     * </p>
     * @param listener Listener instance to remove.
     */
    public void removePushNotificationStatusListener(PushNotificationStatusListener listener) {
        // Removal relies on the same identity matching as removeMessagingStatusListener.
        mPushNotificationStatusObservable.removeObserver(new PushNotificationStatusObserver(listener));
    }
}
