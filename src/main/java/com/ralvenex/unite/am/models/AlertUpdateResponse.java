/*
 * Server reply to an alert update, filled by Gson through reflection and exposed only through
 * getters, so callers cannot change it. It echoes the alert id, LastModified, LastModifiedBy and
 * the archived, delivered and read flags, plus the USP class name, a version string and the
 * received time. Keys absent from the JSON leave primitives at 0 or false and Strings at null.
 */
package com.ralvenex.unite.am.models;

import com.google.gson.annotations.SerializedName;

/**
 * <BR/>
 * Models Alert Manager Update response.
 */
public final class AlertUpdateResponse {
    @SerializedName("Id")
    private String mId;
    @SerializedName("LastModified")
    private long mLastModified;
    @SerializedName("LastModifiedBy")
    private String mLastModifiedBy;
    @SerializedName("Archived")
    private boolean mIsArchived;
    @SerializedName("Delivered")
    private boolean mIsDelivered;
    @SerializedName("Read")
    private boolean mIsRead;

    @SerializedName("UniteUspClass")
    private String mUniteUspClass;
    @SerializedName("UniteVersion")
    private String mUniteVersion;
    @SerializedName("ReceivedTime")
    private long mReceivedTime;

    public String getId() {
        return mId;
    }

    public long getLastModified() {
        return mLastModified;
    }

    public String getLastModifiedBy() {
        return mLastModifiedBy;
    }

    public boolean isArchived() {
        return mIsArchived;
    }

    public boolean isDelivered() {
        return mIsDelivered;
    }

    public boolean isRead() {
        return mIsRead;
    }

    public String getUniteUspClass() {
        return mUniteUspClass;
    }

    public String getUniteVersion() {
        return mUniteVersion;
    }

    public long getReceivedTime() {
        return mReceivedTime;
    }
}
