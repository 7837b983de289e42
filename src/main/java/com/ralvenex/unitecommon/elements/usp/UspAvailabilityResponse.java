package com.ralvenex.unitecommon.elements.usp;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvenex.application.ParcelHelper;
import com.ralvenex.unitecommon.UniteFormatException;

/**
 * The class for 'availabilityResponse' message passed between applications within the Unite System via e.g. the USP.
 * 
 * There is no response for an availabilityResponse, only a normal acknowledge.
 */
public class UspAvailabilityResponse extends UspMessage {

    public static final String MESSAGE_CLASS_NAME = "availabilityResponse";
    
    /**
     * Set once per instance and never replaced.
     */
    private final UspAvailabilityStatus mStatus;
    
    @Override
    public String getMessageClassName() {
        return MESSAGE_CLASS_NAME;
    }
    
    /**
     * Create a new availability response
     * @param status the availability status of the application, must not be null
     * @throws UniteFormatException if status is null
     */
    public UspAvailabilityResponse(UspAvailabilityStatus status) throws UniteFormatException {
        // A response without a status is rejected here, so writeToParcel can use mStatus without a
        // check on objects built through this constructor.
        if (status == null)
            throw new UniteFormatException("Availability status is required in a response");

        mStatus = status;
    }
    
    public UspAvailabilityStatus getStatus() {
        return mStatus;
    }    
    
    protected UspAvailabilityResponse(Parcel parcel, ParcelHelper parcelHelper) throws UniteFormatException {
        super(parcel, parcelHelper);
        parcelHelper.startReadParcel(parcel);

        try {
            // Read after the superclass fields, at the same point where writeToParcel writes it.
            mStatus = UspAvailabilityStatus.CREATOR.createFromParcel(parcel);
        } finally {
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
        
        // Restored on read through UspAvailabilityStatus.CREATOR.
        mStatus.writeToParcel(out, flags);
        
        parcelHelper.endWriteParcel(out);
    }

    public static final Parcelable.Creator<UspAvailabilityResponse> USP_CREATOR = new Parcelable.Creator<UspAvailabilityResponse>() {
        @Override
        public UspAvailabilityResponse[] newArray(int size) {
            return new UspAvailabilityResponse[size];
        }

        @Override
        public UspAvailabilityResponse createFromParcel(Parcel source) {
            // Stays null when construction from the parcel throws UniteFormatException.
            UspAvailabilityResponse resp = null;

            try {
                resp = new UspAvailabilityResponse(source, new ParcelHelper());
            } catch (UniteFormatException e) {
            }

            return resp;
        }
    };
}
