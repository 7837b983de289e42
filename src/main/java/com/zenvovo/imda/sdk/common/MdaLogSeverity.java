package com.zenvovo.imda.sdk.common;

/**
 * Severity of a message written to the MDA service log.
 */
public enum MdaLogSeverity {
    info(0),
    warning(1),
    error(2);

    private final int mId;

    MdaLogSeverity(final int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }
}
