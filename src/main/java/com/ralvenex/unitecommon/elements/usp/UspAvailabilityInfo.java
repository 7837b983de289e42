package com.ralvenex.unitecommon.elements.usp;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ralvenex.application.ParcelHelper;
import com.ralvenex.unitecommon.UniteFormatException;

import java.util.ArrayList;
import java.util.List;

/**
 * The class for 'availabilityInfo' message passed between applications within the Unite System via e.g. the USP.
 * 
 * The message carries a list of availability statuses and optionally the checksum of this
 * status list version and of the previous one.
 */
public class UspAvailabilityInfo extends UspMessage {

    public static final String MESSAGE_CLASS_NAME = "availabilityInfo";
    
    /**
     * Applies to both checksums; empty strings are rejected as well.
     */
    static final int CHECKSUM_MAX_LENGTH = 10;
    
    /**
     * Presence bits for the two optional checksums. Reader and writer must use the same values.
     */
    private static final int PARCEL_OPTIONAL_CHECKSUM_BIT = 1 << 0;
    private static final int PARCEL_OPTIONAL_PREV_CHECKSUM_BIT = 1 << 1;
    
    /**
     * Insertion order is kept, and writeToParcel writes the statuses in that order.
     */
    private final List<UspAvailabilityStatus> mStatusList;
    
    private String mChecksum;
    private String mPreviousChecksum;
    
    @Override
    public String getMessageClassName() {
        return MESSAGE_CLASS_NAME;
    }
    
    public UspAvailabilityInfo() {
        mStatusList = new ArrayList<>();
    }    
    
    /**
     * Returns the internal list itself, not a copy.
     */
    public Iterable<UspAvailabilityStatus> getStatusIterable() {
        return mStatusList;
    }
    
    public void add(UspAvailabilityStatus status) {
        mStatusList.add(status);
    }
    
    /**
     * Returns if a checksum for the status list version has been set.
     * @return true if a checksum has been set.
     */
    public boolean hasChecksum() {
        // Non-null is enough here, because the setter never stores an empty string.
        return mChecksum != null;
    }
    
    /**
     * Returns the checksum for status list version.
     * @return checksum for the status list version.
     */
    public String getChecksum() {
        return mChecksum;
    }
    
    /**
     * Sets the checksum for the status list version.
     * @param checksum checksum for the status list version.
     * @throws UniteFormatException if checksum text is too long or empty
     */
    public void setChecksum(String checksum) throws UniteFormatException {
        if (TextUtils.isEmpty(checksum) || checksum.length() > CHECKSUM_MAX_LENGTH)
            throw new UniteFormatException("Invalid checksum text %s", checksum);
        
        mChecksum = checksum;
    }
    
    /**
     * Returns if a previous checksum has been set
     * @return true if a checksum for the previous status list version has been set.
     */
    public boolean hasPreviousChecksum() {
        return mPreviousChecksum != null;
    }

    
    /**
     * Returns the previous checksum
     * @return checksum for previous status list version.
     */
    public String getPreviousChecksum() {
        return mPreviousChecksum;
    }
    
    /**
     * Sets the previous checksum.
     * @param previousChecksum checksum for the previous status list version.
     * @throws UniteFormatException if previous checksum text is too long or empty
     */
    public void setPreviousChecksum(String previousChecksum) throws UniteFormatException {
        if (TextUtils.isEmpty(previousChecksum) || previousChecksum.length() > CHECKSUM_MAX_LENGTH)
            throw new UniteFormatException("Invalid checksum text %s", previousChecksum);
        
        mPreviousChecksum = previousChecksum;
    }
    
    
    protected UspAvailabilityInfo(Parcel parcel, ParcelHelper parcelHelper) throws UniteFormatException {
        super(parcel, parcelHelper);
        parcelHelper.startReadParcel(parcel);

        try {
            mStatusList = new ArrayList<>();
            
            // The count precedes the statuses, as writeToParcel writes it. A count of 0 gives an
            // empty list.
            int count = parcel.readInt();
            for(int i = 0; i < count; i++)
                add(UspAvailabilityStatus.CREATOR.createFromParcel(parcel));
            
            // Example: with both checksums set the flags are 3, and the checksum is read before
            // the previous checksum.
            int optionalFlags = parcel.readInt();
            if((optionalFlags & PARCEL_OPTIONAL_CHECKSUM_BIT) != 0)
                setChecksum(parcel.readString());
            
            if((optionalFlags & PARCEL_OPTIONAL_PREV_CHECKSUM_BIT) != 0)
                setPreviousChecksum(parcel.readString());
            
        } finally {
            // Closes the read block even when a checksum setter throws.
            parcelHelper.endReadParcel(parcel);
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        writeToParcel(out, flags, new ParcelHelper());
    }
    @Override
    public void writeToParcel(Parcel out, int flags, ParcelHelper parcelHelper) {
        super.writeToParcel(out, flags, parcelHelper);
        parcelHelper.startWriteParcel(out);
        
        // The count is written first so the reader knows how many statuses follow.
        out.writeInt(mStatusList.size());
        for (UspAvailabilityStatus status : mStatusList) {
            status.writeToParcel(out, flags);
        }
        
        int optionalFlags = 0;
        if(hasChecksum())
            optionalFlags |= PARCEL_OPTIONAL_CHECKSUM_BIT;
        if(hasPreviousChecksum())
            optionalFlags |= PARCEL_OPTIONAL_PREV_CHECKSUM_BIT;
        
        out.writeInt(optionalFlags);
        if(hasChecksum())
            out.writeString(mChecksum);
        if(hasPreviousChecksum())
            out.writeString(mPreviousChecksum);
        
        parcelHelper.endWriteParcel(out);
    }

    public static final Parcelable.Creator<UspAvailabilityInfo> USP_CREATOR = new Parcelable.Creator<UspAvailabilityInfo>() {
        @Override
        public UspAvailabilityInfo[] newArray(int size) {
            return new UspAvailabilityInfo[size];
        }

        @Override
        public UspAvailabilityInfo createFromParcel(Parcel source) {
            // Stays null when a checksum in the parcel is empty or longer than
            // CHECKSUM_MAX_LENGTH.
            UspAvailabilityInfo state = null;

            try {
                state = new UspAvailabilityInfo(source, new ParcelHelper());
            } catch (UniteFormatException e) {
            }

            return state;
        }

    };

}
