/*
 * Gson model of the id and last-modified value returned for an update; the boxed fields are null
 * whenever a key is absent from the JSON.
 */
package com.ralvenex.unite.am.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * @class UpdateResponseObject
 * @description The response of an update request in Axess.
 */
public class UpdateResponseObject {

    @Expose
    @SerializedName("Id")
    private Long mConversationId;

    @Expose
    @SerializedName("LastModified")
    private Long mLastModified;

    public long getConversationId() {
        // Maps null to 0, so a response without "Id" reads as conversation id 0 instead of
        // throwing on unboxing.
        return mConversationId == null ? 0 : mConversationId;
    }

    public void setConversationId(Long conversationId) {
        this.mConversationId = conversationId;
    }

    public long getLastModified() {
        return mLastModified == null ? 0 : mLastModified;
    }

    public void setLastModified(Long mLastModified) {
        this.mLastModified = mLastModified;
    }
}
