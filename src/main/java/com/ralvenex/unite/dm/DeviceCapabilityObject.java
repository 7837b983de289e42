/*
 * Describes one device capability by name, URI, extra text and two flags, serialised to JSON
 * through Gson keys and passed between Android components as a Parcelable. writeToParcel and the
 * Parcel constructor must handle the fields in the same order, with each boolean stored as a
 * single byte. Equality and hashing look only at the name, so two objects with the same name but a
 * different URI or availability count as equal, for example as set members or map keys.
 */
package com.ralvenex.unite.dm;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class DeviceCapabilityObject implements Parcelable {
    @SerializedName("Name")
    private String mName;

    @SerializedName("Uri")
    private String mUri;

    @SerializedName("Extra")
    private String mExtra;

    @SerializedName("Silent")
    private boolean mSilent;

    @SerializedName("Available")
    private boolean mAvailable;

    public DeviceCapabilityObject(String name, String uri, String extra, boolean silent, boolean available) {
        mName = name;
        mUri = uri;
        mExtra = extra;
        mSilent = silent;
        mAvailable = available;
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public boolean isSilent() {
        return mSilent;
    }

    public void setSilent(boolean value) {
        this.mSilent = value;
    }

    public String getUri() {
        return mUri;
    }

    public void setUri(String mUri) {
        this.mUri = mUri;
    }

    public String getExtra() {
        return mExtra;
    }

    public void setExtra(String extra) {
        this.mExtra = extra;
    }

    public boolean getAvailable() {
        return mAvailable;
    }

    public void setAvailable(boolean available) {
        this.mAvailable = available;
    }

    /**
     * Reads fields in the exact order writeToParcel writes them: three strings, then mSilent and
     * mAvailable as bytes where any non-zero byte means true. Adding or reordering a field needs
     * the same change in both methods, or later values are read from the wrong position.
     */
    protected DeviceCapabilityObject(Parcel in) {
        mName = in.readString();
        mUri = in.readString();
        mExtra = in.readString();
        mSilent = in.readByte() != 0;
        mAvailable = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeString(mUri);
        dest.writeString(mExtra);
        dest.writeByte((byte) (mSilent ? 1 : 0));
        dest.writeByte((byte) (mAvailable ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DeviceCapabilityObject> CREATOR = new Creator<DeviceCapabilityObject>() {
        @Override
        public DeviceCapabilityObject createFromParcel(Parcel in) {
            return new DeviceCapabilityObject(in);
        }

        @Override
        public DeviceCapabilityObject[] newArray(int size) {
            return new DeviceCapabilityObject[size];
        }
    };

    /**
     * Compares names only; two null names are equal, and a null or non-DeviceCapabilityObject
     * argument gives false.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof DeviceCapabilityObject) {
            DeviceCapabilityObject objToBeEvaluated = (DeviceCapabilityObject) obj;
            return mName != null ? mName.equals(objToBeEvaluated.mName) :
                objToBeEvaluated.mName == null;
        }

        return false;
    }

    /**
     * Agrees with equals by hashing only the name, with 0 for a null name.
     */
    @Override
    public int hashCode() {
        if (mName != null) {
            return mName.hashCode();
        }

        return 0;
    }

    @Override
    public String toString() {
        return "DeviceCapabilityObject{" +
                "mName='" + mName + '\'' +
                ", mUri='" + mUri + '\'' +
                ", mExtra='" + mExtra + '\'' +
                ", mSilent=" + mSilent +
                ", mAvailable=" + mAvailable +
                '}';
    }
}
