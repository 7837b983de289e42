package com.zenvovo.imda.sdk.exceptions;

import com.zenvovo.imda.sdk.common.MdaSdkResult;

/**
 * An MDA SDK call failed; {@link #getMdaError()} tells why.
 */
public class MdaSdkException extends Exception {

    private final MdaSdkResult mMdaError;

    public MdaSdkException(final MdaSdkResult mdaError, final String message) {
        super(message);
        mMdaError = mdaError;
    }

    public MdaSdkResult getMdaError() {
        return mMdaError;
    }
}
