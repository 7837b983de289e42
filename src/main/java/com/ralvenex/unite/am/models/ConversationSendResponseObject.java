/*
 * Reply to a conversation send, carrying the new conversation id, its LastModified and its
 * ReceivedTime. The fields are boxed, so a key missing from the JSON stays null, and each getter
 * turns null into 0. getReceivedTime still returns a Long, but never null.
 */
package com.ralvenex.unite.am.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * <BR/>
 * Models response object for Conversation Send service of Alert Manager
 */
public class ConversationSendResponseObject {
    @Expose
    @SerializedName("Id")
    private Long mConversationId;
    @Expose
    @SerializedName("LastModified")
    private Long mLastModified;
    @Expose
    @SerializedName("ReceivedTime")
    private Long mReceivedTime;

    public long getConversationId() {
        return mConversationId == null ? 0 : mConversationId;
    }

    public long getLastModified() {
        return mLastModified == null ? 0 : mLastModified;
    }

    public Long getReceivedTime() {
        return mReceivedTime == null ? 0 : mReceivedTime;
    }

    public void setConverstationId(Long conversationId) {
        this.mConversationId = conversationId;
    }

    public void setLastModified(Long lastModified) {
        this.mLastModified = lastModified;
    }

    public void setReceivedTime(Long receivedTime) {
        this.mReceivedTime = receivedTime;
    }
}
