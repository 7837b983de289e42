/*
 * Holds metadata for one message: id, timestamps, class and version strings, and read, archived
 * and delivered flags. Most fields also accept a one-letter alternate JSON key on read, so both
 * the long and the short form parse into this class, while writing always uses the long key.
 * Response time and status have getters only, so outside Gson they keep their default of 0.
 */
package com.ralvenex.unite.am.models.unite;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AxessHeader {

    @Expose
    @SerializedName(value = "Id", alternate = "I")
    private long mId;

    @Expose
    @SerializedName(value = "LastModified", alternate = "L")
    private long mLastModified;

    @Expose
    @SerializedName(value = "ReceivedTime", alternate = "T")
    private long mReceivedTime;

    @Expose
    @SerializedName("Expires")
    private long mExpires;

    @Expose
    @SerializedName(value = "UniteUspClass", alternate = "C")
    private String mUniteUspClass;

    @Expose
    @SerializedName(value = "UniteVersion", alternate = "V")
    private String mUniteVersion;

    @Expose
    @SerializedName(value = "Archived", alternate = "A")
    private boolean mArchived;

    @Expose
    @SerializedName(value = "Read", alternate = "R")
    private boolean mRead;

    @Expose
    @SerializedName(value = "Delivered", alternate = "D")
    private boolean mDelivered;

    @Expose
    @SerializedName(value = "ResponseTime", alternate = "U")
    private long mResponseTime;

    @Expose
    @SerializedName(value = "ResponseStatus", alternate = "S")
    private int mResponseStatus;

    /**
     * Gson can create instances through this no-arg constructor; fields stay at their primitive
     * defaults until set.
     */
    public AxessHeader() {
    }

    public long getMessageId() {
        return mId;
    }

    public void setMessageId(long id) {
        mId = id;
    }

    public long getLastModified() {
        return mLastModified;
    }

    public void setLastModified(long lastModified) {
        this.mLastModified = lastModified;
    }

    public long getReceivedTime() {
        return mReceivedTime;
    }

    public void setReceivedTime(long receivedTime) {
        this.mReceivedTime = receivedTime;
    }

    public long getExpires() {
        return mExpires;
    }

    public void setExpires(long expires) {
        this.mExpires = expires;
    }

    public String getUniteUspClass() {
        return mUniteUspClass;
    }

    public void setUniteUspClass(String uniteUspClass) {
        this.mUniteUspClass = uniteUspClass;
    }

    public String getUniteVersion() {
        return mUniteVersion;
    }

    public void setUniteVersion(String uniteVersion) {
        this.mUniteVersion = uniteVersion;
    }

    public boolean isArchived() {
        return mArchived;
    }

    public void setArchived(boolean archived) {
        this.mArchived = archived;
    }

    public boolean isRead() {
        return mRead;
    }

    public void setRead(boolean read) {
        mRead = read;
    }

    public boolean isDelivered() {
        return mDelivered;
    }

    public void setDelivered(boolean delivered) {
        mDelivered = delivered;
    }

    public long getResponseTime() {
        return mResponseTime;
    }

    /**
     * Filled only by deserialization from "ResponseStatus" or "S".
     */
    public int getResponseStatus() {
        return mResponseStatus;
    }
}
