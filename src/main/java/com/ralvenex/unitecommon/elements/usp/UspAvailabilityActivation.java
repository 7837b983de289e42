package com.ralvenex.unitecommon.elements.usp;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvenex.application.ParcelHelper;
import com.ralvenex.unitecommon.UniteFormatException;
import com.ralvenex.unitecommon.elements.usd.UsdStatusCode;

/**
 * The class for 'availabilityActivation' message passed between applications within the Unite System via e.g. the USP.<br>
 * <br>
 * The response on an availabilityActivation message is optional. <br>
 * Splitting the propagation of statuses in two distinct classes gives a fixed order of the propagation sequence at the bootstrapping:<br>
 * <br>
 * (1) Each application shall send an availabilityResponse to the Availability Manager to signalize "booted state".<br>
 * (2) When the booting or updating process is finished and the nominal executional state of the application is resumed, 
 * an availabilityActivation shall be sent to indicate the activation of the application.
 */
public class UspAvailabilityActivation extends UspMessage {

    public static final String MESSAGE_CLASS_NAME = "availabilityActivation";
    
    private UsdStatusCode mStatusCode;

    @Override
    public String getMessageClassName() {
        return MESSAGE_CLASS_NAME;
    }
    
    /**
     * Create a new availability activation message
     * @param statusCode A statusCode containing the information about the state of the application (the identification of the application must also be included).
     * @throws UniteFormatException if there is wrong parameters
     */
    public UspAvailabilityActivation(UsdStatusCode statusCode) throws UniteFormatException {
        // The status code must be non-null and report isAvailability(), so a status code of
        // another kind cannot build this message.
        if (statusCode == null || !statusCode.isAvailability())
            throw new UniteFormatException("Invalid availability status code");

        mStatusCode = statusCode;
    }
    
    /**
     * Returns a status code containing the information about the state of the application (the identification of the application is also included).
     * @return status code
     */
    public UsdStatusCode getStatusCode() {
        return mStatusCode;
    }
    
    /**
     * Reads the status code after the superclass fields, in the same order writeToParcel writes
     * them.
     */
    protected UspAvailabilityActivation(Parcel parcel, ParcelHelper parcelHelper) throws UniteFormatException {
        super(parcel, parcelHelper);
        parcelHelper.startReadParcel(parcel);

        try {
            mStatusCode = UsdStatusCode.CREATOR.createFromParcel(parcel);
        } finally {
            // This runs in finally, so the read block is closed even if reading the status code
            // throws.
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
        
        // Written with the two-argument form; the reader restores it through
        // UsdStatusCode.CREATOR.
        mStatusCode.writeToParcel(out, flags);
        
        parcelHelper.endWriteParcel(out);
    }

    public static final Parcelable.Creator<UspAvailabilityActivation> USP_CREATOR = new Parcelable.Creator<UspAvailabilityActivation>() {
        @Override
        public UspAvailabilityActivation[] newArray(int size) {
            return new UspAvailabilityActivation[size];
        }

        @Override
        public UspAvailabilityActivation createFromParcel(Parcel source) {
            // Stays null when the constructor rejects the parcel with UniteFormatException.
            UspAvailabilityActivation state = null;

            try {
                state = new UspAvailabilityActivation(source, new ParcelHelper());
            } catch (UniteFormatException e) {
            }

            return state;
        }

    };
}
