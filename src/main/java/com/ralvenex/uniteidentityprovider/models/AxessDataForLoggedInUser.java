/*
 * Carries the logged-in user's session data: session id, mSessionValidTo, remember-me setting,
 * user name, prefix, services setting and the nested AxessUser. Instances are built with setters
 * or the all-fields constructor, or rebuilt from a Parcel through CREATOR, which calls the Parcel
 * constructor. writeToParcel and the Parcel constructor must keep the same field order, because a
 * Parcel holds values by position, not by name.
 */
package com.ralvenex.uniteidentityprovider.models;

import android.os.Parcel;
import android.os.Parcelable;

public class AxessDataForLoggedInUser implements Parcelable {

    private String mExternalPrefix;
    private String mIsServicesEnabled;
    private Boolean mRememberMe;
    private String mSessionId;
    private Long mSessionValidTo;
    private AxessUser mUser;
    private String mUserName;
    /**
     * Left out of the parcel form: writeToParcel skips it and the Parcel constructor leaves it
     * null.
     */
    private Boolean mShowContentInNotification;

    public AxessDataForLoggedInUser() {
    }

    /**
     * Copies all eight values as given, nulls included, with no checks.
     */
    public AxessDataForLoggedInUser(String mExternalPrefix, String mIsServicesEnabled, Boolean mRememberMe, String mSessionId, Long mSessionValidTo, AxessUser mUser, String mUserName, Boolean mShowContentInNotification) {
        this.mExternalPrefix = mExternalPrefix;
        this.mIsServicesEnabled = mIsServicesEnabled;
        this.mRememberMe = mRememberMe;
        this.mSessionId = mSessionId;
        this.mSessionValidTo = mSessionValidTo;
        this.mUser = mUser;
        this.mUserName = mUserName;
        this.mShowContentInNotification = mShowContentInNotification;
    }

    public String getmExternalPrefix() {
        return mExternalPrefix;
    }

    public void setmExternalPrefix(String mExternalPrefix) {
        this.mExternalPrefix = mExternalPrefix;
    }

    public String getmIsServicesEnabled() {
        return mIsServicesEnabled;
    }

    public void setmIsServicesEnabled(String mIsServicesEnabled) {
        this.mIsServicesEnabled = mIsServicesEnabled;
    }

    public Boolean getmRememberMe() {
        return mRememberMe;
    }

    public void setmRememberMe(Boolean mRememberMe) {
        this.mRememberMe = mRememberMe;
    }

    public String getmSessionId() {
        return mSessionId;
    }

    public void setmSessionId(String mSessionId) {
        this.mSessionId = mSessionId;
    }

    public Long getmSessionValidTo() {
        return mSessionValidTo;
    }

    public void setmSessionValidTo(Long mSessionValidTo) {
        this.mSessionValidTo = mSessionValidTo;
    }

    public AxessUser getmUser() {
        return mUser;
    }

    public void setmUser(AxessUser mUser) {
        this.mUser = mUser;
    }

    public String getmUserName() {
        return mUserName;
    }

    public void setmUserName(String mUserName) {
        this.mUserName = mUserName;
    }

    public Boolean getShowContentInNotification() {
        return mShowContentInNotification;
    }

    public void setShowContentInNotification(Boolean mShowContentInNotification) {
        this.mShowContentInNotification = mShowContentInNotification;
    }


    /** Parcelable **/

    public AxessDataForLoggedInUser(Parcel in) {
        // Reads in the order writeToParcel writes: prefix, services setting, remember-me byte,
        // session id, validity long, user, user name.
        mExternalPrefix = in.readString();
        mIsServicesEnabled = in.readString();
        // Always yields a non-null Boolean; a field that was null when written comes back as
        // false.
        mRememberMe = in.readByte() != 0;
        mSessionId = in.readString();
        // A null mSessionValidTo is written as 0 and reads back as 0L, not null, so the two cannot
        // be told apart after a round trip.
        mSessionValidTo = in.readLong();
        // Uses AxessUser's class loader so its CREATOR can be found; a null user written by
        // writeParcelable reads back as null.
        mUser = in.readParcelable(AxessUser.class.getClassLoader());
        mUserName = in.readString();
    }

    /**
     * Required by the Parcelable contract; the platform uses it to rebuild single instances and
     * arrays.
     */
    public static final Creator<AxessDataForLoggedInUser> CREATOR = new Creator<AxessDataForLoggedInUser>() {
        @Override
        public AxessDataForLoggedInUser createFromParcel(Parcel in) {
            return new AxessDataForLoggedInUser(in);
        }

        @Override
        public AxessDataForLoggedInUser[] newArray(int size) {
            return new AxessDataForLoggedInUser[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are carried, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mExternalPrefix);
        dest.writeString(mIsServicesEnabled);
        // Written as 1 or 0 to match the nonzero check in the Parcel constructor. Unset fields
        // are written as false and 0, keeping the layout the login app reads and writes.
        dest.writeByte((byte) (mRememberMe != null && mRememberMe ? 1 :0));
        dest.writeString(mSessionId);
        dest.writeLong(mSessionValidTo != null ? mSessionValidTo : 0L);
        // The nested AxessUser writes its own fields through its writeToParcel; flags are passed
        // on unchanged.
        dest.writeParcelable(mUser, flags);
        dest.writeString(mUserName);
    }
}
