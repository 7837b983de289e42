/*
 * Models a file download request message that is checked on every assignment and passed between
 * processes as an Android Parcel. The public constructor and the parcel constructor both send the
 * four required fields through private setters. These setters throw UniteFormatException on
 * out-of-range values, so a constructed object always holds valid required fields. writeToParcel
 * and the private parcel constructor keep the same order: base message data, then action type,
 * content, content version and location. A presence bitmask follows, and after it only the
 * optional values whose bits are set.
 */
package com.ralvenex.unitecommon.elements.usp;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvenex.application.ParcelHelper;
import com.ralvenex.unitecommon.UniteFormatException;

/**
 * UspFileDownloadRequest
 * Request download of a file
 *
 */
public class UspFileDownloadRequest extends UspMessage {
    /**
     * Value returned by getMessageClassName to identify this kind of message.
     */
    public static final String MESSAGE_CLASS_NAME = "fileDownloadRequest";

    /**
     * Checksum length bounds used by setChecksum: 1 to 64 characters.
     */
    private static final int CHECKSUM_MAX_LENGTH = 64;
    private static final int CHECKSUM_MIN_LENGTH = 1;
    private static final int LOCATION_MAX_LENGTH = 255;
    private static final int LOCATION_MIN_LENGTH = 1;
    /**
     * Presence bits combined into one int in the parcel. Each optional field owns a distinct power
     * of two, so each bit can be tested on its own; for example owner plus size gives 1 | 4 = 5.
     */
    private static final int OPTIONAL_ACTIVATION = 2;
    private static final int OPTIONAL_CHECKSUM = 8;
    private static final int OPTIONAL_OWNER = 1;
    private static final int OPTIONAL_SIZE = 4;
    private static final int OWNER_MAX_LENGTH = 100;
    private static final int OWNER_MIN_LENGTH = 1;
    /**
     * Size range is 1 to 4294967295 (2^32 - 1). Because the lower bound is 1, the value 0 can
     * serve as the not-set marker for mSize.
     */
    private static final long SIZE_MAX = 4294967295L;
    private static final long SIZE_MIN = 1L;

    private int mActionType;
    /**
     * Starts at NOT_SET so that writeToParcel leaves the activation field out until
     * setActivationTime is called.
     */
    private int mActivationTime = ActivationTime.NOT_SET;

    private String mChecksum;
    /**
     * Stays ChecksumType.NOT_SET (0) until setChecksum stores it together with mChecksum.
     */
    private int mChecksumType;
    private int mContent;
    private String mContentVersion;
    private String mLocation;
    private String mOwner;
    /**
     * Zero means no size; hasSize and writeToParcel both test against 0.
     */
    private long mSize;
    /**
     * Rebuilds a request from a parcel. When any setter check fails on the parcel content, the
     * exception is discarded and null is returned instead of a request.
     */
    public static final Parcelable.Creator<UspFileDownloadRequest> USP_CREATOR = new Parcelable.Creator<UspFileDownloadRequest>() {
        @Override
        public UspFileDownloadRequest createFromParcel(Parcel source) {
            UspFileDownloadRequest request = null;

            try {
                request = new UspFileDownloadRequest(source, new ParcelHelper());
            } catch (UniteFormatException e) { }

            return request;
        }

        @Override
        public UspFileDownloadRequest[] newArray(int size) {
            return new UspFileDownloadRequest[size];
        }
    };

    /**
     * Allowed action values; MIN and MAX bound the check in setActionType.
     */
    public static final class ActionType {
        public static final int NEW = 0;
        public static final int STOP = 1;

        static final int MAX = 1;
        static final int MIN = 0;
    }

    /**
     * NOT_SET (-1) lies outside MIN..MAX, so setActivationTime can never store it; only the field
     * initializer sets it.
     */
    public static final class ActivationTime {
        public static final int AFTER_MANUAL_RESTART = 3;
        static final int MAX = 3;

        static final int MIN = 0;
        public static final int NOT_SET = -1;
        public static final int IMMEDIATELY = 0;
        public static final int WHEN_IDLE = 1;
        public static final int WHEN_IDLE_IN_CHARGER = 2;
    }

    /**
     * NOT_SET (0) is below MIN, so setChecksum rejects it and a stored type is either MD5 or
     * CRC32.
     */
    public static final class ChecksumType {
        public static final int CRC32 = 2;
        static final int MAX = 2;

        public static final int MD5 = 1;
        static final int MIN = 1;

        public static final int NOT_SET = 0;
    }

    /**
     * Content codes run from 0 to 8, and setContent accepts the whole MIN..MAX range.
     */
    public static final class Content {
        public static final int APPLICATION_CERTIFICATE = 7;
        public static final int BOOT = 5;
        public static final int COMMON_PHONEBOOK = 2;
        public static final int FIRMWARE = 1;
        public static final int GENERIC = 6;
        public static final int LANGUAGE = 3;
        static final int MAX = 8;

        static final int MIN = 0;
        public static final int PARAMETER = 0;
        public static final int PERSONAL_PHONEBOOK = 4;
        public static final int TRUSTED_CERTIFICATE = 8;
    }

    /**
     * Builds a request with only the required fields; optional ones are added afterwards through
     * their public setters. Any invalid argument throws before the object is returned.
     */
    public UspFileDownloadRequest(int actionType, int content, String contentVersion, String location) throws UniteFormatException {
        setActionType(actionType);
        setContent(content);
        setContentVersion(contentVersion);
        setLocation(location);
    }

    @Override
    public int describeContents() {return 0;}

    @Override
    public String getMessageClassName() {return MESSAGE_CLASS_NAME;}

    @Override
    public void writeToParcel(Parcel dest, int flags) {writeToParcel(dest, flags, new ParcelHelper());}

    @Override
    public void writeToParcel(Parcel dest, int flags, ParcelHelper parcelHelper) {
        // The base class writes its own data first, matching the super(source, parcelHelper) call
        // that reads it back first.
        super.writeToParcel(dest, flags, parcelHelper);

        // startWriteParcel and endWriteParcel bracket this class's fields, and the reader brackets
        // them with startReadParcel and endReadParcel.
        parcelHelper.startWriteParcel(dest);

        dest.writeInt(mActionType);
        dest.writeInt(mContent);
        dest.writeString(mContentVersion);
        dest.writeString(mLocation);

        // The bitmask is built from the same conditions used below to write the values, so every
        // set bit is followed by exactly one matching value.
        int flags2 = 0;

        if (mOwner != null) {flags2 |= OPTIONAL_OWNER;}
        if (mActivationTime != ActivationTime.NOT_SET) {flags2 |= OPTIONAL_ACTIVATION;}
        if (mSize != 0) {flags2 |= OPTIONAL_SIZE;}
        if (mChecksum != null) {flags2 |= OPTIONAL_CHECKSUM;}

        dest.writeInt(flags2);

        if (mOwner != null) {dest.writeString(mOwner);}
        if (mActivationTime != ActivationTime.NOT_SET) {dest.writeInt(mActivationTime);}
        if (mSize != 0) {dest.writeLong(mSize);}
        // The checksum type travels only with a checksum and is written directly after it.
        if (mChecksum != null) {
            dest.writeString(mChecksum);
            dest.writeInt(mChecksumType);
        }

        parcelHelper.endWriteParcel(dest);
    }

    private UspFileDownloadRequest(Parcel source, ParcelHelper parcelHelper) throws UniteFormatException {
        super(source, parcelHelper);

        int flags = 0;

        parcelHelper.startReadParcel(source);

        // Each value goes back through its setter, so a parcel holding out-of-range data throws
        // UniteFormatException here.
        try {
            setActionType(source.readInt());
            setContent(source.readInt());
            setContentVersion(source.readString());
            setLocation(source.readString());

            // The bits are tested in the same order the writer emits the optional values: owner,
            // activation, size, checksum.
            flags = source.readInt();

            if ((flags & OPTIONAL_OWNER) != 0) {this.setOwner(source.readString());}
            if ((flags & OPTIONAL_ACTIVATION) != 0) {this.setActivationTime(source.readInt());}
            if ((flags & OPTIONAL_SIZE) != 0) {this.setSize(source.readLong());}
            // Java evaluates arguments left to right, so the checksum string is read before the
            // type int, matching the write order.
            if ((flags & OPTIONAL_CHECKSUM) != 0) {this.setChecksum(source.readString(), source.readInt());}
        } finally {
            // Runs even when a setter throws, so the read bracket opened above is always closed.
            parcelHelper.endReadParcel(source);
        }
    }

    public int getActionType() {return mActionType;}
    private void setActionType(int actionType) throws UniteFormatException {if ((actionType < ActionType.MIN) || (actionType > ActionType.MAX))
        throw new UniteFormatException("Invalid action type: %d.", actionType);mActionType = actionType;}

    public int getContent() {return mContent;}
    private void setContent(int content) throws UniteFormatException {if ((content < Content.MIN) || (content > Content.MAX))
        throw new UniteFormatException("Invalid content: %d.", content);mContent = content;}

    public String getContentVersion() {return mContentVersion;}
    private void setContentVersion(String contentVersion) throws UniteFormatException {
        if (contentVersion == null)
            throw new UniteFormatException("Invalid content version: null.");mContentVersion= contentVersion;}
    public String getLocation() {return mLocation;}
    private void setLocation(String location) throws UniteFormatException {
        if ((location == null) || (location.length() < LOCATION_MIN_LENGTH) || (location.length() > LOCATION_MAX_LENGTH))
            throw new UniteFormatException("Invalid location: %s.", location);mLocation = location;}
    public String getOwner() {return mOwner;}
    public boolean hasOwner() {return mOwner != null;}
    public void setOwner(String owner) throws UniteFormatException {
        if ((owner.length() < OWNER_MIN_LENGTH) || (owner.length() > OWNER_MAX_LENGTH))
            throw new UniteFormatException("Invalid owner: %s.", owner);mOwner = owner;}

    /**
     * Reports IMMEDIATELY when no activation time was set. Use hasActivationTime to tell this
     * default apart from an explicit value.
     */
    public int getActivationTime() {
        if (mActivationTime == ActivationTime.NOT_SET) {return ActivationTime.IMMEDIATELY;}
        return mActivationTime;
    }

    public boolean hasActivationTime() {return mActivationTime != ActivationTime.NOT_SET;}
    public void setActivationTime(int activationTime) throws UniteFormatException {if ((activationTime < ActivationTime.MIN) || (activationTime > ActivationTime.MAX))
        throw new UniteFormatException("Invalid activation time: %d.", activationTime);mActivationTime = activationTime;}

    public long getSize() {return mSize;}
    public boolean hasSize() {return mSize != 0;}
    /**
     * Accepts 1 to 4294967295. Zero is rejected because it marks the size as absent.
     */
    public void setSize(long size) throws UniteFormatException {if ((size < SIZE_MIN) || (size > SIZE_MAX))
        throw new UniteFormatException("Invalid size: %d.", size);mSize = size;}

    public String getChecksum() {return mChecksum;}

    public boolean hasChecksum() {return mChecksum != null;}

    public int getChecksumType() {return mChecksumType;}

    public boolean hasChecksumType() {return mChecksumType != ChecksumType.NOT_SET;}

    /**
     * Stores checksum and type together only after all three checks pass, so a failed call leaves
     * both fields unchanged. Example: a 32-character string with type MD5 (1) is accepted, while
     * the same string with type 0 or 3 is rejected.
     */
    public  void setChecksum(String checksum, int checksumType) throws UniteFormatException {
        if (checksum == null)
            throw new UniteFormatException("Invalid checksum: null.");
        if ((checksum.length() < CHECKSUM_MIN_LENGTH) || (checksum.length() > CHECKSUM_MAX_LENGTH))
            throw new UniteFormatException("Invalid checksum length: %d.", checksum.length());
        // The negation applies first, so this condition reads as a type below MIN or above MAX.
        if (!(checksumType >= ChecksumType.MIN) | (checksumType > ChecksumType.MAX))
            throw new UniteFormatException("Invalid checksum type: %d.", checksumType);
        mChecksum = checksum;
        mChecksumType = checksumType;
    }


}
