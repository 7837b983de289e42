/*
 * Describes one feature entry by primary key, id, receiver and licensed flag, and can be passed
 * between components as a Parcelable. writeToParcel and the Parcel constructor keep the same
 * four-field order. CREATOR rebuilds instances through the Parcel constructor.
 */
package com.ralvenex.uniteidentityprovider.models;

import android.os.Parcel;
import android.os.Parcelable;

public class FeatureModel implements Parcelable {

    private String mFeaturePrimaryKey;
    private String mId;
    private String mReceiver;
    /**
     * Primitive, so it is false until set and never null.
     */
    private boolean mLicensed;

    public FeatureModel() {
    }

    public FeatureModel(String mFeaturePrimaryKey, String mId, String mReceiver, boolean mLicensed) {
        this.mFeaturePrimaryKey = mFeaturePrimaryKey;
        this.mId = mId;
        this.mReceiver = mReceiver;
        this.mLicensed = mLicensed;
    }

    public String getmFeaturePrimaryKey() {
        return mFeaturePrimaryKey;
    }

    public void setmFeaturePrimaryKey(String mFeaturePrimaryKey) {
        this.mFeaturePrimaryKey = mFeaturePrimaryKey;
    }

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public String getmReceiver() {
        return mReceiver;
    }

    public void setmReceiver(String mReceiver) {
        this.mReceiver = mReceiver;
    }

    public boolean ismLicensed() {
        return mLicensed;
    }

    public void setmLicensed(boolean mLicensed) {
        this.mLicensed = mLicensed;
    }

    /**
     * Parcelable
     **/

    public FeatureModel(Parcel in) {
        // Strings come back as written, nulls included, in the order writeToParcel uses.
        mFeaturePrimaryKey = in.readString();
        mId = in.readString();
        mReceiver = in.readString();
        // Any nonzero byte reads as true; writeToParcel only ever writes 1 or 0.
        mLicensed = in.readByte() != 0;
    }

    public static final Parcelable.Creator<FeatureModel> CREATOR = new Parcelable.Creator<FeatureModel>() {
        @Override
        public FeatureModel createFromParcel(Parcel in) {
            return new FeatureModel(in);
        }

        @Override
        public FeatureModel[] newArray(int size) {
            return new FeatureModel[size];
        }
    };

    @Override
    public int describeContents() {
        // Nothing special is marshalled, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mFeaturePrimaryKey);
        dest.writeString(mId);
        dest.writeString(mReceiver);
        // The boolean goes as a single byte, so true becomes 1 and false becomes 0.
        dest.writeByte((byte) (mLicensed ? 1 : 0));
    }
}
