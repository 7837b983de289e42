/*
 * Request that lists one alert folder for a user.
 */
package com.ralvenex.unite.am.models;

import com.google.gson.annotations.SerializedName;

/**
 * <BR/>
 * Models Alert Manager List alerts request.
 */
public class ListAlertRequest {
    /**
     * Values for Folder. An unset folder is 0, which selects LIST_INBOX. UserId is boxed, so
     * leaving it null drops the key under Gson's defaults.
     */
    public static final int LIST_INBOX = 0;
    public static final int LIST_SENT = 1;
    public static final int LIST_ARCHIVED = 2;

    @SerializedName("Folder")
    private int mFolder;
    @SerializedName("UserId")
    private Long mUserId;

    public int getFolder() {
        return mFolder;
    }

    public void setFolder(int folder) {
        this.mFolder = folder;
    }

    public void setUserId(Long userId) {
        this.mUserId = userId;
    }

    public Long getUserId() {
        return mUserId;
    }
}
