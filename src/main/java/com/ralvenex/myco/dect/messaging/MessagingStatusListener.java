package com.ralvenex.myco.dect.messaging;

/**
 * Receives the {@link MessagingStatus} values published by the DECT service.
 */
public interface MessagingStatusListener {
    void onMessagingStatusChanged(MessagingStatus status);
}
