/*
 * Holds call options: a connect option, a disconnect flag, disconnect response data and a mic mode
 * string. The connect option lives in mConnectType and can take one of three forms. A value from 1
 * to 4 means typed connect digits, -1 means a request for digits to use, and 0 means unset; the
 * setters throw UniteFormatException rather than mix typed digits with a request. updateFrom
 * merges another instance into this one. The object crosses a Parcel as a bitmask int followed
 * only by the values whose bits are set, and the Parcel constructor reads them back in the same
 * order.
 */
package com.ralvenex.unitecommon.elements.usp;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvenex.application.ParcelHelper;
import com.ralvenex.unitecommon.UniteFormatException;

public class UspImOptionCall implements ParcelHelper.ExtendedParcelable {
    /**
     * Holds 0 (unset), 1..4 (typed connect digits) or -1 (digits request); every "> 0" test in
     * this class means "typed digits present".
     */
    private int mConnectType;
    /**
     * Null means absent, while an empty string is a marker: with NOT_SET it means the connect call
     * was cleared, and with -1 it means the request was canceled.
     */
    private String mConnectDigits;
    private String mConnectPrefix;

    private boolean mDisconnect;
    private String mOnDisconnectResponseData;

    /**
     * Bits of the leading parcel int; each set bit means the matching value follows, except the
     * REQUEST_DIGITS_TO_USE and DISCONNECT bits, which carry no value.
     */
    private static final int PARCEL_OPTIONAL_CONNECT_TYPE_BIT = 0x01;
    private static final int PARCEL_OPTIONAL_REQUEST_DIGITS_TO_USE_BIT = 0x02;
    private static final int PARCEL_OPTIONAL_CONNECT_DIGITS_BIT = 0x04;
    private static final int PARCEL_OPTIONAL_CONNECT_PREFIX_BIT = 0x08;
    private static final int PARCEL_OPTIONAL_DISCONNECT_BIT = 0x10;
    private static final int PARCEL_OPTIONAL_ON_DISCONNECT_RESPONSE_DATA_BIT = 0x20;
    private static final int PARCEL_OPTIONAL_CONNECT_MIC_MODE = 0x40;
    private String micMode;

    UspImOptionCall() {

    }

    /**
     * REQUEST_DIGITS_TO_USE is negative so it falls outside MIN_VALUE..MAX_VALUE and fails every
     * "> 0" check.
     */
    public static final class ConnectType {
        public static final int NOT_SET = 0;
        static final int MIN_VALUE = 1;
        static final int REQUEST_DIGITS_TO_USE = -1;
        public static final int FIRST = 1;
        public static final int ONCE = 2;
        public static final int MORE = 3;
        public static final int LAST = 4;
        static final int MAX_VALUE = LAST;
        public static final int DEFAULT = FIRST;
    }

    /**
     * Only types 1..4 count; a digits request (-1) returns false even when it carries digits.
     */
    public boolean hasConnectDigits() {
        return (mConnectType > 0);
    }

    public String getConnectDigits() {
        return (mConnectType > 0) ? mConnectDigits : null;
    }

    public int getConnectType() {
        return (mConnectType > 0) ? mConnectType : ConnectType.NOT_SET;
    }

    /**
     * Rejects a pending digits request, null or empty digits, and types outside 1..4 (e.g. 5 or
     * 0); an existing typed option is simply overwritten.
     */
    public void setConnectDigits(int type, String prefix, String digits) throws UniteFormatException {

        if (ConnectType.REQUEST_DIGITS_TO_USE == mConnectType)
            throw new UniteFormatException("Can't combine CallConnDigits with CallConnDigitsReq");

        if(digits == null || digits.isEmpty())
            throw new UniteFormatException("Must specify digits for CallConnDigits");

        if (type < ConnectType.MIN_VALUE || type > ConnectType.MAX_VALUE)
            throw new UniteFormatException("Invalid CallConnDigits type id: %d", type);

        mConnectType = type;
        mConnectPrefix = prefix;
        mConnectDigits = digits;
    }

    /**
     * Also true for a canceled request (-1 with ""), because only the digits string is checked.
     */
    public boolean isConnectCallCleared() {
        return mConnectDigits != null && mConnectDigits.isEmpty();
    }

    /**
     * Uses "" rather than null so the cleared state is still written to the parcel, since the
     * digits bit depends only on non-null; updateFrom will not copy it from another instance
     * because the type is NOT_SET.
     */
    public void clearConnectCall() {
        mConnectType = ConnectType.NOT_SET;
        mConnectPrefix = null;
        mConnectDigits = "";
    }

    public boolean hasConnectPrefix() {
        return mConnectPrefix != null && !mConnectPrefix.isEmpty();
    }

    public String getConnectPrefix() {
        return (mConnectPrefix != null && !mConnectPrefix.isEmpty()) ? mConnectPrefix : null;
    }

    public boolean hasConnectDigitsRequest() {
        return ConnectType.REQUEST_DIGITS_TO_USE == mConnectType;
    }

    /**
     * Keeps any prefix and drops digits, so the request starts with no digits to use.
     */
    public void setConnectDigitsRequest() throws UniteFormatException {
        if (mConnectType > 0)
            throw new UniteFormatException("Can't combine CallConnDigitsReq with CallConnDigits (%s)", mConnectDigits);

        mConnectType = ConnectType.REQUEST_DIGITS_TO_USE;
        mConnectDigits = null;
    }

    public boolean hasConnectDigitsToUse() {
        return (ConnectType.REQUEST_DIGITS_TO_USE == mConnectType &&
                mConnectDigits != null && !mConnectDigits.isEmpty());
    }

    public String getConnectDigitsToUse() {
        return ConnectType.REQUEST_DIGITS_TO_USE == mConnectType ? mConnectDigits : null;
    }

    /**
     * An empty string is accepted even over typed digits and turns the option into a canceled
     * request; e.g. ONCE with "123" followed by a call with "" gives type -1 and digits "".
     */
    public void setConnectDigitsToUse(String prefix, String digits) throws UniteFormatException {

        if(digits == null) {
            throw new UniteFormatException("Digits required for digits to use");
        }
        if (mConnectType > 0 && !digits.isEmpty()) { /* We allow cancel overriding available digits, just not vice-versa */
            throw new UniteFormatException("Can't change digits to use for an option that has CallConnDigits");
        }

        mConnectType = ConnectType.REQUEST_DIGITS_TO_USE;
        mConnectPrefix = prefix;
        mConnectDigits = digits;
    }

    /**
     * Leaves mConnectType untouched, so a request stays a request with null digits.
     */
    public void clearConnectDigitsToUse() throws UniteFormatException {

        if (mConnectType > 0) {
            throw new UniteFormatException("Can't clear digits to use for CallConnDigits");
        }

        mConnectPrefix = null;
        mConnectDigits = null;
    }

    public String getMicMode() {
        return (micMode != null && !micMode.isEmpty()) ? micMode : null;
    }

    /**
     * Null unsets the mode; otherwise the length must be 1..255.
     */
    public void setMicMode(String micMode) throws UniteFormatException {
        if (micMode != null &&
            (micMode.isEmpty() || micMode.length() > 255)) {
            throw new UniteFormatException("Invalid data response length %d. Allowed range is [1-%d] characters",
                    (micMode != null) ? micMode.length() : 0, 255);
        }
        this.micMode = micMode;
    }


    /**
     * Set by setConnectDigitsToUse(prefix, "").
     */
    public boolean isConnectCanceled() {
        return ConnectType.REQUEST_DIGITS_TO_USE == mConnectType &&
                (mConnectDigits != null && mConnectDigits.isEmpty());
    }

    public boolean hasDisconnect() {
        return mDisconnect;
    }

    public void setDisconnect(boolean disconnect) {
        mDisconnect = disconnect;
    }

    public boolean hasOnDisconnectResponseData() {
        return mOnDisconnectResponseData != null && !mOnDisconnectResponseData.isEmpty();
    }

    public String getOnDisconnectResponseData() {

        return (mOnDisconnectResponseData != null && !mOnDisconnectResponseData.isEmpty()) ?
                mOnDisconnectResponseData : null;
    }

    /**
     * Null unsets the data; otherwise the length must be 1..255, and clearing goes through
     * clearOnDisconnectResponseData instead.
     */
    public void setOnDisconnectResponseData(String data) throws UniteFormatException {
        if (data != null &&
            (data.isEmpty() || data.length() > 255)) {
            throw new UniteFormatException("Invalid disconnect response data length %d. Allowed range is [1-%d] characters",
                                             data.length(),
                                             255);
        }
        mOnDisconnectResponseData = data;
    }

    /**
     * The "" marker makes the getter return null, yet the field stays non-null, so it is still
     * parceled and still copied by updateFrom.
     */
    public void clearOnDisconnectResponseData() {
        mOnDisconnectResponseData = "";
    }

    public boolean isOnDisconnectResponseDataCleared() {
        return mOnDisconnectResponseData != null && mOnDisconnectResponseData.isEmpty();
    }


    // merges 'other' into 'this':
    //    * a connect option in 'other' replaces the one in 'this', except that digits to use
    //        never replace CallConnDigits; an unset connect option in 'other' is ignored
    //    * flags are OR'd
    //    * all other set values take the value of the 'other'
    // returns false when 'other' is null or its connect option was ignored
    boolean updateFrom(UspImOptionCall other) {
        boolean result;

        if(other == null)
            return false;

        if (other.mConnectType == ConnectType.NOT_SET) {
            result = true;
        } else {
            // The connect option is copied unless other is a request carrying digits while this
            // holds typed digits. E.g. this ONCE "123" with other -1 "456" gives false and no
            // copy, but other -1 with "" or null is copied as a cancel.
            result = (ConnectType.REQUEST_DIGITS_TO_USE != other.mConnectType) ||
                    (mConnectType <= 0 || (other.mConnectDigits == null || other.mConnectDigits.isEmpty()));
            if(result) {
                mConnectType = other.mConnectType;
                mConnectDigits = other.mConnectDigits;
                mConnectPrefix = other.mConnectPrefix;
            }
        }

        // mDisconnect and mOnDisconnectResponseData are not options, but these two fields are optional
        // they should not be handled as options , and should not influence the 'result' this function returns.
        if (other.mDisconnect)
            mDisconnect = true;

        // Only non-null data overwrites, so a "" cleared marker spreads to this instance while
        // null leaves its value alone.
        if(other.mOnDisconnectResponseData != null) {
            mOnDisconnectResponseData = other.mOnDisconnectResponseData;
        }


        // Same rule as the response data: null in other keeps this instance's mode.
        if (other.micMode != null)
            micMode = other.micMode;

        return result;
    }

    /**
     * A digits request (-1) never counts as empty, even without digits, while empty strings count
     * as absent.
     */
    boolean isEmpty() {
        return (mConnectType == ConnectType.NOT_SET &&
                (mConnectDigits == null || mConnectDigits.isEmpty()) &&
                (mConnectPrefix == null || mConnectPrefix.isEmpty())) &&
                !mDisconnect &&
                (mOnDisconnectResponseData == null || mOnDisconnectResponseData.isEmpty()) &&
                (micMode == null || micMode.isEmpty());
    }

    /**
     * Reads the bitmask, then the type int, digits, prefix, response data and mic mode in the
     * order writeToParcel writes them; endReadParcel runs in finally even when reading throws.
     */
    protected UspImOptionCall(Parcel in, ParcelHelper helper) throws UniteFormatException {

        int optionalBits;

        helper.startReadParcel(in);
        try {
            optionalBits = in.readInt();

            if ((optionalBits & PARCEL_OPTIONAL_CONNECT_TYPE_BIT) != 0)
                mConnectType = in.readInt();

            // Checked after the type bit so a request always wins, though the writer never sets
            // both bits because -1 is not > 0.
            if ((optionalBits & PARCEL_OPTIONAL_REQUEST_DIGITS_TO_USE_BIT) != 0)
                mConnectType = ConnectType.REQUEST_DIGITS_TO_USE;

            if ((optionalBits & PARCEL_OPTIONAL_CONNECT_DIGITS_BIT) != 0)
                mConnectDigits = in.readString();

            if ((optionalBits & PARCEL_OPTIONAL_CONNECT_PREFIX_BIT) != 0)
                mConnectPrefix = in.readString();

            // The disconnect flag has no value of its own in the parcel, only this bit.
            mDisconnect = (optionalBits & PARCEL_OPTIONAL_DISCONNECT_BIT) != 0;

            if ((optionalBits & PARCEL_OPTIONAL_ON_DISCONNECT_RESPONSE_DATA_BIT) != 0)
                mOnDisconnectResponseData = in.readString();

            if ((optionalBits & PARCEL_OPTIONAL_CONNECT_MIC_MODE) != 0)
                micMode = in.readString();

        } finally {
            helper.endReadParcel(in);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Delegates with a fresh ParcelHelper for each call.
        writeToParcel(parcel, i, new ParcelHelper());
    }

    @Override
    public void writeToParcel(Parcel parcel, int i, ParcelHelper helper) {
        helper.startWriteParcel(parcel);

        // E.g. a request with digits "456" and disconnect set gives 0x02|0x04|0x10 = 0x16 and is
        // followed by the single string "456"; no type int is written because -1 is not > 0.
        int optionalBits = 0;

        if (mConnectType > 0)
            optionalBits |= PARCEL_OPTIONAL_CONNECT_TYPE_BIT;

        if (mConnectType == ConnectType.REQUEST_DIGITS_TO_USE)
            optionalBits |= PARCEL_OPTIONAL_REQUEST_DIGITS_TO_USE_BIT;

        if (mConnectDigits != null)
            optionalBits |= PARCEL_OPTIONAL_CONNECT_DIGITS_BIT;

        if (mConnectPrefix != null)
            optionalBits |= PARCEL_OPTIONAL_CONNECT_PREFIX_BIT;

        if (mDisconnect)
            optionalBits |= PARCEL_OPTIONAL_DISCONNECT_BIT;

        if (mOnDisconnectResponseData != null) {
            optionalBits |= PARCEL_OPTIONAL_ON_DISCONNECT_RESPONSE_DATA_BIT;
        }

        if (micMode != null)
            optionalBits |= PARCEL_OPTIONAL_CONNECT_MIC_MODE;

        parcel.writeInt(optionalBits);

        // The conditions repeat the bit tests above so the values appear exactly when their bits
        // are set, in the order the constructor expects.
        if (mConnectType > 0)
            parcel.writeInt(mConnectType);

        if (mConnectDigits != null)
            parcel.writeString(mConnectDigits);

        if (mConnectPrefix != null)
            parcel.writeString(mConnectPrefix);

        if (mOnDisconnectResponseData != null) {
            parcel.writeString(mOnDisconnectResponseData);
        }

        if (micMode != null) {
            parcel.writeString(micMode);
        }

        helper.endWriteParcel(parcel);
    }

    public static final Parcelable.Creator<UspImOptionCall> CREATOR
            = new Parcelable.Creator<UspImOptionCall>() {
        @Override
        public UspImOptionCall createFromParcel(Parcel in) {
            // Any UniteFormatException thrown by the constructor leaves this null, so callers must
            // be ready for a null result.
            UspImOptionCall instance = null;
            try {
                instance = new UspImOptionCall(in, new ParcelHelper());
            } catch (UniteFormatException e) {
                // malformed parcel yields null
            }
            return instance;
        }

        @Override
        public UspImOptionCall[] newArray(int i) {
            // Returns an array whose slots are all null.
            return new UspImOptionCall[i];
        }
    };
}
