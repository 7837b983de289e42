/*
 * Immutable reply to an alert delete, giving the alert's id and its new LastModified value as read
 * back through Gson.
 */
package com.ralvenex.unite.am.models;

import com.google.gson.annotations.SerializedName;

public class AlertDeleteResponse {
    @SerializedName("Id")
    private final long mId;
    @SerializedName("LastModified")
    private final long mLastModified;

    public AlertDeleteResponse(long id, long lastModified) {
        mId = id;
        mLastModified = lastModified;
    }

    public long getId() {
        return mId;
    }

    public long getLastModified() {
        return mLastModified;
    }
}
