package com.ralvenex.myco.dect.messaging;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

/**
 * Used with
 * {@link MessagingManager#sendRequest(Request, RequestParameters, RequestCallback) sendRequest}
 * to specify the communication parameters.
 */
public class RequestParameters implements Parcelable {

    private static final String TAG = RequestParameters.class.getSimpleName();
    /**
     * Fifteen seconds. The no-argument constructor uses it.
     */
    public static final int DEFAULT_TTL_MS = 15 * 1000;

    private final int mTimeToLiveMs;

    /**
     * Extracts an instance of <code>RequestParameters</code> provided by
     * {@link MessagingManager#sendRequest(Request, RequestParameters, RequestCallback) sendRequest}
     * request from a Bundle.
     * 
     * @param b The Bundle to extract {@code RequestParameters} from.
     * @return The extracted instance or null in case of error.
     */
    public static RequestParameters create(Bundle b) {
        // Any failure, including a null bundle, gives null instead of an exception. A missing key
        // also gives null from getParcelable.
        try {
            return b.getParcelable("com.ralvenex.myco.dect.extra.RequestParameters");
        } catch (Exception e) {
            Log.e(TAG, "Can't extract RequestParameters", e); //$NON-NLS-1$
            return null;
        }
    }

    /**
     * Create RequestParameters for a
     * {@link MessagingManager#sendRequest(Request, RequestParameters, RequestCallback) request}
     * with default parameters, using a default
     * {@link RequestParameters#getTimeToLiveMs() communication TTL}.
     */
    public RequestParameters() {
        this(DEFAULT_TTL_MS);
    }

    /**
     * Create RequestParameters for a
     * {@link MessagingManager#sendRequest(Request, RequestParameters, RequestCallback) request}
     * with a given {@link RequestParameters#getTimeToLiveMs() communication TTL}.
     */
    public RequestParameters(int mTimeToLiveMs) {
        // The value is stored as given. Zero or negative values are not checked here.
        this.mTimeToLiveMs = mTimeToLiveMs;
    }

    /**
     * This method is for internal purpose (it's declared public as long as CREATOR is required).
     * 
     * @hide
     */
    @SuppressWarnings("javadoc")
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the TTL is written. The Parcel constructor must read fields in this same order.
        dest.writeInt(mTimeToLiveMs);
    }

    @SuppressWarnings("javadoc")
    @Override
    public int describeContents() {
        // Nothing here writes a file descriptor, so no content flags are reported.
        return 0;
    }

    @SuppressWarnings("javadoc")
    protected RequestParameters(Parcel in) {
        mTimeToLiveMs = in.readInt();
    }

    /**
     * Android looks up this field by name to unmarshal the class, so it must stay public static
     * and keep its name.
     */
    @SuppressWarnings("javadoc")
    public static final Parcelable.Creator<RequestParameters> CREATOR =
        new Parcelable.Creator<RequestParameters>() {
            @Override
            public RequestParameters createFromParcel(Parcel in) {
                return new RequestParameters(in);
            }

            @Override
            public RequestParameters[] newArray(int size) {
                return new RequestParameters[size];
            }
        };

    /**
     * Provide the <b>Time To Live</b> (<b>TTL</b>) for a communication involving
     * <code>RequestParameters</code>.<br>
     * If a response has not been received within TTL, the corresponding request callback will be
     * canceled.
     */
    public int getTimeToLiveMs() {
        return mTimeToLiveMs;
    }

    @Override
    public String toString() {
        return "RequestParameters{" +
            "mTimeToLiveMs=" + mTimeToLiveMs +
            '}';
    }
}
