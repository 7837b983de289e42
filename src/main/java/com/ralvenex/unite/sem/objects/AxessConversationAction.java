/*
 * Describes a conversation action by a numeric user id and a call id, mapped by Gson to the
 * "UserId" and "CallId" JSON keys.
 */
package com.ralvenex.unite.sem.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AxessConversationAction {

    /**
     * Boxed Long, so an absent "UserId" stays null rather than zero.
     */
    @Expose
    @SerializedName("UserId")
    private Long mUserId;
    @Expose
    @SerializedName("CallId")
    private String mCallId;

    public void setUserId(Long mUserName) {
        this.mUserId = mUserName;
    }

    public Long getUserId() {
        return mUserId;
    }

    public void setCallId(String mCallId) {
        this.mCallId = mCallId;
    }

    public String getCallId() {
        return mCallId;
    }

}
