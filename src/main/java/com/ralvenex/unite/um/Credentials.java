/*
 * Holds a logged-in user's identity and session data. Gson maps JSON keys onto the fields, and the
 * object travels between Android components as a Parcelable. The public constructor rejects null
 * for every string except the call id. The Parcel constructor and writeToParcel must handle the
 * eight fields in one shared order. equals compares all eight fields, while hashCode uses only the
 * user id.
 */
package com.ralvenex.unite.um;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * Class definition for user credentials.
 */
public class Credentials implements Parcelable {
    private static final String LOG_TAG = "Credentials";

    /**
     * Gson reads and writes the JSON key named in each annotation, whatever the Java field below
     * it is called.
     */
    @SerializedName("UserName")
    private String mUserName;

    @SerializedName("DisplayName")
    private String mDisplayName;

    @SerializedName("SessionId")
    private String mSessionId;

    @SerializedName("Picture")
    private String mPicture;

    @SerializedName("UserId")
    private long mUserId;

    @SerializedName("ValidTo")
    private long mValidTo;

    @SerializedName("CallId")
    private String mCallId;

    @SerializedName("FirstName")
    private String mFirstName;

    /**
     * Leaves every string null and every long zero, so an instance built this way skips the null
     * checks of the public constructor.
     */
    private Credentials() {
    }

    /**
     * Standard constructor of the credentials data type.
     * <b>Note: </b>All values except callId must be non-null.
     *
     * @param userName  The user name.
     * @param userId    Internal user number.
     * @param sessionId The session id.
     */
    public Credentials(String userName, String displayName, String sessionId, String picture, long userId, long validTo, String callId, String firstName) {
        // Input parameter checking.
        if (userName == null
                || displayName == null
                || sessionId == null
                || picture == null
                || firstName == null) {
            // The call id is the only string left out of the check, so it alone may be null; the
            // two longs cannot be null.
            throw new IllegalArgumentException("Argument(s) may not be null!");
        }
        this.mUserName = userName;
        this.mDisplayName = displayName;
        this.mSessionId = sessionId;
        this.mPicture = picture;
        this.mUserId = userId;
        this.mValidTo = validTo;
        this.mCallId = callId;
        this.mFirstName = firstName;
    }

    /**
     * Reads in exactly the order writeToParcel writes: four strings, two longs, then two strings.
     * A change on one side must be mirrored on the other, or values land in the wrong fields.
     */
    private Credentials(Parcel in) {
        mUserName = in.readString();
        mDisplayName = in.readString();
        mSessionId = in.readString();
        mPicture = in.readString();
        mUserId = in.readLong();
        mValidTo = in.readLong();
        mCallId = in.readString();
        mFirstName = in.readString();
    }

    public String getUserName() {
        return mUserName;
    }

    public final String getDisplayName() {
        return mDisplayName;
    }

    public final String getSessionId() {
        return mSessionId;
    }

    public final String getPicture() {
        return mPicture;
    }

    public final long getUserId() {
        return mUserId;
    }

    public final long getValidTo() {
        return mValidTo;
    }

    public final String getCallId() {
        return mCallId;
    }

    public final String getFirstName() {
        return mFirstName;
    }


    /**
     * @param o The other instance.
     * @return true when all fields equal values.
     */
    @Override
    public boolean equals(Object o) {
        boolean response = false;
        Credentials other = null;
        if (o instanceof Credentials) {
            other = (Credentials) o;
            response = true;
        }
        // The instanceof test also covers a null o. Short-circuiting stops other from being
        // dereferenced when response is false. Objects.equals is used for the call id because it
        // may be null.
        return response
                && mUserName.equals(other.mUserName)
                && mDisplayName.equals(other.mDisplayName)
                && mSessionId.equals(other.mSessionId)
                && mPicture.equals(other.mPicture)
                && mUserId == other.mUserId
                && mValidTo == other.mValidTo
                && Objects.equals(mCallId, other.mCallId)
                && mFirstName.equals(other.mFirstName);
    }

    @Override
    public int hashCode() {

        // Hashing only the user id stays consistent with equals, since equal instances always
        // share a user id; instances that differ only in other fields simply collide.
        return Long.valueOf(mUserId).hashCode();
    }

    @Override
    public String toString() {
        return "Credentials{" +
                "mUserName='" + mUserName + '\'' +
                ", mDisplayName='" + mDisplayName + '\'' +
                ", mSessionId='" + mSessionId + '\'' +
                ", mPicture='" + mPicture + '\'' +
                ", mUserId=" + mUserId +
                ", mValidTo=" + mValidTo +
                ", mCallId='" + mCallId + '\'' +
                ", mFirstName='" + mFirstName + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mUserName);
        dest.writeString(mDisplayName);
        dest.writeString(mSessionId);
        dest.writeString(mPicture);
        dest.writeLong(mUserId);
        dest.writeLong(mValidTo);
        dest.writeString(mCallId);
        dest.writeString(mFirstName);
    }

    /**
     * Rebuilds instances through the private Parcel constructor, which reads fields in
     * writeToParcel's order.
     */
    public static final Creator<Credentials> CREATOR = new Creator<Credentials>() {
        @Override
        public Credentials createFromParcel(Parcel in) {
            return new Credentials(in);
        }

        @Override
        public Credentials[] newArray(int size) {
            return new Credentials[size];
        }
    };
}
