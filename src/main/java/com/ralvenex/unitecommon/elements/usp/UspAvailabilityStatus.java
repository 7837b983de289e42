package com.ralvenex.unitecommon.elements.usp;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ralvenex.application.ParcelHelper;
import com.ralvenex.application.Trace;
import com.ralvenex.unitecommon.UniteFormatException;
import com.ralvenex.unitecommon.elements.UniteAddress;
import com.ralvenex.unitecommon.elements.UniteElement;
import com.ralvenex.unitecommon.elements.usd.UsdStatusCode;
import com.ralvenex.unitecommon.elements.usd.UsdStatusType;

/**
 * This class represents a USP availability status
 */
public class UspAvailabilityStatus implements UniteElement, ParcelHelper.ExtendedParcelable {

    /**
     * Upper bound for setDescription: a description must be 1 to 50 characters, so 51 characters
     * throws.
     */
    static final int DESCRIPTION_MAX_LENGTH = 50;
    /**
     * Upper bound for setVoiceId: every voice id, whatever its type, must be 1 to 255 characters.
     */
    static final int VOICE_ID_MAX_LENGTH = 255;

    private UniteAddress mUserAddress;
    private UsdStatusCode mStatusCode;
    private UniteAddress mStoragePos;
    private String mDescription;
    private String mInternalVoiceId;
    private String mExternalVoiceId;
    private String mMobileVoiceId;

    public UspAvailabilityStatus() {}

    /**
     * Validates the availability status
     * @throws UniteFormatException if the format is not valid
     */
    public void validate() throws UniteFormatException {
        // Only the user address and the status code are mandatory. The storage position,
        // description and voice ids may stay null.
        if (mUserAddress == null) {
            throw new UniteFormatException("The availability user address is required");
        }
        if (mStatusCode == null) {
            throw new UniteFormatException("The availability status code is required");
        }
    }

    /**
     * Returns the user address
     * @return The user address
     */
    public UniteAddress getUserAddress() {
        return mUserAddress;
    }

    /**
     * Sets the user address
     * @param userAddress The user address
     */
    public void setUserAddress(UniteAddress userAddress) {
        mUserAddress = userAddress;
    }

    /**
     * Sets the status code for this availability status
     * @param statusCode The availability status code to set
     * @throws UniteFormatException if the status code is not an availability code
     */
    public void setStatusCode(UsdStatusCode statusCode) throws UniteFormatException {
        // A null statusCode throws NullPointerException here, not UniteFormatException. The field
        // is assigned only after the check, so a rejected code leaves the previous value in place.
        if (!statusCode.isAvailability())
            throw new UniteFormatException("Invalid status code type (%s) - shall be Availability", UsdStatusType.toString(statusCode.getType()));
        mStatusCode = statusCode;
    }

    /**
     * Returns the status code for this availability status
     * @return The availability status code
     */
    public UsdStatusCode getStatusCode() {
        return mStatusCode;
    }

    /**
     * Returns TRUE if the availability status has a storage position address
     * @return TRUE if the availability status has a storage position address
     */
    public boolean hasStoragePos() {
        return (mStoragePos != null);
    }

    /**
     * Returns the storage position address if one exists
     * @return The storage position address
     */
    public UniteAddress getStoragePos() {
        return mStoragePos;
    }

    /**
     * Sets the storage position address for this availability status
     * @param storagePos The storage position address
     */
    public void setStoragePos(UniteAddress storagePos) {
        mStoragePos = storagePos;
    }

    /**
     * Returns TRUE if the availability status has a description
     * @return TRUE if the availability status has a description
     */
    public boolean hasDescription() {
        return (mDescription != null);
    }

    /**
     * Returns the description if one exists
     * @return The description
     */
    public String getDescription() {
        return mDescription;
    }

    /**
     * Sets the description for this availability status
     * @param description The description
     * @throws UniteFormatException if the description is not valid
     */
    public void setDescription(String description) throws UniteFormatException {
        // Null and empty are both rejected, so hasDescription() true means a 1 to 50 character
        // string.
        if (TextUtils.isEmpty(description) || description.length() > DESCRIPTION_MAX_LENGTH)
            throw new UniteFormatException("Invalid description text %s", description);
        mDescription = description;
    }

    /**
     * Sets a voiceId for this availability status
     * @param idType The type of voice id (1 = internal, 2 = external, 3 = mobile)
     * @param voiceId The voice id
     * @throws UniteFormatException if the voiceId is not valid
     */
    public void setVoiceId(int idType, String voiceId) throws UniteFormatException {
        // The length check runs before the type switch. A bad id throws even for an unknown type,
        // while a good id with an unknown type is only logged and stored nowhere.
        if (TextUtils.isEmpty(voiceId) || voiceId.length() > VOICE_ID_MAX_LENGTH)
            throw new UniteFormatException("Invalid voice id: %s", voiceId);
        // The type numbers 1, 2 and 3 must match the ones the parcel constructor passes for the
        // internal, external and mobile voice id bits.
        switch(idType) {
            case 1:
                mInternalVoiceId = voiceId;
                break;
            case 2:
                mExternalVoiceId = voiceId;
                break;
            case 3:
                mMobileVoiceId = voiceId;
                break;
            default:
                Trace.warning("Unknown voice id type %d", idType);
        }
    }

    /**
     * Returns TRUE if the availability status has an internal voiceId
     * @return TRUE if the availability status has an internal voiceId
     */
    public boolean hasInternalVoiceId() {
        return (mInternalVoiceId != null);
    }

    /**
     * Returns the internal voiceId if one exists
     * @return The internal voiceId
     */
    public String getInternalVoiceId() {
        return mInternalVoiceId;
    }

    /**
     * Returns TRUE if the availability status has an external voiceId
     * @return TRUE if the availability status has an external voiceId
     */
    public boolean hasExternalVoiceId() {
        return (mExternalVoiceId != null);
    }

    /**
     * Returns the external voiceId if one exists
     * @return The external voiceId
     */
    public String getExternalVoiceId() {
        return mExternalVoiceId;
    }

    /**
     * Returns TRUE if the availability status has a mobile voiceId
     * @return TRUE if the availability status has a mobile voiceId
     */
    public boolean hasMobileVoiceId() {
        return (mMobileVoiceId != null);
    }

    /**
     * Returns the mobile voiceId if one exists
     * @return The mobile voiceId
     */
    public String getMobileVoiceId() {
        return mMobileVoiceId;
    }

//============================= Parcelable implementation ==============================

    private static final int PARCEL_OPTIONAL_USER_ADDRESS_BIT = 0x01;
    /**
     * Each bit marks one optional field as present in the parcel. For example, address, status
     * code and description give 0x01 | 0x02 | 0x08 = 0x0B.
     */
    private static final int PARCEL_OPTIONAL_STATUS_CODE_BIT = 0x02;
    private static final int PARCEL_OPTIONAL_STORAGE_POS_BIT = 0x04;
    private static final int PARCEL_OPTIONAL_DESCRIPTION_BIT = 0x08;
    private static final int PARCEL_OPTIONAL_INTERNAL_VOICE_ID_BIT = 0x10;
    private static final int PARCEL_OPTIONAL_EXTERNAL_VOICE_ID_BIT = 0x20;
    private static final int PARCEL_OPTIONAL_MOBILE_VOICE_ID_BIT = 0x40;

    protected UspAvailabilityStatus(Parcel in, ParcelHelper parcelHelper) throws UniteFormatException {
        // The reads are bracketed by start and end calls on the helper. The end call sits in
        // finally so it still runs when a setter below throws.
        parcelHelper.startReadParcel(in);
        try {
            // The reads must follow the same order as the writes in writeToParcel, because values
            // carry no tags and only the flag bits say which ones follow.
            int parcelType = in.readInt();
            if ( (parcelType & PARCEL_OPTIONAL_USER_ADDRESS_BIT) != 0 )
                mUserAddress = UniteAddress.CREATOR.createFromParcel(in);
            if ( (parcelType & PARCEL_OPTIONAL_STATUS_CODE_BIT) != 0 )
                setStatusCode(UsdStatusCode.createAvailability(in.readInt()));
            if ( (parcelType & PARCEL_OPTIONAL_STORAGE_POS_BIT) != 0 )
                mStoragePos = UniteAddress.CREATOR.createFromParcel(in);
            if ( (parcelType & PARCEL_OPTIONAL_DESCRIPTION_BIT) != 0 )
                setDescription(in.readString());
            if ( (parcelType & PARCEL_OPTIONAL_INTERNAL_VOICE_ID_BIT) != 0 )
                setVoiceId(1, in.readString());
            if ( (parcelType & PARCEL_OPTIONAL_EXTERNAL_VOICE_ID_BIT) != 0 )
                setVoiceId(2, in.readString());
            if ( (parcelType & PARCEL_OPTIONAL_MOBILE_VOICE_ID_BIT) != 0 )
                setVoiceId(3, in.readString());
        }
        finally {
            parcelHelper.endReadParcel(in);
        }
    }

    public static final Parcelable.Creator<UspAvailabilityStatus> CREATOR = new Parcelable.Creator<UspAvailabilityStatus>() {
        @Override
        public UspAvailabilityStatus createFromParcel(Parcel in) {
            try {
                // Each top-level read gets a fresh helper, matching writeToParcel(Parcel, int).
                return new UspAvailabilityStatus(in, new ParcelHelper());
            }
            catch(UniteFormatException e) {
                // A format error yields null instead of an exception, so callers of
                // createFromParcel must handle null.
                return null;
            }
        }

        @Override
        public UspAvailabilityStatus[] newArray(int size) {
            return new UspAvailabilityStatus[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeToParcel(dest, flags, new ParcelHelper());
    }

    @Override
    public void writeToParcel(Parcel out, int flags, ParcelHelper parcelHelper) {
        parcelHelper.startWriteParcel(out);
        // The flags use the same presence tests as the conditional writes below, so the reader
        // knows exactly which values follow.
        int parcelType = (
                (mUserAddress != null? PARCEL_OPTIONAL_USER_ADDRESS_BIT : 0) |
                (mStatusCode != null? PARCEL_OPTIONAL_STATUS_CODE_BIT : 0) |
                (hasStoragePos()? PARCEL_OPTIONAL_STORAGE_POS_BIT : 0) |
                (hasDescription()? PARCEL_OPTIONAL_DESCRIPTION_BIT : 0) |
                (hasInternalVoiceId()? PARCEL_OPTIONAL_INTERNAL_VOICE_ID_BIT : 0) |
                (hasExternalVoiceId()? PARCEL_OPTIONAL_EXTERNAL_VOICE_ID_BIT : 0) |
                (hasMobileVoiceId()? PARCEL_OPTIONAL_MOBILE_VOICE_ID_BIT : 0) );
        out.writeInt(parcelType);
        if (mUserAddress != null)
            mUserAddress.writeToParcel(out, flags);
        // Only the int value is written. The reader rebuilds it with createAvailability.
        if (mStatusCode != null)
            out.writeInt(mStatusCode.getValue());
        if (hasStoragePos())
            mStoragePos.writeToParcel(out, flags);
        if (hasDescription())
            out.writeString(mDescription);
        if (hasInternalVoiceId())
            out.writeString(mInternalVoiceId);
        if (hasExternalVoiceId())
            out.writeString(mExternalVoiceId);
        if (hasMobileVoiceId())
            out.writeString(mMobileVoiceId);
        parcelHelper.endWriteParcel(out);
    }
}
