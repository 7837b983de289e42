/*
 * Four availability states that can be sent through an Android Parcel. Each is written as its
 * constant name, not its ordinal, and read back by that name.
 */
package com.ralvenex.unite.um;

import android.os.Parcel;
import android.os.Parcelable;

public enum Availability implements Parcelable {
    ON_DUTY,
    DO_NOT_DISTURB,
    EMERGENCY_ONLY,
    OFF_DUTY;

    public static final Parcelable.Creator<Availability> CREATOR = new Parcelable.Creator<Availability>() {
        @Override
        public Availability createFromParcel(Parcel in) {
            // valueOf throws if the parcel holds a name that matches no constant, so the writer
            // and reader must use the same constant names.
            return Availability.valueOf(in.readString());
        }

        @Override
        public Availability[] newArray(int size) {
            return new Availability[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name());
    }
}
