package com.ralvenex.myco.dect.messaging;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.Objects;

/**
 * Request structure to be sent to the DECT Service.
 * <p>
 * See the {@link Request.Builder} class to create a new Request object.
 * </p>
 */
public final class Request implements Parcelable, ParcelHelper.ExpandableParcelable {
    private static final String TAG = Request.class.getSimpleName();

    /**
     * The possible values of the HTTP-like request methods.
     */
    @IntDef({
            MethodName.POST,
            MethodName.GET,
            MethodName.PUT,
            MethodName.DELETE
            }
    )
    public @interface MethodName {
        // These are wire values exchanged with the DECT service, so renumbering changes what the
        // service receives. @IntDef is checked by lint only, and nothing rejects other ints at
        // runtime.
        int POST = 0;
        int GET = 1;
        int PUT = 2;
        int DELETE = 3;
    }

    /**
     * The possible values for the communication type.
     */
    @IntDef({
            CommunicationType.HTTPS,
            CommunicationType.HTTP
    })
    public @interface CommunicationType{
        // The Builder defaults to HTTPS.
        int HTTPS =0;
        int HTTP =1;
    }

    /**
     * The possible values for the message sending priorities.
     */
    @IntDef({
            Priority.HIGHEST,
            Priority.HIGH,
            Priority.NORMAL,
            Priority.LOW,
            Priority.LOWEST

    })
    public @interface Priority{
        // Priorities start at 1, not 0, and a lower number means a higher priority. NORMAL is the
        // Builder default.
        int HIGHEST =1;
        int HIGH =2;
        int NORMAL =3;
        int LOW =4;
        int LOWEST =5;
    }

    private final String mServerAddress;
    private final String mUri;
    private final int mCommunicationType;
    private final int mMethodName;
    private final String mSessionId;
    private final String mContentType;
    /**
     * Content is kept as bytes, and getContentData() decodes it as UTF-8 on each call.
     */
    private final byte[] mContentData;
    private final int mPriority;

    private Request(Builder builder) {
        mServerAddress = builder.mServerAddress;
        mUri = builder.mUri;
        mCommunicationType = builder.mCommunicationType;
        mMethodName = builder.mMethodName;
        mSessionId = builder.mSessionId;
        mContentType = builder.mContentType;
        // The Builder's array is shared with the Request, not copied.
        mContentData = builder.mContentData;
        mPriority = builder.mPriority;
    }
    
    /**
     * This reads the plain Parcelable format. Content travels as a UTF-8 string here, so bytes
     * that are not valid UTF-8 do not come through this path unchanged.
     */
    private Request(Parcel in) {
        mServerAddress = in.readString();
        mUri = in.readString();
        mCommunicationType = in.readInt();
        mMethodName = in.readInt();
        mSessionId = in.readString();
        mContentType = in.readString();
        final String contentData = in.readString();
        // Null content stays null. Anything else is re-encoded from the decoded string.
        mContentData = contentData != null ? contentData.getBytes(ParcelHelper.BYTES_CHARSET) : null;
        mPriority = in.readInt();
    }

    public static Request create(@NonNull Bundle bundle) {
        try {
            // The expandable bytes take precedence, and the Parcelable extra is read only when
            // they are absent.
            final byte[] dataExt = bundle.getByteArray(MessagingIntents.EXTRA_MESSAGING_REQUEST_EXT);
            if (dataExt != null) {
                return ParcelHelper.create(Request.class, dataExt);
            } else {
                return bundle.getParcelable(MessagingIntents.EXTRA_MESSAGING_REQUEST);
            }
        } catch (Exception e) {
            // A failure or a null bundle gives null, as does a bundle with neither extra.
            Log.e(TAG, "Can't extract Request", e);
            return null;
        }
    }

    /**
     * Construct a Request object from a received Parcel instance.
     * <p>
     * Usually it is not necessary to create a Request object directly.
     * It may be required when receiving a request intent by some background service etc.
     * </p>
     * @param src Source Parcel instance.
     * @param parcelHelper Parcel helper instance used for reading.
     */
    public Request(Parcel src, ParcelHelper parcelHelper) {
        // ParcelHelper.createExpandableParcelable reaches this by reflection, so it must stay
        // public with exactly this signature. It reads the expandable format, where content is a
        // raw byte array.
        mServerAddress = src.readString();
        mUri = src.readString();
        mCommunicationType = src.readInt();
        mMethodName = src.readInt();
        mSessionId = src.readString();
        mContentType = src.readString();
        mContentData = src.createByteArray();
        // Fields added later go after mPriority on both sides. A reader guards them with
        // parcelHelper.hasMoreData(), and an older reader skips them through the size header.
        mPriority = src.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match Request(Parcel) field for field.
        dest.writeString(mServerAddress);
        dest.writeString(mUri);
        dest.writeInt(mCommunicationType);
        dest.writeInt(mMethodName);
        dest.writeString(mSessionId);
        dest.writeString(mContentType);
        // Content goes out as a decoded string here, unlike the byte array in the expandable
        // writer.
        dest.writeString(getContentData());
        dest.writeInt(mPriority);
    }

    @Override
    public void writeToParcel(Parcel dest, ParcelHelper parcelHelper) {
        // The order must match Request(Parcel, ParcelHelper). ParcelHelper adds the version and
        // size header around it.
        dest.writeString(mServerAddress);
        dest.writeString(mUri);
        dest.writeInt(mCommunicationType);
        dest.writeInt(mMethodName);
        dest.writeString(mSessionId);
        dest.writeString(mContentType);
        dest.writeByteArray(mContentData);
        dest.writeInt(mPriority);
    }

    /**
     * 
     * @return The address where the request should be sent to.
     * This address is specific to each server.
     */
    public String getServerAddress() {
        return mServerAddress;
    }

    /**
     * @return The relative URI where the request should be sent to.
     */
    public String getUri() {
        return mUri;
    }

    /**
     * @return The communication type.
     */
    public int getCommunicationType() {
        return mCommunicationType;
    }

    /**
     * @return The method name to be used by the request.
     */
    public int getMethodName() {
        return mMethodName;
    }

    /**
     * @return The session id.
     */
    public String getSessionId() {
        return mSessionId;
    }

    /**
     * @return The content type.
     */
    public String getContentType() {
        return mContentType;
    }

    /**
     * @return The content data may be sent with some methods of the request.
     */
    public String getContentData() {
        return mContentData != null
                ? new String(mContentData, ParcelHelper.BYTES_CHARSET)
                : null;
    }

    /**
     * @return The binary content data may be sent with some methods of the request.
     */
    public byte[] getBinaryContentData(){
        // This returns the stored array itself, so changes to it affect this Request.
        return mContentData;
    }


    /**
     * @return The priority of the request.
     */
    public int getPriority() {
        return mPriority;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Request request = (Request) o;
        return mCommunicationType == request.mCommunicationType &&
                mMethodName == request.mMethodName &&
                mPriority == request.mPriority &&
                Objects.equals(mServerAddress, request.mServerAddress) &&
                Objects.equals(mUri, request.mUri) &&
                Objects.equals(mSessionId, request.mSessionId) &&
                Objects.equals(mContentType, request.mContentType) &&
                Arrays.equals(mContentData, request.mContentData);
    }

    @Override
    public int hashCode() {
        int result = Objects.hash(mServerAddress, mUri, mCommunicationType, mMethodName, mSessionId,
                mContentType, mPriority);
        // The array is hashed by content to match Arrays.equals in equals(). Objects.hash would
        // use the array's identity instead.
        result = 31 * result + Arrays.hashCode(mContentData);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Request> CREATOR = new Creator<Request>() {
        @Override
        public Request createFromParcel(Parcel in) {
            // This reads only the plain format. The expandable bytes are read through
            // Request.create instead.
            return new Request(in);
        }

        @Override
        public Request[] newArray(int size) {
            return new Request[size];
        }
    };

    /**
     * A class to properly build a request object.
     */
    public static class Builder {
        private final String mServerAddress;
        private final String mUri;
        /**
         * The defaults are HTTPS, POST and NORMAL, and the session ID, content type and content
         * stay null unless set.
         */
        private int mCommunicationType = CommunicationType.HTTPS;
        private int mMethodName = MethodName.POST;
        private String mSessionId;
        private String mContentType;
        private byte[] mContentData;
        private int mPriority = Priority.NORMAL;

        /**
         * Construct a new Builder instance with given mandatory values.
         * @param serverAddress Server address value.
         * @param uri Server URI value.
         */
        public Builder(@NonNull String serverAddress, @NonNull  String uri) {
            mServerAddress = serverAddress;
            mUri = uri;
        }

        /**
         * Set the communication type value to be used for the corresponding request.
         * @param communicationType Communication type value.
         * @return This Builder object to allow for chaining of calls to set methods.
         * See {@link CommunicationType} for possible values of this parameter.
         */
        public Builder setCommunicationType(@CommunicationType int communicationType) {
            mCommunicationType = communicationType;
            return this;
        }

        /**
         * Set the request method name.
         * @param methodName Method name value.
         * @return This Builder object to allow for chaining of calls to set methods.
         * See {@link MethodName} for possible values of this parameter.
         */
        public Builder setMethodName(@MethodName int methodName) {
            mMethodName = methodName;
            return this;
        }

        /**
         * Set the session ID.
         * @param sessionId Session ID value.
         * @return This Builder object to allow for chaining of calls to set methods.
         */
        public Builder setSessionId(@Nullable String sessionId) {
            mSessionId = sessionId;
            return this;
        }

        /**
         * Set the content type.
         * @param contentType Content type.
         * @return This Builder object to allow for chaining of calls to set methods.
         */
        public Builder setContentType(@Nullable String contentType) {
            mContentType = contentType;
            return this;
        }

        /**
         * Set the content data.
         * <p>
         *     Note: The conversion from a String representation of binary content data to a
         *     byte array and back is performed w/o Base64 de-/encoding. Therefore,
         *     this method isn't intended and shouldn't be used to store any binary content data.
         * </p>
         * @param contentData Content data represented in a String form.
         * @return This Builder object to allow for chaining of calls to set methods.
         */
        public Builder setContentData(@Nullable String contentData) {
            // Null clears content set earlier by either overload, and the last setter called wins.
            mContentData = contentData != null
                    ? contentData.getBytes(ParcelHelper.BYTES_CHARSET)
                    : null;
            return this;
        }

        /**
         * Set the content data specified in a byte-array form.
         * Using this method allows to implement and send an appropriate binary version
         * of some necessary encoding scheme (see {@link #setContentData(String)} disclaimer)
         * as a payload of the corresponding request.
         * @param contentData Content data represented in a byte-array form.
         * @return This Builder object to allow for chaining of calls to set methods.
         */
        public Builder setContentData(@Nullable byte[] contentData){
            // The array is stored as given, not copied, so later changes to it show in the built
            // Request.
            mContentData = contentData;
            return this;
        }

        /**
         * Set the priority value to be used for the corresponding request.
         * @param priority Priority value.
         * @return This Builder object to allow for chaining of calls to set methods.
         * See {@link Priority} for possible values of this parameter.
         */
        public Builder setPriority(@Priority int priority) {
            mPriority = priority;
            return this;
        }

        /**
         * Construct a new Request object instance using the passed values.
         * @return A newly created Request instance.
         */
        public Request build() {
            // Nothing is validated here, so null addresses and out-of-range ints pass through
            // unchanged.
            return new Request(this);
        }
    }
}
