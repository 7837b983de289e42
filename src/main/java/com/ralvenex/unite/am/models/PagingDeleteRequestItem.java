/*
 * Immutable pair of a message id and its last-modified stamp, written by Gson under the keys "Id"
 * and "LastModified"; both values are fixed at construction and cannot change afterwards.
 */
package com.ralvenex.unite.am.models;

import com.google.gson.annotations.SerializedName;

public class PagingDeleteRequestItem {

    @SerializedName("Id")
    private final long mId;

    @SerializedName("LastModified")
    private final long mLastModified;

    public PagingDeleteRequestItem(long mId, long mLastModified) {
        this.mId = mId;
        this.mLastModified = mLastModified;
    }

    public long getId() {
        return mId;
    }

    public long getLastModified() {
        return mLastModified;
    }
}
