/*
 * Partial alert update sent through Gson. Every optional field is a boxed type, so under Gson's
 * default settings a field left null is omitted from the JSON, and only the values set through the
 * setters go out. The id is a primitive long, so it is always written, as 0 if setId was never
 * called.
 */
package com.ralvenex.unite.am.models;

import com.google.gson.annotations.SerializedName;

/**
 * <BR/>
 * Models Alert Manager Update request.
 */
public class AlertUpdateLiteRequest {
    /**
     * Closed, HandledStatus and EraseOption are the only fields whose getters return the boxed
     * value, so callers can see null for a value that was never set.
     */
    @SerializedName("Closed")
    private Boolean closed;
    @SerializedName("Id")
    private long mId;
    @SerializedName("HandledStatus")
    private Integer handledStatus;
    @SerializedName("EraseOption")
    private Integer eraseOption;
    @SerializedName("LastModified")
    private Long mLastModified;
    @SerializedName("Read")
    private Boolean mIsRead;
    /**
     * Serialized as "TTL", whereas AlertUpdateRequest sends its TTL under "NewTTL".
     */
    @SerializedName("TTL")
    private Integer mNewTtl;
    @SerializedName("DisplayLayer")
    private Integer displayLayer;
    @SerializedName("Priority")
    private Integer priority;

    public Integer getEraseOption() {
        return eraseOption;
    }

    public void setEraseOption(Integer eraseOption) {
        this.eraseOption = eraseOption;
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public long getLastModified() {
        return mLastModified;
    }

    public void setLastModified(long lastModified) {
        mLastModified = lastModified;
    }

    public boolean isRead() {
        return mIsRead;
    }

    public void setRead(boolean read) {
        mIsRead = read;
    }

    public int getNewTtl() {
        return mNewTtl;
    }

    public void setNewTtl(int newTtl) {
        mNewTtl = newTtl;
    }

    public int getDisplayLayer() {
        return displayLayer;
    }

    public void setDisplayLayer(int displayLayer) {
        this.displayLayer = displayLayer;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public Boolean getClosed() {
        return closed;
    }

    public void setClosed(Boolean closed) {
        this.closed = closed;
    }

    public Integer getHandledStatus() {
        return handledStatus;
    }

    public void setHandledStatus(Integer handledStatus) {
        this.handledStatus = handledStatus;
    }
}
