package com.ralvenex.myco.dect.messaging;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.Objects;

/**
 * Information of a push notification.
 * <p>
 * Push notification data are delivered through the DECT service
 * to notify the corresponding applications.
 * </p>
 * <p>
 * This class contains information contained in the push notification data.
 * </p>
 */
public class PushNotification implements Parcelable {
    /**
     * The parcel layout is the appId int, then the applicationData string. writeToParcel and the
     * Parcel constructor must keep this order.
     */
    private final int mAppId;
    private final String mApplicationData;

    /**
     * Construct a PushNotification object with the received values.
     * @param appId Application Id which should be handled with the new parameters.
     * @param applicationData Additional data that should be sent to the application.
     */
    public PushNotification(int appId, @NonNull String applicationData) {
        mAppId = appId;
        mApplicationData = applicationData;
    }

    protected PushNotification(Parcel in) {
        mAppId = in.readInt();
        // This can yield null if null was written, despite @NonNull on the public constructor.
        mApplicationData = in.readString();
    }

    /**
     * @return The application ID which should be handled with the new parameters.
     */
    public int getAppId() {
        return mAppId;
    }

    /**
     * @return The additional data that should be sent to the application.
     */
    public String getApplicationData() {
        return mApplicationData;
    }

    @NonNull
    @Override
    public String toString() {
        return "PushNotification{" +
                "mAppId='" + mAppId + '\'' +
                ", mApplicationData='" + mApplicationData + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mAppId);
        dest.writeString(mApplicationData);
    }

    /**
     * getParcelableExtra relies on this in MessagingManager.extractPushNotification and
     * PublisherAgent.
     */
    public static final Creator<PushNotification> CREATOR = new Creator<PushNotification>() {
        @Override
        public PushNotification createFromParcel(Parcel in) {
            return new PushNotification(in);
        }

        @Override
        public PushNotification[] newArray(int size) {
            return new PushNotification[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PushNotification that = (PushNotification) o;
        // Both fields take part, so notifications with the same app ID but different data are not
        // equal.
        return Objects.equals(mAppId, that.mAppId) &&
                Objects.equals(mApplicationData, that.mApplicationData);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mAppId, mApplicationData);
    }
}
