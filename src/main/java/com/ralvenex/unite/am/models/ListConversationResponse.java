/*
 * One entry of the conversation list reply: a message id, its LastModified stamp and a
 * ConversationWith value. getMessageId maps a missing id to 0, while the other getters unbox the
 * stored values directly.
 */
package com.ralvenex.unite.am.models;

import com.google.gson.annotations.SerializedName;

/**
 * <BR/>
 * Models Conversation List response.
 */
public class ListConversationResponse {
    @SerializedName("Id")
    private Long mMessageId;

    @SerializedName("LastModified")
    private Long mLastModified;

    @SerializedName("ConversationWith")
    private Long mConversationWith;

    public long getMessageId() {
        return mMessageId == null ? 0 : mMessageId;
    }

    public void setId(Long id) {
        mMessageId = id;
    }

    public long getLastModified() {
        return mLastModified;
    }

    public void setLastModified(long lastModified) {
        mLastModified = lastModified;
    }

    public long getConversationWith() {
        return mConversationWith;
    }

    public void setConversationWith(long conversationWith) {
        mConversationWith = conversationWith;
    }

    /**
     * Prints the raw boxed fields, so values missing from the JSON show as null.
     */
    @Override
    public String toString() {
        return "ListConversationResponse [mMessageId=" + mMessageId + ", mLastModified="
                + mLastModified + ", mConversationWith=" + mConversationWith + "]";
    }
}
