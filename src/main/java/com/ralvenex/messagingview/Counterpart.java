/*
 * Parcelable holder for a conversation partner's phone number, name, phone type and number count,
 * plus an upper-cased copy of the name. The upper-cased name is derived and never written to the
 * parcel. The constructor and readFromParcel both compute it from the name with the default
 * locale.
 */
package com.ralvenex.messagingview;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

public class Counterpart implements Parcelable {

    private static final String EMPTY_NUMBER = "";

    private String mPhoneNumber = null;
    private String mName = null;
    private String mNameUpperCase = null;
    private String mPhoneType = null;
    private int mNbrPhoneNumbers = 0;

    public Counterpart() {
        this(EMPTY_NUMBER, null, null, 0);
    }

    public Counterpart(String phoneNumber) {
        this(phoneNumber, null, null, 0);
    }


    public Counterpart(String phoneNumber, String name, String type, int nbrPhoneNumbers) {
        // A null number is replaced by the empty constant, so objects built here never hold a null
        // number. The parcel path has no such replacement.
        this.mPhoneNumber = phoneNumber == null ? EMPTY_NUMBER : phoneNumber;
        mName = name;
        mPhoneType = type;
        mNbrPhoneNumbers = nbrPhoneNumbers;
        if (mName != null) {
            // The name is upper-cased with the device's default locale, so the result can differ
            // between locales. It stays null when the name is null.
            mNameUpperCase = mName.toUpperCase(Locale.getDefault());
        }
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public String getName() {
        return mName;
    }

    public String getNameUpperCase() {
        return mNameUpperCase;
    }

    public String getPhoneType() {
        return mPhoneType;
    }

    public int getNbrPhoneNumbers() {
        return mNbrPhoneNumbers;
    }

    protected Counterpart(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match readFromParcel exactly: number, name, type, then count.
        dest.writeString(mPhoneNumber);
        dest.writeString(mName);
        dest.writeString(mPhoneType);
        dest.writeInt(mNbrPhoneNumbers);
    }

    private void readFromParcel(Parcel in) {
        mPhoneNumber = in.readString();
        mName = in.readString();
        mPhoneType = in.readString();
        mNbrPhoneNumbers = in.readInt();
        // A null name leaves the upper-case copy null, matching the constructor.
        if (mName == null) {
            return;
        }
        mNameUpperCase = mName.toUpperCase(Locale.getDefault());
    }

    public static final Creator<Counterpart> CREATOR = new Creator<Counterpart>() {
        @Override
        public Counterpart createFromParcel(Parcel in) {
            return new Counterpart(in);
        }

        @Override
        public Counterpart[] newArray(int size) {
            return new Counterpart[size];
        }
    };
}
