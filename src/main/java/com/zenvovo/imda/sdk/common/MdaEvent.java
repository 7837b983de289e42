package com.zenvovo.imda.sdk.common;

/**
 * Events the MDA service reports to subscribed clients.
 */
public enum MdaEvent {
    unknown(0),
    deviceLock(1),
    deviceUnlock(2);

    private final int mId;

    MdaEvent(final int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }

    /**
     * @return the event with the given id, or unknown.
     */
    public static MdaEvent fromInt(final int id) {
        for (final MdaEvent event : values()) {
            if (event.mId == id) {
                return event;
            }
        }
        return unknown;
    }
}
