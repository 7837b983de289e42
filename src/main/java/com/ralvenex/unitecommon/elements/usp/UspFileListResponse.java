/*
 * Holds a file-list reply that is built from a request, copying its USP id and log id, and carries
 * an optional total capacity, free capacity, file-item list and items id. In parcel form, the
 * superclass data comes first. Then an int bitmask says which optional values follow, and each
 * value is written only when set. The reading constructor reads them back in the same order and
 * validates them through the setters. A zero capacity or a null reference means "absent", which is
 * what the has-methods test. Both directions are bracketed by the helper's start and end calls.
 */
package com.ralvenex.unitecommon.elements.usp;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvenex.application.ParcelHelper;
import com.ralvenex.unitecommon.UniteFormatException;

import java.util.ArrayList;
import java.util.List;

public class UspFileListResponse extends UspMessage {

    private long mTotalCapacity;
    private long mFreeCapacity;
    private List<UspFileListFileItem> mFileItems;
    private String mFileItemsId;

    public static final String MESSAGE_CLASS_NAME = "fileListResponse";
    public static final Parcelable.Creator<UspFileListResponse> USP_CREATOR = new Parcelable.Creator<UspFileListResponse>() {
        public UspFileListResponse createFromParcel(Parcel in) {
            UspFileListResponse msg = null;
            try {
                // A format error while reading is swallowed, so this creator returns null instead
                // of throwing, and callers must handle a null message.
                msg = new UspFileListResponse(in, new ParcelHelper());
            } catch (UniteFormatException e) {
                //ignore
            }
            return msg;
        }

        public UspFileListResponse[] newArray(int size) {
            return new UspFileListResponse[size];
        }
    };

    /**
     * Bits of the mask written before the values. The values appear in the order total, free,
     * items id, file items, so the id (0x08) precedes the list (0x04) in the stream.
     */
    private static final int OPTIONAL_TOTAL_CAPACITY = 0x01;
    private static final int OPTIONAL_FREE_CAPACITY = 0x02;
    private static final int OPTIONAL_FILE_ITEM = 0x04;
    private static final int OPTIONAL_FILE_ITEMS_ID = 0x08;

    /**
     * A lower bound of 1 keeps zero free to mean "not set". The upper bound is Long.MAX_VALUE, so
     * only the lower check can fail.
     */
    private static final long TOTAL_CAPACITY_MIN = 1;
    private static final long TOTAL_CAPACITY_MAX = Long.MAX_VALUE;
    private static final long FREE_CAPACITY_MIN = 1;
    private static final long FREE_CAPACITY_MAX = Long.MAX_VALUE;
    private static final long FILE_ITEMS_ID_MIN_LENGTH = 1;
    private static final long FILE_ITEMS_ID_MAX_LENGTH = 50;

    @Override
    public String getMessageClassName() {
        return MESSAGE_CLASS_NAME;
    }

    public UspFileListResponse(UspFileListRequest request) {
        setUspId(request.getUspId());
        copyLogIdFrom(request);
    }

    /**
     * The read order here must match the write order in writeToParcel exactly, or every later
     * value is misread.
     */
    protected UspFileListResponse(Parcel in, ParcelHelper parcelHelper) throws UniteFormatException {
        super(in, parcelHelper);

        int optionalFlag;

        parcelHelper.startReadParcel(in);
        try {
            optionalFlag = in.readInt();

            if ((optionalFlag & OPTIONAL_TOTAL_CAPACITY) != 0)
                setTotalCapacity(in.readLong());
            if ((optionalFlag & OPTIONAL_FREE_CAPACITY) != 0)
                setFreeCapacity(in.readLong());
            if ((optionalFlag & OPTIONAL_FILE_ITEMS_ID) != 0)
                setFileItemsId(in.readString());
            if ((optionalFlag & OPTIONAL_FILE_ITEM) != 0)
                setFileItems(in.createTypedArrayList(UspFileListFileItem.CREATOR));
        } finally {
            // Runs in finally so the helper's read bracket is closed even when a setter throws on
            // bad data.
            parcelHelper.endReadParcel(in);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeToParcel(dest, flags, new ParcelHelper());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags, ParcelHelper parcelHelper) {
        super.writeToParcel(dest, flags, parcelHelper);
        parcelHelper.startWriteParcel(dest);

        // For example, total 500, free 0, id "a" and items null give the mask 0x01 | 0x08 = 0x09,
        // followed by one long and one string.
        int optionalFlag = 0;
        if (mTotalCapacity != 0)
            optionalFlag |= OPTIONAL_TOTAL_CAPACITY;
        if (mFreeCapacity != 0)
            optionalFlag |= OPTIONAL_FREE_CAPACITY;
        if (mFileItemsId != null)
            optionalFlag |= OPTIONAL_FILE_ITEMS_ID;
        if (mFileItems != null)
            optionalFlag |= OPTIONAL_FILE_ITEM;

        dest.writeInt(optionalFlag);

        if (mTotalCapacity != 0)
            dest.writeLong(mTotalCapacity);
        if (mFreeCapacity != 0)
            dest.writeLong(mFreeCapacity);
        if (mFileItemsId != null)
            dest.writeString(mFileItemsId);
        if (mFileItems != null) {
            dest.writeTypedList(mFileItems);
        }

        parcelHelper.endWriteParcel(dest);
    }

    public boolean hasTotalCapacity() {
        return mTotalCapacity != 0;
    }

    public long getTotalCapacity() {
        return mTotalCapacity;
    }

    public void setTotalCapacity(long totalCapacity) throws UniteFormatException {
        if ((totalCapacity < TOTAL_CAPACITY_MIN) || (totalCapacity > TOTAL_CAPACITY_MAX))
            throw new UniteFormatException("Invalid capacity: %d.", totalCapacity);
        mTotalCapacity = totalCapacity;
    }

    public boolean hasFreeCapacity() {
        return mFreeCapacity != 0;
    }

    public long getFreeCapacity() {
        return mFreeCapacity;
    }

    public void setFreeCapacity(long freeCapacity) throws UniteFormatException {
        if ((freeCapacity < FREE_CAPACITY_MIN) || (freeCapacity > FREE_CAPACITY_MAX))
            throw new UniteFormatException("Invalid capacity: %d.", freeCapacity);
        mFreeCapacity = freeCapacity;
    }

    public boolean hasFileItems() {
        return mFileItems != null;
    }

    /**
     * Returns the stored list itself, so changes made by the caller alter this message.
     */
    public List<UspFileListFileItem> getFileItems() {
        return mFileItems;
    }

    public void setFileItems(List<UspFileListFileItem> items) throws UniteFormatException {
        if (items == null) {
            mFileItems = null;
        } else {
            // Copies into a new ArrayList so later changes to the caller's list do not reach this
            // message; the item objects themselves are shared.
            mFileItems = new ArrayList<UspFileListFileItem>(items);
        }
    }

    public boolean hasFileItemsId() {
        return mFileItemsId != null;
    }

    public String getFileItemsId() {
        return mFileItemsId;
    }

    public void setFileItemsId(String fileItemsId) throws UniteFormatException {
        if (fileItemsId == null)
            throw new UniteFormatException("Invalid file items id value: null.");
        // Accepts 1 to 50 characters, so an empty id is rejected rather than stored.
        if (fileItemsId.length() < FILE_ITEMS_ID_MIN_LENGTH || fileItemsId.length() > FILE_ITEMS_ID_MAX_LENGTH)
            throw new UniteFormatException("Invalid length %d of File items id: %s", fileItemsId.length(), fileItemsId);
        mFileItemsId = fileItemsId;
    }
}
