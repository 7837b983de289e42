/*
 * A response message holding a status code, a payload encoding, a hash, two sizes and a string
 * payload, where a zero status, encoding or size and a null hash or data mean "not set". Each
 * setter runs the matching static validator before storing, so a rejected value leaves the field
 * unchanged. The parcel form writes all six fields in a fixed order without presence flags; the
 * reading constructor reads them back in the same order and only then validates them, and the
 * creator returns null when any check fails.
 */
package com.ralvenex.unitecommon.elements.usp;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvenex.application.ParcelHelper;
import com.ralvenex.unitecommon.UniteFormatException;

/**
 * 
 * <DL>
 * <DT><B>Response:</B></DT>
 * 
 * <DD>The server sends this message in response to a UspDefinitionFileGetRequest. It carries a status and,
 * optionally, a part of the definition file together with its encoding, hash and sizes.</DD>
 * </DL>
 * 
 * @see UspDefinitionFileGetRequest
 * 
 */
public class UspDefinitionFileGetResponse extends UspMessage {

    public static final String MESSAGE_CLASS_NAME = "definitionFileGetResponse";
    
    /**
     * Valid codes are 0 (not set), 200 to 299 for success and 400 to 499 for failure; the named
     * constants are points within those ranges.
     */
    public static final class Status {
        
        public static final int NOT_SET = 0;
        public static final int OK_MORE_EXISTS = 200;
        public static final int OK_FINISHED = 201;
        public static final int REJECTED = 401;
        public static final int FILE_NOT_FOUND = 400;
        
        static final int MIN_SUCCESS_CODE = OK_MORE_EXISTS;
        static final int MAX_SUCCESS_CODE = 299;
        static final int MIN_FAILURE_CODE = FILE_NOT_FOUND;
        static final int MAX_FAILURE_CODE = 499;            
    
    }
    
    /**
     * Only 0 and BASE64GZ are accepted, because validateEncoding checks the range 0 to MAX_VALUE.
     */
    public static final class Encoding {
        
        public static final int NOT_SET = 0;
        public static final int BASE64GZ = 1; // gzip compress and then base64
        
        static final int MAX_VALUE = BASE64GZ;
        
    }

    /**
     * Maximum length of the base64 encoded payload.
     */
    public static final int MAX_DATA_LENGTH = 0x7FFF; 

    /**
     * A hash, when present, must be 1 to 100 characters long; null is accepted as "no hash".
     */
    private static final int MIN_HASH_LENGTH = 1;
    private static final int MAX_HASH_LENGTH = 100;
    /**
     * Both sizes are limited to 0 through 4294967295, the range of an unsigned 32-bit value,
     * although they are stored as long.
     */
    private static final long MAX_SIZE = 0xFFFFFFFFL;
    private static final long MAX_DECODED_SIZE = 0xFFFFFFFFL;
    
    private int mStatus;
    
    private int mEncoding;
    
    private String mHash;
    
    private long mSize;

    private long mDecodedSize;
      
    private String mData;
    
    /**
     * Creates a get definition response for the given request. Copies the UspId and log id from the request.
     * @param request The request that this response is replying to.
     */
    public UspDefinitionFileGetResponse(UspDefinitionFileGetRequest request) { 
        super();
        
        // A null request throws NullPointerException here, because getUspId is called on it.
        setUspId(request.getUspId());
        copyLogIdFrom(request);
        
    }

    private static void validateEncoding(int encoding) throws UniteFormatException {
        if (encoding < Encoding.NOT_SET || encoding > Encoding.MAX_VALUE) {
            throw new UniteFormatException(String.format("Invalid encoding %d", encoding));
        }
    }
    
    private static void validateHash(String hash) throws UniteFormatException {
        // A null hash passes, while an empty string fails: for example a length of 0 is below
        // MIN_HASH_LENGTH, and a length of 101 is above MAX_HASH_LENGTH.
        if (null != hash && (hash.length() < MIN_HASH_LENGTH || hash.length() > MAX_HASH_LENGTH)) {
            throw new UniteFormatException(String.format("Invalid hash %s", hash));
        }
    }
    
    private static void validateStatus(int status) throws UniteFormatException {
        // Tracing some values: 0 passes as not set, and 250 passes because it lies in 200 to 299.
        // 350 fails because it lies outside both 200 to 299 and 400 to 499.
        if (Status.NOT_SET != status &&
                ((status < Status.MIN_SUCCESS_CODE || status > Status.MAX_SUCCESS_CODE) &&
                 (status < Status.MIN_FAILURE_CODE || status > Status.MAX_FAILURE_CODE))) {
            throw new UniteFormatException(String.format("Invalid status %d", status));
        }
    }
    
    private static void validateData(String data) throws UniteFormatException {
        // Null data passes, and a string of 32768 characters or more is rejected.
        if (data != null && data.length() > MAX_DATA_LENGTH) {
            throw new UniteFormatException(String.format("Invalid data, length %d", data.length()));
        }
    }

    private static void validateSize(long size) throws UniteFormatException {
        // For example -1 and 4294967296 are both rejected, while 0 is accepted and reads back as
        // "no size" through hasSize.
        if (size < 0 || size > MAX_SIZE) {
            throw new UniteFormatException(String.format("Invalid size %d", size));
        }
    }

    private static void validateDecodedSize(long size) throws UniteFormatException {
        if (size < 0 || size > MAX_DECODED_SIZE) {
            throw new UniteFormatException(String.format("Invalid decoded-size %d", size));
        }
    }
    

    // BEGIN PARCELABLE
    
    protected UspDefinitionFileGetResponse(Parcel in, ParcelHelper helper) throws UniteFormatException {
        super(in, helper);
        
        helper.startReadParcel(in);
        
        try {
            // The read order must match the write order in writeToParcel exactly. All fields are
            // read before any check runs, and a failed check still reaches endReadParcel through
            // the finally block.
            mStatus = in.readInt();
            
            mEncoding = in.readInt();
            
            mHash = in.readString();
            
            mSize = in.readLong();
            
            mDecodedSize = in.readLong();
            
            mData = in.readString();
            
            validateEncoding(mEncoding);
            validateHash(mHash);
            validateStatus(mStatus);
            validateSize(mSize);
            validateDecodedSize(mDecodedSize);
            validateData(mData);
            
        } finally {
            
            helper.endReadParcel(in);
            
        }
        
    } // UspDefinitionFileGetResponse(Parcel, helper)
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        
        ParcelHelper parcelHelper = new ParcelHelper();
        writeToParcel (dest, flags, parcelHelper);
        
    } // writeToParcel(Parcel, int)

    @Override
    public void writeToParcel(Parcel dest, int flags, ParcelHelper parcelHelper) {

        super.writeToParcel (dest, flags, parcelHelper);

        parcelHelper.startWriteParcel(dest);

        // Values are written as stored, without checks or flags. The setters and the reading
        // constructor already validate them, and Parcel.writeString carries null strings, which
        // readString returns as null.
        dest.writeInt(mStatus);
        
        dest.writeInt(mEncoding);

        dest.writeString(mHash);
        
        dest.writeLong(mSize);
        
        dest.writeLong(mDecodedSize);
        
        dest.writeString(mData);
        
        parcelHelper.endWriteParcel(dest);
        
    } // writeToParcel(Parcel, int, ParcelHelper)

    public static final Parcelable.Creator<UspDefinitionFileGetResponse> USP_CREATOR = new Parcelable.Creator<UspDefinitionFileGetResponse>() {

        public UspDefinitionFileGetResponse createFromParcel(Parcel in) {
            UspDefinitionFileGetResponse obj = null;

            try {
                // A field that fails a validator during reading makes this return null.
                obj = new UspDefinitionFileGetResponse(in, new ParcelHelper());
            } catch (UniteFormatException eFmt) {
                // A malformed parcel yields null
            }

            return obj;
        }

        public UspDefinitionFileGetResponse[] newArray(int size) {
            return new UspDefinitionFileGetResponse[size];
        }
    };
    

    /*
     * (non-Javadoc)
     * @see com.ralvenex.unitecommon.elements.usp.UspMessage#getMessageClassName()
     */
    @Override
    public String getMessageClassName() {
        return MESSAGE_CLASS_NAME;
    }

    /**
     * This is false for NOT_SET and for every failure code, and true for the range 200 to 299, for
     * example 201.
     */
    public boolean isStatusSuccess() {
        return mStatus >= Status.MIN_SUCCESS_CODE && mStatus <= Status.MAX_SUCCESS_CODE;
    }
    
    public boolean hasStatus() {
        return Status.NOT_SET != mStatus;
    }
    
    public int getStatus() {
        return mStatus;
    }
    
    public void setStatus(int status) throws UniteFormatException {
        validateStatus(status);
        mStatus = status;
    }

    public boolean hasEncoding() {
        return Encoding.NOT_SET != mEncoding;
    }
    
    public int getEncoding() {
        return mEncoding;
    }
    
    public void setEncoding(int encoding) throws UniteFormatException {
        validateEncoding(encoding);
        mEncoding = encoding;
    }

    /**
     * A size that was explicitly set to 0 cannot be told apart from one that was never set.
     */
    public boolean hasSize() {
        return 0 != mSize;
    }
    
    public long getSize() {
        return mSize;
    }
    
    public void setSize(long size) throws UniteFormatException {
        validateSize(size);
        mSize = size;
    }

    /**
     * Zero likewise counts as "not set" for the decoded size.
     */
    public boolean hasDecodedSize() {
        return 0 != mDecodedSize;
    }
    
    public long getDecodedSize() {
        return mDecodedSize;
    }
    
    public void setDecodedSize(long decodedSize) throws UniteFormatException {
        validateDecodedSize(decodedSize);
        mDecodedSize = decodedSize;
    }

    /**
     * Data and hash are present only when non-null, so an empty string still counts as present.
     */
    public boolean hasData() {
        return null != mData;
    }
    
    public String getData() {
        return mData;
    }
    
    public void setData(String data) throws UniteFormatException {
        validateData(data);
        mData = data;
    }

    public boolean hasHash() {
        return null != mHash;
    }
    
    public String getHash() {
        return mHash;
    }
    
    public void setHash(String hash) throws UniteFormatException {
        validateHash(hash);
        mHash = hash;
    }

}
