/*
 * IOException that carries the failed OkHttp request and a detail message, which getMessage
 * appends after a fixed connection-failure text.
 */
package com.ralvenex.unite.axess.dect;

import java.io.IOException;

import okhttp3.Request;

public class NoConnectionException extends IOException {
    private final String exceptionMessage;
    Request request = null;

    /**
     * The detail is kept in its own field rather than passed to the superclass, so only the
     * overridden getMessage reports it.
     */
    public NoConnectionException(Request request, String message) {
        this.request = request;
        exceptionMessage = message;
    }

    public Request getRequest() {
        return request;
    }

    @Override
    public String getMessage() {
        return "The connection to the server failed. Please check your " +
                "connected WiFi or data. Exception: " + exceptionMessage;
    }
}
