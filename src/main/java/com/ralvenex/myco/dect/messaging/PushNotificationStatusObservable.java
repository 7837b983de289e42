/*
 * Ties Observable publishing of PushNotificationStatus to the DECT service's push notification
 * status broadcast by passing that action, the messaging service permission and the handler to
 * PublisherAgent.
 */
package com.ralvenex.myco.dect.messaging;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

/**
 * Receives the {@link PushNotificationStatus} broadcasts of the DECT service.
 */
final class PushNotificationStatusObservable extends PublisherAgent<PushNotificationStatus> {

    PushNotificationStatusObservable(Context context, Handler handler) {
        super(context, MessagingIntents.ACTION_PUSH_NOTIFICATION_STATUS,
                MessagingIntents.PERMISSION_MESSAGING_SERVICE, handler);
    }

    @Override
    protected void sendRequestIntent(Intent intent) {
        // Requests go through the push-notification request method of MessagingIntents.
        MessagingIntents.sendPushNotificationStatusRequest(getContext(), intent);
    }
}
