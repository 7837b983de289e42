/*
 * One entry of the alert list reply, pairing an alert id with its LastModified stamp.
 */
package com.ralvenex.unite.am.models;

import com.google.gson.annotations.SerializedName;

/**
 * <BR/>
 * Models for LIST ALERT server response object.
 * These classes represent the JSON response object sent from the server.
 */
public class AxessListAlertResponse {
    @SerializedName("Id")
    private Long mMessageId;

    @SerializedName("LastModified")
    private Long mLastModified;

    public AxessListAlertResponse() {
    }

    public AxessListAlertResponse(Long messageId, Long lastModified) {
        mMessageId = messageId;
        mLastModified = lastModified;
    }

    public Long getId() {
        return mMessageId;
    }

    public void setId(Long id) {
        mMessageId = id;
    }

    public long getLastModified() {
        return mLastModified;
    }

    public void setLastModified(long lastModified) {
        mLastModified = lastModified;
    }

    /**
     * Equality uses the id alone, so {Id 5, LastModified 100} equals {Id 5, LastModified 200}, and
     * hash-based collections keep one entry per id. Two entries with null ids count as equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj instanceof AxessListAlertResponse) {
            AxessListAlertResponse other = (AxessListAlertResponse) obj;
            return other.mMessageId == null ? this.mMessageId == null : other.mMessageId.equals(this.mMessageId);
        } else {
            return false;
        }
    }

    /**
     * Consistent with equals: derived only from the id, and 0 when the id is null.
     */
    @Override
    public int hashCode() {
        return mMessageId == null ? 0 : mMessageId.hashCode();
    }
}
