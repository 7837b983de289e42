/*
 * A STATUS_REQUEST notification with an empty message and the given origin, so toJsonString()
 * yields only the type.
 */
package com.ralvenex.unite.capability;

public class StatusRequestNotification extends Notification {

    private static final String LOG_TAG = StatusRequestNotification.class.getSimpleName();

    public StatusRequestNotification(String origin) {
        setType(Type.STATUS_REQUEST);
        setMessage(null);
        setOrigin(origin);
    }

}
