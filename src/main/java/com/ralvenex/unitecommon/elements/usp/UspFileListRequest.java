/*
 * Models a request for a file list, with optional type and owner filters, and converts it to and
 * from an Android Parcel. Since both fields are optional, the layout after the base message data
 * is a flag int, then the type string and the owner string, each only when its bit is set. Setters
 * enforce length limits on every assignment, including when a parcel is read.
 */
package com.ralvenex.unitecommon.elements.usp;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvenex.application.ParcelHelper;
import com.ralvenex.unitecommon.UniteFormatException;

/**
 * UspFileListRequest
 * Request a list of files, optionally filtered by type and owner
 */
public class UspFileListRequest extends UspMessage {
    public static final String MESSAGE_CLASS_NAME = "fileListRequest";

    private static final int OPTIONAL_OWNER = 2;
    private static final int OPTIONAL_TYPE = 1;

    private String mOwner;
    private String mType;

    /**
     * Returns null when a parcelled type or owner fails its length check.
     */
    public static final Parcelable.Creator<UspFileListRequest> USP_CREATOR = new Parcelable.Creator<UspFileListRequest>() {
        @Override
        public UspFileListRequest createFromParcel(Parcel source) {
            UspFileListRequest request = null;
            try {
                request = new UspFileListRequest(source, new ParcelHelper());
            } catch (UniteFormatException e) { }

            return request;
        }

        @Override
        public UspFileListRequest[] newArray(int size) {
            return new UspFileListRequest[size];
        }

    };

    private static final int OWNER_MAX_LENGTH = 100;
    private static final int OWNER_MIN_LENGTH = 1;
    private static final int TYPE_MAX_LENGTH = 50;
    private static final int TYPE_MIN_LENGTH = 1;

    /**
     * Creates a request with no filters; call setType or setOwner to add them.
     */
    public UspFileListRequest() {}

    protected UspFileListRequest(Parcel source, ParcelHelper parcelHelper) throws UniteFormatException {
        super(source, parcelHelper);

        parcelHelper.startReadParcel(source);

        try {
            // Bit 1 is type and bit 2 is owner. With flags 3, both strings follow, type first.
            int flags = source.readInt();

            if ((flags & OPTIONAL_TYPE) != 0) {setType(source.readString());}
            if ((flags & OPTIONAL_OWNER) != 0) {setOwner(source.readString());}
        } finally {
            parcelHelper.endReadParcel(source);
        }
    }

    @Override
    public String getMessageClassName() {return MESSAGE_CLASS_NAME;}

    @Override
    public void writeToParcel(Parcel dest, int flags) {writeToParcel(dest, flags, new ParcelHelper());}

    @Override
    public void writeToParcel(Parcel dest, int flags, ParcelHelper parcelHelper) {super.writeToParcel(dest, flags, parcelHelper);

        parcelHelper.startWriteParcel(dest);

        // Type is flagged and written before owner, matching the read order in the parcel
        // constructor.
        int optionalElements = 0;

        if (mType != null) {optionalElements |= OPTIONAL_TYPE;}
        if (mOwner != null) {optionalElements |= OPTIONAL_OWNER;}

        dest.writeInt(optionalElements);

        if (mType != null) {dest.writeString(mType);}
        if (mOwner != null) {dest.writeString(mOwner);}

        parcelHelper.endWriteParcel(dest);
    }

    public boolean hasType() {return mType != null;}

    public String getType() {return mType;}

    /**
     * Expects a non-null type of 1 to 50 characters; otherwise the field is left unchanged.
     */
    public void setType(String type) throws UniteFormatException {

        if ((type.length() < TYPE_MIN_LENGTH) || (type.length() > TYPE_MAX_LENGTH))
            throw new UniteFormatException("Invalid type: %s.", type);

        mType = type;
    }

    public boolean hasOwner() {return mOwner != null;}

    public String getOwner() {return mOwner;}

    /**
     * Expects a non-null owner of 1 to 100 characters; otherwise the field is left unchanged.
     */
    public void setOwner(String owner) throws UniteFormatException {

        if ((owner.length() < OWNER_MIN_LENGTH) || (owner.length() > OWNER_MAX_LENGTH))
            throw new UniteFormatException("Invalid owner: %s.", owner);mOwner = owner;}
}
