package com.ralvenex.myco.dect.messaging;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.Objects;

/**
 * Status information of a Push Notification receiver.
 */
public final class PushNotificationStatus implements Parcelable {
    /**
     * The parcel order is uniteAddress, then pun, which is the reverse of the public constructor's
     * arguments. Both parcel methods must keep this order.
     */
    private final String mUniteAddress;
    private final String mPun;

    /**
     * Create a new PushNotificationStatus instance with received status parameters.
     * @param pun Push Notification Unique ID.
     * @param uniteAddress Unite address value.
     */
    public PushNotificationStatus(@NonNull String pun, @NonNull String uniteAddress) {
        mUniteAddress = uniteAddress;
        mPun = pun;
    }

    /**
     * Create an unavailable PushNotificationStatus instance.
     */
    public PushNotificationStatus() {
        // Both fields null marks the feature unavailable, and isAvailable() checks only mPun.
        mUniteAddress = null;
        mPun = null;
    }

    protected PushNotificationStatus(Parcel in) {
        mUniteAddress = in.readString();
        mPun = in.readString();
    }

    /**
     * @return True if Push Notification feature is available.
     */
    public boolean isAvailable() {
        // A status with a PUN but no unite address still counts as available.
        return mPun != null;
    }

    /**
     * @return The unite-address value.
     */
    public String getUniteAddress() {
        return mUniteAddress;
    }

    /**
     * @return The Push Notification Unique ID value.
     */
    public String getPun() {
        return mPun;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mUniteAddress);
        dest.writeString(mPun);
    }

    public static final Creator<PushNotificationStatus> CREATOR = new Creator<PushNotificationStatus>() {
        @Override
        public PushNotificationStatus createFromParcel(Parcel in) {
            return new PushNotificationStatus(in);
        }

        @Override
        public PushNotificationStatus[] newArray(int size) {
            return new PushNotificationStatus[size];
        }
    };

    @NonNull
    @Override
    public String toString() {
        return "PushNotificationStatus{" +
                "isAvailable=" + isAvailable() +
                "mUniteAddress='" + mUniteAddress + '\'' +
                ", mPun='" + mPun + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PushNotificationStatus that = (PushNotificationStatus) o;
        // Two unavailable instances compare equal, since Objects.equals treats two nulls as equal.
        return Objects.equals(mUniteAddress, that.mUniteAddress) &&
                Objects.equals(mPun, that.mPun);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mUniteAddress, mPun);
    }
}
