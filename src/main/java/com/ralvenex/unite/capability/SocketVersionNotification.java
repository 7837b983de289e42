/*
 * Wraps a socket version in a SOCKET_VERSION notification whose message is JSON built under
 * KEY_SOCKET_VERSION. The value is quoted, so version 2 becomes {"Version":"2"}.
 */
package com.ralvenex.unite.capability;

import java.util.Locale;

/**
 * Notification carrying the socket version.
 */
public class SocketVersionNotification extends Notification {

    public static final String KEY_SOCKET_VERSION = "Version";
    private final int mSocketVersion;
    private static final String TO_JSON = "{\"%s\":\"%s\"}";

    public SocketVersionNotification(int socketVersion) {
        mSocketVersion = socketVersion;
        setType(Type.SOCKET_VERSION);
        setMessage(toJson());
    }

    private String toJson() {
        return String.format(Locale.US, TO_JSON, KEY_SOCKET_VERSION, mSocketVersion);
    }



}
