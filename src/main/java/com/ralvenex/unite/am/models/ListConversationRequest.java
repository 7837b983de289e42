/*
 * Request that lists a user's conversations. The user id is a primitive, so the no-argument
 * constructor sends 0 unless setUserId is called.
 */
package com.ralvenex.unite.am.models;

import com.google.gson.annotations.SerializedName;

/**
 * <BR/>
 * Models Conversation List request.
 */
public class ListConversationRequest {
    @SerializedName("UserId")
    private long mUserId;

    public ListConversationRequest() {
    }

    public ListConversationRequest(long userId) {
        mUserId = userId;
    }

    public Long getUserId() {
        return mUserId;
    }

    public void setUserId(long userId) {
        mUserId = userId;
    }
}
