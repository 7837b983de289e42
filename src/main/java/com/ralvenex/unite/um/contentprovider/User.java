/*
 * Mutable record of one row of the users table: a row id, the server's user id, a timestamp in
 * milliseconds, and four name or call strings. The has methods report whether a value is set. A
 * string counts as set only when it is neither null nor empty, the row id when it is nonzero, and
 * the timestamp only when it is positive.
 */
package com.ralvenex.unite.um.contentprovider;

/**
 * Represents a user for simple DB access.
 */
public class User {
    /**
     * Row id in the users table; it stays zero until set, and zero means the row is not known.
     */
    private long mUniqueId;
    private long mUserId;
    private long mTimeStampMs;

    private String mFirstName;
    private String mLastName;
    private String mInitials;
    private String mCallId;

    /**
     * When this is false, UserAccessor finds the row URI by querying on the user id instead.
     */
    public boolean hasUniqueId() {
        return 0L != mUniqueId;
    }

    public long getUniqueId() {
        return mUniqueId;
    }

    public void setUniqueId(long uniqueId) {
        mUniqueId = uniqueId;
    }

    public long getUserId() {
        return mUserId;
    }

    public void setUserId(long userId) {
        mUserId = userId;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public void setFirstName(String firstName) {
        mFirstName = firstName;
    }

    public boolean hasFirstName() {
        return mFirstName != null && !mFirstName.isEmpty();
    }

    public String getLastName() {
        return mLastName;
    }

    public boolean hasLastName() {
        return mLastName != null && !mLastName.isEmpty();
    }

    public void setLastName(String lastName) {
        mLastName = lastName;
    }

    public String getInitials() {
        return mInitials;
    }

    public void setInitials(String initials) {
        mInitials = initials;
    }

    public boolean hasInitials() {
        return mInitials != null && !mInitials.isEmpty();
    }

    public String getCallId() {
        return mCallId;
    }

    public void setCallId(String callId) {
        mCallId = callId;
    }

    public boolean hasCallId() {
        return mCallId != null && !mCallId.isEmpty();
    }

    /**
     * Zero and negative values both count as no timestamp.
     */
    public boolean hasTimeStamp() {
        return mTimeStampMs > 0L;
    }

    public long getTimeStamp() {
        return mTimeStampMs;
    }

    public void setTimeStamp(long timeStampMs) {
        mTimeStampMs = timeStampMs;
    }
}
