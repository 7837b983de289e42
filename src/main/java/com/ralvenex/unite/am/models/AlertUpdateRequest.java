/*
 * Full alert update posted through Gson: the alert's String id, its LastModified stamp and who
 * changed it, the archived, delivered and read flags, a new TTL and a nested AxessUsp payload. The
 * flags and numbers are primitives, so they are always written, with false or 0 when unset. Only
 * the String fields and the AxessUsp object can be left null and be dropped under Gson's default
 * settings.
 */
package com.ralvenex.unite.am.models;

import com.ralvenex.unite.am.models.unite.AxessUsp;
import com.google.gson.annotations.SerializedName;

/**
 * <BR/>
 * Models Alert Manager Update request.
 */
public class AlertUpdateRequest {
    /**
     * Id is a String in this model, while the lite update request and the delete response carry
     * numeric ids.
     */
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
    /**
     * Key is "NewTTL" here, whereas AlertUpdateLiteRequest sends its TTL under "TTL".
     */
    @SerializedName("NewTTL")
    private int mNewTtl;
    @SerializedName("UniteUspMessage")
    private AxessUsp mUniteUspMessage;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public long getLastModified() {
        return mLastModified;
    }

    public void setLastModified(long lastModified) {
        mLastModified = lastModified;
    }

    public String getLastModifiedBy() {
        return mLastModifiedBy;
    }

    public void setLastModifiedBy(String lastModifiedBy) {
        mLastModifiedBy = lastModifiedBy;
    }

    public boolean isArchived() {
        return mIsArchived;
    }

    public void setArchived(boolean archived) {
        mIsArchived = archived;
    }

    public boolean isDelivered() {
        return mIsDelivered;
    }

    public void setDelivered(boolean delivered) {
        mIsDelivered = delivered;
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

    public AxessUsp getUniteUspMessage() {
        return mUniteUspMessage;
    }

    public void setUniteUspMessage(AxessUsp uniteUspMessage) {
        mUniteUspMessage = uniteUspMessage;
    }
}
