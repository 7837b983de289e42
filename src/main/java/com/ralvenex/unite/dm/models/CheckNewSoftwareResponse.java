/*
 * Gson target for the reply to a software check, read-only through getters; a key missing from the
 * JSON leaves its field null or 0.
 */
package com.ralvenex.unite.dm.models;

import com.google.gson.annotations.SerializedName;

public class CheckNewSoftwareResponse {
    public static final int RUNNING_LATEST = 0;
    public static final int UPGRADE_REQUIRED = 2;

    @SerializedName("PackageName")
    private String mPackageName;

    /**
     * Compared against RUNNING_LATEST and UPGRADE_REQUIRED; when the JSON omits Upgrade it stays
     * 0, which reads as RUNNING_LATEST.
     */
    @SerializedName("Upgrade")
    private int mUpgrade;

    @SerializedName("Url")
    private String mUrl;

    /**
     * @see CheckNewSoftwareRequest#mPackageName
     */
    public String getPackageName() {
        return mPackageName;
    }

    /**
     * @see #RUNNING_LATEST
     * @see #UPGRADE_REQUIRED
     */
    public int getUpgrade() {
        return mUpgrade;
    }

    public String getUrl() {
        return mUrl;
    }
}
