package com.ralvenex.myco.dect.messaging;

/**
 * Receives the {@link PushNotificationStatus} values published by the DECT service.
 */
public interface PushNotificationStatusListener {
    void onPushNotificationStatusChanged(PushNotificationStatus status);
}
