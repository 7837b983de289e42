package com.zenvovo.imda.sdk.exceptions;

/**
 * The MDA service sent data the SDK cannot use.
 */
public class MdaSdkInternalException extends Exception {

    public MdaSdkInternalException(final String message) {
        super(message);
    }
}
