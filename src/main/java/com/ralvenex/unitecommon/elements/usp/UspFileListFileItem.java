/*
 * Describes one entry of a file list: a required name and owner, plus optional presented name,
 * version, type, size, access and state. Each field is checked by its setter. The entry is
 * parcelled on its own rather than as a USP message, so the layout has no base message data.
 * writeToParcel writes name, owner, a bitmask of the optional fields present, then those values in
 * bit order. The parcel constructor reads the same sequence back through the setters.
 */
package com.ralvenex.unitecommon.elements.usp;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvenex.application.ParcelHelper;
import com.ralvenex.unitecommon.UniteFormatException;
import com.ralvenex.unitecommon.elements.UniteElement;

/**
 * UspFileListFileItem
 * An item in the file list
 */
public class UspFileListFileItem implements ParcelHelper.ExtendedParcelable, UniteElement {
    /**
     * Access value that getAccess reports when none is stored; it equals Access.WRITE_DELETE.
     */
    private static final int ACCESS_DEFAULT = 1;
    private static final int NAME_MAX_LENGTH = 200;
    private static final int NAME_MIN_LENGTH = 1;
    /**
     * Presence bits for the optional fields. Ordered by value 1, 2, 4, 8, 16, 32, they give the
     * order in which values follow the bitmask.
     */
    private static final int OPTIONAL_ACCESS = 16;
    private static final int OPTIONAL_PRESENTED_NAME = 1;
    private static final int OPTIONAL_SIZE = 8;
    private static final int OPTIONAL_STATE = 32;
    private static final int OPTIONAL_TYPE = 4;
    private static final int OPTIONAL_VERSION = 2;
    private static final int OWNER_MAX_LENGTH = 100;
    private static final int OWNER_MIN_LENGTH = 1;
    private static final int PRESENTED_NAME_MAX_LENGTH = 200;
    private static final int PRESENTED_NAME_MIN_LENGTH = 1;
    private static final long SIZE_MAX = 4294967295L;
    private static final long SIZE_MIN = 1L;
    private static final int TYPE_MAX_LENGTH = 50;
    private static final int TYPE_MIN_LENGTH = 1;
    private static final int VERSION_MAX_LENGTH = 50;
    private static final int VERSION_MIN_LENGTH = 1;

    private int mAccess;
    private String mName;
    private String mOwner;
    private String mPresentedName;
    private int mState;
    private long mSize;
    private String mType;
    private String mVersion;

    /**
     * Standard Android CREATOR field; returns null when any value read from the parcel fails its
     * check.
     */
    public static final Parcelable.Creator<UspFileListFileItem> CREATOR = new Parcelable.Creator<UspFileListFileItem>() {
        @Override
        public UspFileListFileItem createFromParcel(Parcel source) {
            UspFileListFileItem item = null;

            try {
                item = new UspFileListFileItem(source, new ParcelHelper());
            } catch (UniteFormatException e) { }

            return item;
        }

        @Override
        public UspFileListFileItem[] newArray(int size) {
            return new UspFileListFileItem[size];
        }
    };

    /**
     * NOT_SET (0) is outside isInRange, so it marks access as absent and setAccess cannot store
     * it.
     */
    public static final class Access {
        public static final int WRITE_DELETE = 1;
        public static final int WRITE_ONLY = 2;
        private static final int MAX = 2;
        private static final int MIN = 1;
        public static final int NOT_SET = 0;

        private static boolean isInRange(int value) {
            return (Access.MIN <= value) && (value <= Access.MAX);
        }
    }

    /**
     * Name must be a non-null string of 1 to 200 characters and owner a non-null string of 1 to
     * 100 characters.
     */
    public UspFileListFileItem(String name, String owner) throws UniteFormatException {
        setName(name);
        setOwner(owner);
    }

    /**
     * Mirrors writeToParcel: name and owner first, then the flag int, then each optional value
     * whose bit is set, in increasing bit order. For example, flags 10 (2 | 8) mean a version
     * string followed by a size long.
     */
    protected UspFileListFileItem(Parcel source, ParcelHelper parcelHelper) throws UniteFormatException {
        parcelHelper.startReadParcel(source);

        try {
            setName(source.readString());
            setOwner(source.readString());

            int flags = source.readInt();

            if ((flags & OPTIONAL_PRESENTED_NAME) != 0) {setPresentedName(source.readString());}
            if ((flags & OPTIONAL_VERSION) != 0) {setVersion(source.readString());}
            if ((flags & OPTIONAL_TYPE) != 0) {setType(source.readString());}
            if ((flags & OPTIONAL_SIZE) != 0) {setSize(source.readLong());}
            if ((flags & OPTIONAL_ACCESS) != 0) {setAccess(source.readInt());}
            if ((flags & OPTIONAL_STATE) != 0) {setState(source.readInt());}

        } finally {
            // Closes the read bracket even when a setter throws partway through.
            parcelHelper.endReadParcel(source);
    }
    }

    @Override
    public int describeContents() {return 0;}

    @Override
    public void writeToParcel(Parcel dest, int flags) {writeToParcel(dest, flags, new ParcelHelper());}

    @Override
    public void writeToParcel(Parcel dest, int flags, ParcelHelper parcelHelper) {parcelHelper.startWriteParcel(dest);
        // Name and owner are written with no presence bit, matching the reader, which always
        // expects them.
        dest.writeString(mName);dest.writeString(mOwner);int optionalElements = 0;

        if (mPresentedName != null) {optionalElements |= OPTIONAL_PRESENTED_NAME;}
        if (mVersion != null) {optionalElements |= OPTIONAL_VERSION;}
        if (mType != null) {optionalElements |= OPTIONAL_TYPE;}
        if (mSize != 0) {optionalElements |= OPTIONAL_SIZE;}
        if (mAccess != 0) {optionalElements |= OPTIONAL_ACCESS;}
        // Zero is the absent marker for size, access and state, since none of their setters accept
        // 0.
        if (mState != 0) {optionalElements |= OPTIONAL_STATE;}dest.writeInt(optionalElements);if (mPresentedName != null) {dest.writeString(mPresentedName);}
        if (mVersion != null) {dest.writeString(mVersion);}
        if (mType != null) {dest.writeString(mType);}
        if (mSize != 0) {dest.writeLong(mSize);}
        if (mAccess != 0) {dest.writeInt(mAccess);}
        // Each optional field pairs its getter with a has method that tests its absent marker:
        // null for strings, 0 for size, access and state. Setters check length or range and throw
        // UniteFormatException, leaving the field unchanged on failure.
        if (mState != 0) {dest.writeInt(mState);}parcelHelper.endWriteParcel(dest);}public String getName() {return mName;
    }public void setName(String name) throws UniteFormatException {if ((name.length() < NAME_MIN_LENGTH) || (name.length() > NAME_MAX_LENGTH))
        throw new UniteFormatException("Invalid name: %s.", name);mName = name;}public boolean hasOwner() {return mOwner != null;
    }public String getOwner() {return mOwner;
    }public void setOwner(String owner) throws UniteFormatException {if ((owner.length() < OWNER_MIN_LENGTH) || (owner.length() > OWNER_MAX_LENGTH))
        throw new UniteFormatException("Invalid owner: %s.", owner);mOwner = owner;}public boolean hasState() {return mState != 0;
    }public int getState() {return mState;
    }public void setState(int state) throws UniteFormatException {if ((state < State.MIN) || (state > State.MAX))
        throw new UniteFormatException("Invalid state: %d.", state);mState = state;}public boolean hasAccess() {return mAccess != Access.NOT_SET;
    }public int getAccess() {return (mAccess != Access.NOT_SET) ? mAccess : ACCESS_DEFAULT;
    }public void setAccess(int access) throws UniteFormatException {if (!Access.isInRange(access))
        throw new UniteFormatException("Invalid access: %d.", access);mAccess = access;}public boolean hasPresentedName() {return mPresentedName != null;
    }public String getPresentedName() {return mPresentedName;
    }public void setPresentedName(String presentedName) throws UniteFormatException {
        // Presented name must be non-null and 1 to 200 characters long.
        if ((presentedName.length() < PRESENTED_NAME_MIN_LENGTH) ||
                (presentedName.length() > PRESENTED_NAME_MAX_LENGTH))throw new UniteFormatException("Invalid presented name: %s.", presentedName);

        mPresentedName = presentedName;
    }public boolean hasVersion() {return mVersion != null;
    }public String getVersion() {return mVersion;
    }public void setVersion(String version) throws UniteFormatException {if ((version.length() < VERSION_MIN_LENGTH) || (version.length() > VERSION_MAX_LENGTH))
        throw new UniteFormatException("Invalid version: %s.", version);mVersion = version;}public boolean hasType() {return mType != null;
    }public String getType() {return mType;
    }public void setType(String type) throws UniteFormatException {if ((type.length() < TYPE_MIN_LENGTH) || (type.length() > TYPE_MAX_LENGTH))
        throw new UniteFormatException("Invalid type: %s.", type);mType = type;}public boolean hasSize() {return mSize != 0;
    }public long getSize() {return mSize;
    }public void setSize(long size) throws UniteFormatException {if ((size < SIZE_MIN) || (size > SIZE_MAX))
        throw new UniteFormatException("Invalid size: %d.", size);mSize = size;}

    /**
     * NOT_SET (0) is below MIN, so setState rejects it, which lets 0 mean absent.
     */
    public static final class State {
        public static final int ACTIVE = 1;
        public static final int INACTIVE = 2;
        static final int MAX = 2;
        static final int MIN = 1;
        public static final int NOT_SET = 0;
    }

    /**
     * Known values for the type field. setType checks only length (1 to 50), so other strings are
     * accepted as well.
     */
    public static final class Type {
        public static final String APPLICATION = "application";
        public static final String TRUSTED_CERTIFICATE = "trustedcertificate";
        public static final String USER_CERTIFICATE = "usercertificate";
    }
}
