package com.ralvenex.myco.dect.messaging;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.Objects;

/**
 * A structure describing various messaging status parameters.
 * <p>
 * There are parameters that change their values in a fluctuating manner depending
 * on the operating conditions and its environment. This class contains updated
 * values of such parameters.
 * </p>
 */
public class MessagingStatus implements Parcelable {
    /**
     * This is the only field, and it travels in the parcel as a single byte.
     */
    private final boolean mIsReady;

    /**
     * Construct a MessagingStatus object.
     * @param isReady True if the DECT service is ready to process messaging requests.
     */
    public MessagingStatus(boolean isReady) {
        mIsReady = isReady;
    }

    /**
     * Return the ready-status of the DECT service.
     * @return True if the DECT service is ready to process messaging requests.
     */
    public boolean isReady() {
        return mIsReady;
    }

    /**
     * Intent.getParcelableExtra uses this to rebuild status objects from broadcasts.
     */
    public static final Creator<MessagingStatus> CREATOR = new Creator<MessagingStatus>() {
            @Override
            public MessagingStatus createFromParcel(Parcel in) {
                return new MessagingStatus(in);
            }

            @Override
            public MessagingStatus[] newArray(int size) {
                return new MessagingStatus[size];
            }
    };

    protected MessagingStatus(Parcel in) {
        // Any non-zero byte reads as true, while the writer uses only 1 and 0. Read and write must
        // stay in step.
        mIsReady = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte)(mIsReady ? 1 : 0));
    }

    @NonNull
    @Override
    public String toString() {
        return "MessagingStatus{" +
                "IsReady=" + mIsReady +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because getClass() is compared, a subclass instance never equals a MessagingStatus, even
        // with the same flag.
        if (o == null || getClass() != o.getClass()) return false;
        MessagingStatus that = (MessagingStatus) o;
        return mIsReady == that.mIsReady;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mIsReady);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
