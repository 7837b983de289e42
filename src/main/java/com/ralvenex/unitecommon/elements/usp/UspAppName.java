package com.ralvenex.unitecommon.elements.usp;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvenex.application.ParcelHelper;
import com.ralvenex.unitecommon.UniteFormatException;
import com.ralvenex.unitecommon.elements.UniteElement;

/**
 * Information about the handset application.
 */
public class UspAppName implements ParcelHelper.ExtendedParcelable, UniteElement {

    /**
     * Make a UniteElement from a String.
     *
     * @param appName application name, 1 to 50 characters long
     * @throws UniteFormatException    if given string is not valid.
     */
    public UspAppName(String appName) throws UniteFormatException {
        // The brand stays UNKNOWN and the family and device type stay NOT_SET until their setters
        // are called.
        setContent(appName);
    }

    /**
     * Constructor for deserialization of the parcel.
     * @param in parcel to read from.
     * @param parcelHelper ParcelHelper should be used for read/write calls for optimized architecture datatype
     * @throws UniteFormatException if data in the parcel is not within specs.
     */
    protected UspAppName(Parcel in, ParcelHelper parcelHelper) throws UniteFormatException {
        // Parcel layout: content, brand id, a bit mask of optional fields, then family and device
        // type only if their bits are set, in that order.
        parcelHelper.startReadParcel(in);
        try {
            setContent(in.readString());
            setBrandId(in.readInt());
            int optionalFields = in.readInt();
            // Absent fields are not written at all, so reading one without its bit would consume
            // the next field's data.
            if ((optionalFields & OPTIONAL_FAMILY) != 0) {
                setFamily(in.readInt());
            }
            if ((optionalFields & OPTIONAL_DEVICE_TYPE) != 0) {
                setDeviceType(in.readInt());
            }
        } finally {
            parcelHelper.endReadParcel(in);
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        this.writeToParcel(out, flags, new ParcelHelper());
    }

    @Override
    public void writeToParcel(Parcel out, int flags, ParcelHelper parcelHelper) {
        parcelHelper.startWriteParcel(out);
        out.writeString(mContent);
        out.writeInt(mBrandId);
        // For example, family WLAN with no device type writes mask 1 followed by a single int 2.
        int optionalFields = 0;
        if (mFamily != Family.NOT_SET) {
            optionalFields |= OPTIONAL_FAMILY;
        }
        if (mDeviceType != DeviceType.NOT_SET) {
            optionalFields |= OPTIONAL_DEVICE_TYPE;
        }
        out.writeInt(optionalFields);
        // Must follow the mask and keep the reader's order: family before device type.
        if (mFamily != Family.NOT_SET) {
            out.writeInt(mFamily);
        }
        if (mDeviceType != DeviceType.NOT_SET) {
            out.writeInt(mDeviceType);
        }
        parcelHelper.endWriteParcel(out);
    }

    /**
     * Contained string.
     *
     * @return a string, never null
     */
    public String getContent() {
        return mContent;
    }

    /**
     * Brand identification.
     */
    public static final class BrandId {
        public static final int ASCOM = 0;
        public static final int AASTRA = 1;
        public static final int AVAYA = 2;
        public static final int MITEL = 3;
        public static final int SIEMENS = 4;
        public static final int X_BRAND = 5;
        public static final int UNKNOWN = 6;
    }

    /**
     * Get contained brand Id.
     *
     * @return a value from BrandId
     */
    public int getBrandId() {
        return mBrandId;
    }

    /**
     * Set a brand identifier for this UspAppName object.
     *
     * @param bId must be from {@link BrandId},
     * @throws UniteFormatException if bId is invalid.
     */
    public void setBrandId(int bId) throws UniteFormatException {
        // Accepts 0..6, which covers the BrandId constants including UNKNOWN. A new brand needs
        // BRAND_ID_MAX raised.
        if (bId < BRAND_ID_MIN || bId > BRAND_ID_MAX) {
            throw new UniteFormatException("Invalid value: %d.",  bId);
        }
        mBrandId = bId;
    }

    /**
     * Family of product.
     */
    public static final class Family {
        /** Not set, returned when the field is not set. */
        public static final int NOT_SET = 0;
        public static final int DECT = 1;
        public static final int WLAN = 2;
    }
    /**
     * Get contained family.
     *
     * @return a value from {@link Family} or <code>Family.NOT_SET</code>
     */
    public int getFamily() {
        return mFamily;
    }

    /**
     * Set Family
     *
     * @param family Must be from {@link Family}.
     * @throws UniteFormatException if invalid value given
     */
    public void setFamily(int family) throws UniteFormatException {
        // Accepts 1..2; NOT_SET is rejected, so a family cannot be unset through this setter.
        if (family < FAMILY_MIN || family > FAMILY_MAX) {
            throw new UniteFormatException("Invalid value: %d.", family);
        }
        mFamily = family;
    }

    /**
     * Indicates if family has been set.
     *
     * @return <code>true</code> if family was set, <code>false</code> if not
     */
    public boolean hasFamily() {
        return mFamily != Family.NOT_SET;
    }

    /**
     * Device type.
     */
    public static final class DeviceType {
        /** Not set, returned when the field is not set. */
        public static final int NOT_SET = 0;
        public static final int PP = 1;
        public static final int RC = 2;
        public static final int DC = 3;
    }
    /**
     * Contained device type.
     *
     * @return a value from {@link DeviceType} or <code>DeviceType.NOT_SET</code>
     */
    public int getDeviceType() {
        return mDeviceType;
    }

    /**
     * Set Device Type
     *
     * @param devType Must be a value from {@link DeviceType}.
     * @throws UniteFormatException if invalid value given
     */
    public void setDeviceType(int devType) throws UniteFormatException {
        // Accepts 1..3; NOT_SET is rejected, so a device type cannot be unset through this setter.
        if (devType < DEVICE_TYPE_MIN || devType > DEVICE_TYPE_MAX) {
            throw new UniteFormatException("Invalid value: %d.", devType);
        }
        mDeviceType = devType;
    }

    /**
     * Indicates if device type has been set.
     *
     * @return <code>true</code> if type was set, <code>false</code> if not
     */
    public boolean hasDeviceType() {
        return mDeviceType != DeviceType.NOT_SET;
    }

    /**
     * Both constructors call setContent first, so a constructed instance holds 1..50 characters
     * here.
     */
    private String mContent;
    /**
     * The default brand is UNKNOWN (6) rather than 0, because 0 is a real brand value.
     */
    private int mBrandId = BrandId.UNKNOWN;
    private int mFamily;
    private int mDeviceType;

    private static final int DEVICE_TYPE_MIN = 1;
    private static final int DEVICE_TYPE_MAX = 3;
    private static final int BRAND_ID_MIN = 0;
    private static final int BRAND_ID_MAX = 6;
    private static final int FAMILY_MIN = 1;
    private static final int FAMILY_MAX = 2;
    private static final int STRING_MIN_LENGTH = 1;
    private static final int STRING_MAX_LENGTH = 50;
    /**
     * Bit flags in the optional-field mask, so they must stay distinct powers of two.
     */
    private static final int OPTIONAL_FAMILY = 1;
    private static final int OPTIONAL_DEVICE_TYPE = 2;

    /**
     * Returns null when the parcel holds invalid content or an out-of-range brand, family or
     * device type.
     */
    public static final Parcelable.Creator<UspAppName> CREATOR = new Parcelable.Creator<UspAppName>() {
        public UspAppName createFromParcel(Parcel in) {
            UspAppName messageOut = null;
            try {
                messageOut = new UspAppName(in, new ParcelHelper());
            } catch (UniteFormatException e) {
                messageOut = null;
            }
            return messageOut;
        }

        public UspAppName[] newArray(int size) {
            return new UspAppName[size];
        }
    };

    private void setContent(String cont) throws UniteFormatException {
        // An empty name or one longer than 50 characters is rejected; for example, a 51-character
        // name throws.
        if ((cont.length() < STRING_MIN_LENGTH) || (cont.length() > STRING_MAX_LENGTH)) {
            throw new UniteFormatException("Invalid value: %s.", cont);
        }
        mContent = cont;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
