/*
 * Models a license request message that carries a request type and an optional key, and validates
 * both whenever they are set. Instances are built directly or rebuilt from a Parcel through
 * USP_CREATOR. Both the read and write paths keep the same order: base message fields, then type,
 * then key, with our fields bracketed by the helper's start and end calls. At direct construction
 * a SET request must have a non-null key.
 */
package com.ralvenex.unitecommon.elements.usp;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvenex.application.ParcelHelper;
import com.ralvenex.unitecommon.UniteFormatException;

public class UspLicenseRequest extends UspMessage {

    public static final String MESSAGE_CLASS_NAME = "licenseRequest";

    private static final int MIN_KEY_LENGTH = 1;
    private static final int MAX_KEY_LENGTH = 100;

    /**
     * Defaults to SET, but every constructor overwrites it through setType before the value is
     * used.
     */
    private int mType = Type.SET;
    private String mKey;


    public UspLicenseRequest(int type, String key) throws UniteFormatException {

        // The type is validated and stored first so the SET check below compares an accepted
        // value; for example, type 1 with a null key throws, while type 3 with a null key passes.
        setType(type);
        //Require LicenseKey when requesting set license
        if (Type.SET == mType && key == null) {
            throw new UniteFormatException("License key must be set when request type is %d", mType);
        }
        setKey(key);
    }

    public UspLicenseRequest(int type) throws UniteFormatException {

        // Delegating with a null key means type SET (1) always throws here, and other valid types
        // produce a request with no key.
        this(type, null);
    }

    protected UspLicenseRequest(Parcel in, ParcelHelper helper) throws UniteFormatException {

        super(in, helper);

        // Our fields are read after the base class has consumed its own, and endReadParcel still
        // runs if a setter throws.
        helper.startReadParcel(in);
        try {
            setType(in.readInt());
            setKey(in.readString());
        } finally {
            helper.endReadParcel(in);
        }
    }

    @Override
    public String getMessageClassName() {
        return MESSAGE_CLASS_NAME;
    }

    /**
     * Accepts 0 through Type.MAX_VALUE (3) inclusive, so 4 or -1 throws.
     */
    private static void validateType(int type) throws UniteFormatException {

        if (type < 0 || type > Type.MAX_VALUE) {
            throw new UniteFormatException("Invalid request type %d", type);
        }
    }

    private static void validateKey(String key) throws UniteFormatException {

        // Null is allowed and means no key; a non-null key must be 1 to 100 characters long, so an
        // empty string throws.
        if (key != null && (key.length() < MIN_KEY_LENGTH || key.length() > MAX_KEY_LENGTH)) {
            throw new UniteFormatException("Invalid license key value %s", key);
        }
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) throws UniteFormatException {

        validateType(type);
        mType = type;
    }

    public boolean hasKey() {
        return mKey != null;
    }

    public String getKey() {
        return mKey;
    }

    public void setKey(String key) throws UniteFormatException {

        validateKey(key);
        mKey = key;
    }

    /**
     * Returns null instead of throwing when the parcelled type or key fails validation, because
     * the exception is swallowed.
     */
    public static final Parcelable.Creator<UspLicenseRequest> USP_CREATOR = new Parcelable.Creator<UspLicenseRequest>() {

        public UspLicenseRequest createFromParcel(Parcel in) {

            UspLicenseRequest result = null;

            try {
                result = new UspLicenseRequest(in, new ParcelHelper());
            } catch (UniteFormatException e) {}

            return result;
        }

        public UspLicenseRequest[] newArray(int size) {
            return new UspLicenseRequest[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        writeToParcel(out, flags, new ParcelHelper());
    }

    @Override
    public void writeToParcel(Parcel out, int flags, ParcelHelper helper) {

        // The write order must mirror the Parcel constructor: base fields, then type, then key.
        super.writeToParcel(out, flags, helper);
        helper.startWriteParcel(out);
        out.writeInt(mType);
        out.writeString(mKey);
        helper.endWriteParcel(out);
    }

    public static final class Type {

        public static final int NOT_SET = 0;
        public static final int SET = 1;
        public static final int RESET = 2;
        public static final int CHECK = 3;

        /**
         * Upper bound for validateType, so a new type code above CHECK is rejected unless this
         * bound moves with it.
         */
        static final int MAX_VALUE = CHECK;
    }
}
