/*
 * Immutable reply to a conversation update, giving the conversation id and its new LastModified.
 * Gson fills the final fields by reflection, and toString prints both for logging.
 */
package com.ralvenex.unite.am.models;

import com.google.gson.annotations.SerializedName;

/**
 * <BR/>
 * Models response object for Conversation Update service of Alert Manager
 */
public class ConversationUpdateResponse {
    @SerializedName("Id")
    private final long mId;
    @SerializedName("LastModified")
    private final long mLastModified;

    public ConversationUpdateResponse(long mId, long mLastModified) {
        super();
        this.mId = mId;
        this.mLastModified = mLastModified;
    }

    public long getId() {
        return mId;
    }

    public long getLastModified() {
        return mLastModified;
    }

    @Override
    public String toString() {
        return "ConversationUpdateResponse [mId=" + mId + ", mLastModified=" + mLastModified + "]";
    }
}
