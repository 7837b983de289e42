package com.ralvenex.myco.dect.messaging;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.Arrays;
import java.util.Objects;

/**
 * Response is an intrinsic part of the messaging API and is supposed to be passed only using the
 * facilities provided by <code>MessagingManager</code>.<br>
 * Every response instance comes in a response for a prior request using one of the
 * <code>sendRequest</code> methods. See
 * {@link MessagingManager#sendRequest(Request, RequestParameters, RequestCallback)} and also
 * {@link Request}.
 * 
 */
public class Response implements ParcelHelper.ExpandableParcelable, Parcelable {

    private static final String TAG = Response.class.getSimpleName();

    private final String mContentType;
    private final byte[] mContentData;
    private final int mStatusCode;

    /**
     * Create a response to be sent through the messaging API.
     * 
     * @param contentData The data associated with the response.
     * @param contentType Describe the data type (can be any arbitrary string value).
     * @param statusCode A value specific to the application and derived from it.
     */
    public Response(int statusCode, String contentType, byte[] contentData) {
        // The array is kept as given, not copied. getBinaryContentData returns that same array, so
        // changes made to it on either side show through.
        mStatusCode = statusCode;
        mContentType = contentType;
        mContentData = contentData;
    }

    /**
     * Reads the plain Parcelable form written by writeToParcel(Parcel, int): content as a string,
     * then type, then status code. The string is turned back into bytes with BYTES_CHARSET.
     */
    private Response(Parcel in) {
        String contentData = in.readString();
        mContentData = contentData == null ? null : contentData.getBytes(ParcelHelper.BYTES_CHARSET);
        mContentType = in.readString();
        mStatusCode = in.readInt();
    }

    /**
     * Supporting derived classes
     */
    public Response(Parcel in, ParcelHelper helper) {
        // Reads the raw byte form written by writeToParcel(Parcel, ParcelHelper). The order must
        // stay byte array, type, status.
        mContentData = in.createByteArray();
        mContentType = in.readString();
        mStatusCode = in.readInt();
    }

    /**
     * This method is for internal purpose (it's declared public as long as CREATOR is required).
     * 
     * @hide
     */
    @SuppressWarnings("javadoc")
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Here the content goes out as a string decoded with BYTES_CHARSET, unlike the raw byte
        // array written by the ParcelHelper variant.
        out.writeString(getContentData());
        out.writeString(mContentType);
        out.writeInt(mStatusCode);
    }

    /**
     * Supporting derived classes
     */
    @Override
    public void writeToParcel(Parcel out, ParcelHelper helper) {
        out.writeByteArray(mContentData);
        out.writeString(mContentType);
        out.writeInt(mStatusCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @SuppressWarnings("javadoc")
    public static final Parcelable.Creator<Response> CREATOR =
        new Parcelable.Creator<Response>() {
            @Override
            public Response createFromParcel(Parcel in) {
                return new Response(in);
            }

            @Override
            public Response[] newArray(int size) {
                return new Response[size];
            }
        };

    /**
     * @hide
     */
    @SuppressWarnings("javadoc")
    public void storeInBundle(Bundle b) {
        // Both forms are stored, so a reader that only knows the Parcelable key still works.
        // create prefers the byte form.
        b.putParcelable("com.ralvenex.myco.dect.extra.Response", this);
        b.putByteArray("com.ralvenex.myco.dect.extra.ResponseExt", ParcelHelper.toBytes(this));
    }

    /**
     * Extracts an instance of <code>Response</code> provided by
     * {@link MessagingManager#sendRequest(Request, RequestParameters, RequestCallback)} from a
     * Bundle.
     * 
     * @param b The Bundle to extract {@code Response} from.
     * @return An instance of <code>Response</code> or null in case of error.
     */
    public static Response create(Bundle b) {
        try {
            // Could receive a derived instance, see Response.storeInBundle()
            byte[] data = b.getByteArray("com.ralvenex.myco.dect.extra.ResponseExt");
            // Without the byte form, the plain Parcelable stored under the other key is used.
            if (data != null) {
                return ParcelHelper.create(Response.class, data);
            } else {
                return b.getParcelable("com.ralvenex.myco.dect.extra.Response");
            }
        } catch (Exception e) {
            // Any failure, including a null bundle, gives null. Requester turns that into
            // INTERNAL_ERROR.
            Log.e(TAG, "Can't extract Response", e); //$NON-NLS-1$
            return null;
        }
    }

    /**
     * The data associated with the response.
     */
    public String getContentData() {
        // Decodes again on every call. Null content stays null.
        return mContentData == null ?
                null :
                new String(mContentData, ParcelHelper.BYTES_CHARSET);
    }

    /**
     * The data associated with the response.
     */
    public byte[] getBinaryContentData() {
        return mContentData;
    }

    /**
     * Describe the data type (can be any arbitrary string value).
     */
    public String getContentType() {
        return mContentType;
    }

    /**
     * A value specific to the application and derived from it.
     */
    public int getStatusCode() {
        return mStatusCode;
    }

    @Override
    public String toString() {
        return "Response{" +
            "mContentData='" + getContentData() + '\'' +
            ", mContentType='" + mContentType + '\'' +
            ", mStatusCode=" + mStatusCode +
            '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass means a derived instance never equals a base Response with the same
        // fields.
        if (o == null || getClass() != o.getClass()) return false;
        Response response = (Response) o;
        return mStatusCode == response.mStatusCode &&
            Arrays.equals(mContentData, response.mContentData) &&
            Objects.equals(mContentType, response.mContentType);
    }

    @Override
    public int hashCode() {
        // Uses the same three fields that equals compares, so equal responses hash equally.
        return Objects.hash(mContentType, mStatusCode) * 31 + Arrays.hashCode(mContentData);
    }
}
