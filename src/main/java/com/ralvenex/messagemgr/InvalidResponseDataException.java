package com.ralvenex.messagemgr;

import java.util.Locale;

/**
 * Thrown when the data needed to build or send a USP response is missing.
 */
public class InvalidResponseDataException extends Exception {

    private static final long serialVersionUID = 1L;

    public InvalidResponseDataException(String detailFormat, Object... formatArguments) {
        super(String.format(Locale.US, detailFormat, formatArguments));
    }
}
