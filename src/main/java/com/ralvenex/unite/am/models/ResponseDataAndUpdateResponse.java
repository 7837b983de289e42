/*
 * Read-only Gson model of a message's state as returned by the server: id, timestamps, response
 * status, version, and read, archived and delivered flags. It has no setters and no constructor
 * arguments, so every value comes from deserialization. Any key missing from the JSON leaves its
 * primitive field at 0 or false and its String field at null.
 */
package com.ralvenex.unite.am.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResponseDataAndUpdateResponse {

    @Expose
    @SerializedName("Id")
    private long mId;
    @Expose
    @SerializedName("ReceivedTime")
    private long mReceivedTime;
    @Expose
    @SerializedName("ResponseStatus")
    private int mResponseStatus;
    @Expose
    @SerializedName("ResponseTime")
    private long mResponseTime;
    @Expose
    @SerializedName("LastModified")
    private long mLastModified;
    @Expose
    @SerializedName("LastModifiedBy")
    private String mLastModifiedBy;
    @Expose
    @SerializedName("UniteVersion")
    private String mUniteVersion;
    @Expose
    @SerializedName("Read")
    private boolean mRead;
    @Expose
    @SerializedName("UniteUspClass")
    private String mUniteUspClass;
    @Expose
    @SerializedName("Archived")
    private boolean mArchived;
    @Expose
    @SerializedName("Delivered")
    private boolean mDelivered;

    public boolean getArchived() {
        return mArchived;
    }

    public boolean getDelivered() {
        return mDelivered;
    }

    public long getId() {
        return mId;
    }

    public long getLastModified() {
        return mLastModified;
    }

    public String getLastModifiedBy() {
        return mLastModifiedBy;
    }

    public boolean getRead() {
        return mRead;
    }

    public long getReceivedTime() {
        return mReceivedTime;
    }

    public int getResponseStatus() {
        return mResponseStatus;
    }

    public long getResponseTime() {
        return mResponseTime;
    }

    public String getUniteUspClass() {
        return mUniteUspClass;
    }

    public String getUniteVersion() {
        return mUniteVersion;
    }
}
