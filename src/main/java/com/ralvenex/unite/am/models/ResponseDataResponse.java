package com.ralvenex.unite.am.models;

import com.google.gson.annotations.SerializedName;

/**
 * @class ResponseDataResponse
 * @description The response of a confirmations in Axess.
 */
public class ResponseDataResponse {

    /**
     * Primitive long, so this is 0 when the response has no "LastModified" key.
     */
    @SerializedName("LastModified")
    private long mLastModified;

    public long getLastModified() {
        return mLastModified;
    }
}
