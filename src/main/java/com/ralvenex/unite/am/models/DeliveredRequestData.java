/*
 * One id and LastModified pair inside a delivered-request batch. Both values are primitives, so
 * the no-argument constructor leaves them at 0; the getters and setters box and unbox between long
 * and Long.
 */
package com.ralvenex.unite.am.models;

import com.google.gson.annotations.SerializedName;

/**
 * <BR/>
 * Models Alert Manager Delivered request data.
 */
public class DeliveredRequestData {
    @SerializedName("Id")
    private long mId;
    @SerializedName("LastModified")
    private long mLastModified;

    public DeliveredRequestData() {
    }

    public DeliveredRequestData(long id, long lastModified) {
        mId = id;
        mLastModified = lastModified;
    }

    public Long getId() {
        return mId;
    }

    public void setId(Long id) {
        this.mId = id;
    }

    public Long getLastModified() {
        return mLastModified;
    }

    public void setLastModified(Long lastModified) {
        this.mLastModified = lastModified;
    }

    @Override
    public String toString() {
        return "DeliveredRequestData [mId=" + mId + ", mLastModified=" + mLastModified + "]";
    }
}
