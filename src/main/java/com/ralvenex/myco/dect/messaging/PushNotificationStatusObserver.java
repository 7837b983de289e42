/*
 * Adapts a PushNotificationStatusListener so that each PushNotificationStatus value reaches its
 * onPushNotificationStatusChanged.
 */
package com.ralvenex.myco.dect.messaging;

final class PushNotificationStatusObserver extends ObserverWrapper<PushNotificationStatusListener, PushNotificationStatus> {

    PushNotificationStatusObserver(PushNotificationStatusListener listener) {
        super(listener);
    }

    @Override
    public void onChanged(PushNotificationStatus value) {
        getListener().onPushNotificationStatusChanged(value);
    }
}
