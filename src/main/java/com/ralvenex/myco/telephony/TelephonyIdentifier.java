/*
 * Holds one telephony endpoint identifier, a type code plus a string, and lets it travel in
 * intents and result bundles as a Parcelable. The parcel constructor and writeToParcel must keep
 * the same field order, CREATOR rebuilds instances on the receiving side, and the create factory
 * returns null for any type code outside 1 to 8.
 */
package com.ralvenex.myco.telephony;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Class defining a telephony endpoint identifier
 */
public final class TelephonyIdentifier implements Parcelable {

    private static final String EXTRA_TELEPHONY_TYPE =
            "com.ralvenex.myco.telephony.TelephonyType";

    private static final String EXTRA_TELEPHONY_IDENTIFIER =
            "com.ralvenex.myco.telephony.TelephonyIdentifier";

    /**
     * Source retention means the annotation only guides compile-time checks of int arguments; at
     * runtime any int can still be passed, which is why create checks the value itself.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
        int SIP_ENDPOINT_ID = 1;
        int CELLULAR_NUMBER = 2;
        int CELLULAR_ICCID = 3;
        int DECT_IPEI = 4;
        int DECT_PUN = 5;
        int SERIAL_NUMBER = 6;
        int WIFI_MAC_ADDRESS = 7;
        int BLUETOOTH_MAC_ADDRESS = 8;
    }

    @Type
    private final int mTelephonyType;

    private final String mIdentifier;

    /**
     * Reads the int type first and then the string, matching writeToParcel; changing the order on
     * only one side would misread the parcel.
     */
    private TelephonyIdentifier(Parcel in) {
        mTelephonyType = in.readInt();
        mIdentifier = in.readString();
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        out.writeInt(mTelephonyType);
        out.writeString(mIdentifier);
    }

    /**
     * Android finds this field by the name CREATOR when unparceling, for example from the list in
     * a result bundle.
     */
    public static final Parcelable.Creator<TelephonyIdentifier> CREATOR =
            new Parcelable.Creator<TelephonyIdentifier>() {
                @Override
                public TelephonyIdentifier createFromParcel(final Parcel in) {
                    return new TelephonyIdentifier(in);
                }

                @Override
                public TelephonyIdentifier[] newArray(final int size) {
                    return new TelephonyIdentifier[size];
                }
            };

    /**
     * Does no type check, so create, its only caller, filters the type first.
     */
    private TelephonyIdentifier(@Type int telephonyTypeIn, String identifierIn) {
        mIdentifier = identifierIn;
        mTelephonyType = telephonyTypeIn;
    }

    // Returns null for an unknown telephony type
    static TelephonyIdentifier create(@Type final int telephonyTypeIn, final String identifierIn) {
        TelephonyIdentifier identifier;

        // Example: create(4, "x") yields a DECT_IPEI identifier, while create(0, "x") or create(9,
        // "x") reaches the default branch and returns null; the identifier string is stored as
        // given, even if null.
        switch(telephonyTypeIn) {
            case Type.SIP_ENDPOINT_ID:
            case Type.CELLULAR_NUMBER:
            case Type.CELLULAR_ICCID:
            case Type.DECT_IPEI:
            case Type.DECT_PUN:
            case Type.SERIAL_NUMBER:
            case Type.WIFI_MAC_ADDRESS:
            case Type.BLUETOOTH_MAC_ADDRESS:
                identifier = new TelephonyIdentifier(telephonyTypeIn, identifierIn);
                break;
            default:
                identifier = null;
                break;
        }

        return identifier;
    }

    /**
     * Gets the telephony type for the specific identifier
     *
     * @return  telephony type
     */
    @Type
    public int getTelephonyType() { return mTelephonyType; }

    /**
     * Gets the identifier for a specific telephony type
     *
     * @return identifier
     */
    public String getIdentifier() { return mIdentifier; }

    // Extends Parcelable, but doesn't require special handling based on file descriptor objects
    @Override
    public int describeContents() { return 0; }
}
