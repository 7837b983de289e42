/*
 * Per-alert reply to a delivered request: the id, its LastModified and whether the delivered flag
 * was updated. The fields are boxed, so missing JSON keys stay null; in that case getId and
 * getLastModified return 0 and getDeliveredSuccessfullyUpdated returns false. toString prints the
 * raw values, nulls included.
 */
package com.ralvenex.unite.am.models;

import com.google.gson.annotations.SerializedName;

/**
 * <BR/>
 * Models Alert Manager Delivered response.
 */
public class DeliveredResponse {
    @SerializedName("Id")
    private Long mId;
    @SerializedName("LastModified")
    private Long mLastModified;
    @SerializedName("DeliveredSuccessfullyUpdated")
    private Boolean mDeliveredSuccessfullyUpdated;

    public long getId() {
        return mId == null ? 0 : mId;
    }

    public void setId(Long id) {
        this.mId = id;
    }

    public long getLastModified() {
        return mLastModified == null ? 0 : mLastModified;
    }

    public void setLastModified(Long lastModified) {
        this.mLastModified = lastModified;
    }

    public boolean getDeliveredSuccessfullyUpdated() {
        return mDeliveredSuccessfullyUpdated == null ? false : mDeliveredSuccessfullyUpdated;
    }

    public void setDeliveredSuccessfullyUpdated(Boolean deliveredSuccessfullyUpdated) {
        this.mDeliveredSuccessfullyUpdated = deliveredSuccessfullyUpdated;
    }

    @Override
    public String toString() {
        return "DeliveredResponse{" +
                "mId=" + mId +
                ", mLastModified=" + mLastModified +
                ", mDeliveredSuccessfullyUpdated=" + mDeliveredSuccessfullyUpdated +
                '}';
    }
}
