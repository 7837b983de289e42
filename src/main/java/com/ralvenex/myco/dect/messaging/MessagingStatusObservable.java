/*
 * Ties Observable publishing of MessagingStatus to the DECT service's messaging status broadcast
 * by passing its action, the messaging service permission and the handler to PublisherAgent.
 */
package com.ralvenex.myco.dect.messaging;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

/**
 * Receives the {@link MessagingStatus} broadcasts of the DECT service.
 */
final class MessagingStatusObservable extends PublisherAgent<MessagingStatus> {

    MessagingStatusObservable(Context context, Handler handler) {
        super(context, MessagingIntents.ACTION_MESSAGING_STATUS,
                MessagingIntents.PERMISSION_MESSAGING_SERVICE, handler);
    }

    @Override
    protected void sendRequestIntent(Intent intent) {
        // Status requests are sent through MessagingIntents.
        MessagingIntents.sendMessagingStatusRequest(getContext(), intent);
    }
}
