package com.ralvenex.uniteidentityprovider.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of the axessParameters path: key, value and the value's type name. The login app also
 * sends these in the user_logIn broadcast, so they are Parcelable.
 */
public class Parameter implements Parcelable {

    private String mKey;
    private String mValue;
    private String mType;

    public Parameter(String key, String value, String type) {
        this.mKey = key;
        this.mValue = value;
        this.mType = type;
    }

    public String getKey() {
        return mKey;
    }

    public String getValue() {
        return mValue;
    }

    protected Parameter(Parcel in) {
        mKey = in.readString();
        mValue = in.readString();
        mType = in.readString();
    }

    public static final Creator<Parameter> CREATOR = new Creator<Parameter>() {
        @Override
        public Parameter createFromParcel(Parcel in) {
            return new Parameter(in);
        }

        @Override
        public Parameter[] newArray(int size) {
            return new Parameter[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mKey);
        dest.writeString(mValue);
        dest.writeString(mType);
    }
}
