/*
 * Gson request body for device registration, filled through setters with a device id, platform,
 * model, OS version and a list of device capabilities. The platform starts as "android" and the
 * capability list is never null.
 */
package com.ralvenex.unite.dm.models;

import com.ralvenex.unite.dm.DeviceCapabilityObject;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class RegisterRequest {
    @SerializedName("DeviceId")
    private String mDid;

    @SerializedName("Platform")
    private String mPlatform = "android";

    @SerializedName("Model")
    private String mModel;

    @SerializedName("OsVersion")
    private String mOsVersion;

    /**
     * Starts as an empty list, and setCapability never stores null, so serialization always emits
     * an array.
     */
    @SerializedName("Capability")
    private List<DeviceCapabilityObject> mCapability = new ArrayList<>();

    public String getDid() {
        return mDid;
    }

    public void setDid(String did) {
        mDid = did;
    }

    public String getPlatform() {
        return mPlatform;
    }

    public void setPlatform(String platform) {
        mPlatform = platform;
    }

    public String getModel() {
        return mModel;
    }

    public void setModel(String model) {
        mModel = model;
    }

    public String getOsVersion() {
        return mOsVersion;
    }

    public void setOsVersion(String os_version) {
        mOsVersion = os_version;
    }

    /**
     * Returns the held list itself, so changes made by the caller alter what gets serialized.
     */
    public List<DeviceCapabilityObject> getCapability() {
        return mCapability;
    }

    public void setCapability(List<DeviceCapabilityObject> capabilityList) {
        // The caller's list is stored by reference, not copied.
        if (null != capabilityList) {
            mCapability = capabilityList;
        } else {
            // Null empties the current list in place instead of storing null. If that list came
            // from an earlier setCapability call, the caller's own list is cleared too.
            mCapability.clear();
        }
    }

    @Override
    public String toString() {
        return "RegisterRequest{" +
                "mDid='" + mDid + '\'' +
                ", mPlatform='" + mPlatform + '\'' +
                ", mModel='" + mModel + '\'' +
                ", mOsVersion='" + mOsVersion + '\'' +
                ", mCapability=" + mCapability +
                '}';
    }
}
