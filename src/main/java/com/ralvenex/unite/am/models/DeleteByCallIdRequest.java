/*
 * Request that names a call id for deletion, serialized by Gson as "CallId". An unset id stays
 * null and is omitted under Gson's default settings.
 */
package com.ralvenex.unite.am.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * <BR/>
 * Models Alert Manager Delete request.
 */
public class DeleteByCallIdRequest {
    @Expose
    @SerializedName("CallId")
    private String mCallId;

    public String getCallId() {
        return mCallId;
    }

    public void setCallId(String callId) {
        this.mCallId = callId;
    }
}
