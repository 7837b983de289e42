/*
 * Adapts a MessagingStatusListener so that each MessagingStatus value reaches its
 * onMessagingStatusChanged.
 */
package com.ralvenex.myco.dect.messaging;

final class MessagingStatusObserver extends ObserverWrapper<MessagingStatusListener, MessagingStatus> {

    MessagingStatusObserver(MessagingStatusListener listener) {
        super(listener);
    }

    @Override
    public void onChanged(MessagingStatus value) {
        getListener().onMessagingStatusChanged(value);
    }
}
