package com.zenvovo.imda.sdk.common;

/**
 * State of the MDA service app.
 */
public enum MdaState {
    unknown(0),
    loggedOut(1),
    loggedIn(2);

    private final long mId;

    MdaState(final long id) {
        mId = id;
    }

    /**
     * @return the state with the given id, or unknown.
     */
    public static MdaState fromId(final long id) {
        for (final MdaState state : values()) {
            if (state.mId == id) {
                return state;
            }
        }
        return unknown;
    }
}
