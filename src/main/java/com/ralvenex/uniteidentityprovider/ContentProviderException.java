package com.ralvenex.uniteidentityprovider;

/**
 * Thrown by the provider when the application is not licensed; the message tells why.
 * Unchecked, so it passes through ContentProviderClient.query.
 */
public class ContentProviderException extends RuntimeException {

    public ContentProviderException(String message) {
        super(message);
    }
}
