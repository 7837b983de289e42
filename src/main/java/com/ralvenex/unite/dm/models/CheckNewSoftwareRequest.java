/*
 * Gson request body for a software update check that carries the app's package name, device model,
 * OS version and app version, all fixed in the constructor, plus a platform tag that is always
 * "android".
 */
package com.ralvenex.unite.dm.models;

import com.google.gson.annotations.SerializedName;

public class CheckNewSoftwareRequest {
    /**
     * Initialized inline and final, so every request serializes Platform as "android", whatever
     * the constructor receives.
     */
    @SerializedName("Platform")
    private final String mPlatform = "android";

    @SerializedName("PackageName")
    private final String mPackageName;

    @SerializedName("Model")
    private final String mModel;

    @SerializedName("OsVersion")
    private final String mOsVersion;

    @SerializedName("AppVersion")
    private final String mAppVersion;

    public CheckNewSoftwareRequest(String packageName, String model, String osVersion, String appVersion) {
        this.mPackageName = packageName;
        this.mModel = model;
        this.mOsVersion = osVersion;
        this.mAppVersion = appVersion;
    }
}
