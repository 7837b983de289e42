/*
 * Holds a user's identity and display details: call id, first and last name, initials, numeric id
 * and profile picture address. It is written inside AxessDataForLoggedInUser's parcel, so
 * writeToParcel and the Parcel constructor must handle the six fields in the same order. CREATOR
 * rebuilds an instance from a Parcel through the Parcel constructor.
 */
package com.ralvenex.uniteidentityprovider.models;

import android.os.Parcel;
import android.os.Parcelable;

public class AxessUser implements Parcelable {

    private String mCallId;
    private String mFirstName;
    /**
     * Boxed, so null means unset; writeToParcel decides how null is stored.
     */
    private Integer mId;
    private String mInitials;
    private String mLastName;
    private String mProfilePictureUrl;

    public AxessUser() {
    }

    public AxessUser(String mCallId, String mFirstName, Integer mId, String mInitials, String mLastName, String mProfilePictureUrl) {
        this.mCallId = mCallId;
        this.mFirstName = mFirstName;
        this.mId = mId;
        this.mInitials = mInitials;
        this.mLastName = mLastName;
        this.mProfilePictureUrl = mProfilePictureUrl;
    }

    public String getmCallId() {
        return mCallId;
    }

    public void setmCallId(String mCallId) {
        this.mCallId = mCallId;
    }

    public String getmFirstName() {
        return mFirstName;
    }

    public void setmFirstName(String mFirstName) {
        this.mFirstName = mFirstName;
    }

    public Integer getmId() {
        return mId;
    }

    public void setmId(Integer mId) {
        this.mId = mId;
    }

    public String getmInitials() {
        return mInitials;
    }

    public void setmInitials(String mInitials) {
        this.mInitials = mInitials;
    }

    public String getmLastName() {
        return mLastName;
    }

    public void setmLastName(String mLastName) {
        this.mLastName = mLastName;
    }

    public String getmProfilePictureUrl() {
        return mProfilePictureUrl;
    }

    public void setmProfilePictureUrl(String mProfilePictureUrl) {
        this.mProfilePictureUrl = mProfilePictureUrl;
    }


    /** Parcelable **/

    public AxessUser(Parcel in) {
        // Order must match writeToParcel field for field; a shift makes every later string read
        // from the wrong slot.
        mCallId = in.readString();
        mFirstName = in.readString();
        // Always non-null after reading; an id that was null when written comes back as 0.
        mId = in.readInt();
        mInitials = in.readString();
        mLastName = in.readString();
        mProfilePictureUrl = in.readString();
    }

    /**
     * Found by readParcelable in AxessDataForLoggedInUser to rebuild the nested user.
     */
    public static final Parcelable.Creator<AxessUser> CREATOR = new Parcelable.Creator<AxessUser>() {
        @Override
        public AxessUser createFromParcel(Parcel in) {
            return new AxessUser(in);
        }

        @Override
        public AxessUser[] newArray(int size) {
            return new AxessUser[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors in the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mCallId);
        dest.writeString(mFirstName);
        // An unset id is written as 0, keeping the int the login app reads and writes.
        dest.writeInt(mId != null ? mId : 0);
        dest.writeString(mInitials);
        dest.writeString(mLastName);
        dest.writeString(mProfilePictureUrl);
    }
}
