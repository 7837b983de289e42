package com.ralvenex.unitecommon.elements.usp;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvenex.application.ParcelHelper;
import com.ralvenex.unitecommon.UniteFormatException;

/**
 * The class for 'availabilityRequest' message passed between applications within the Unite System via e.g. the USP.<br>
 * <br>
 * When an application wants to (re-)check the availability of the applications in the network, the process is the following:<br>
 * <br>
 * (1) The application sends an availabilityRequest to the Availability Manager.<br>
 * (2) The Availability Manager sends an availabilityResponse to the application to ensure visibility of all applications in the network.<br>
 * (3) If changes that affect the availability since the last version of the list have been detected, the Availability Manager sends
 *     an availabilityInfo message with the complete list.<br>
 * (4) The application requests the complete list (which is sent according to 3) by sending an availabilityList message.<br>
 * <br>
 * The Availability Manager only sends the availabilityInfo to traffic-enabled applications.
 * 
 * The response to an availabilityRequest is a normal acknowledge.
 */
public class UspAvailabilityRequest extends UspMessage {

    public static final String MESSAGE_CLASS_NAME = "availabilityRequest";

    @Override
    public String getMessageClassName() {
        return MESSAGE_CLASS_NAME;
    }
    
    /**
     * This message carries no fields of its own; the message class name alone identifies it.
     */
    public UspAvailabilityRequest() { }
    
    protected UspAvailabilityRequest(Parcel parcel, ParcelHelper parcelHelper) throws UniteFormatException {
        super(parcel, parcelHelper);
        // The start/end pair is kept even with nothing read between them, so the reader stays in
        // step with writeToParcel, which frames an empty block the same way.
        parcelHelper.startReadParcel(parcel);
        parcelHelper.endReadParcel(parcel);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        writeToParcel(out, flags, new ParcelHelper());
    }
    @Override
    public void writeToParcel(Parcel out, int flags, ParcelHelper parcelHelper) {
        super.writeToParcel(out, flags, parcelHelper);
        // Start and end are still written so that the reader's matching calls find an empty block.
        parcelHelper.startWriteParcel(out);

        // no control data to write

        parcelHelper.endWriteParcel(out);
    }

    public static final Parcelable.Creator<UspAvailabilityRequest> USP_CREATOR = new Parcelable.Creator<UspAvailabilityRequest>() {
        @Override
        public UspAvailabilityRequest[] newArray(int size) {
            return new UspAvailabilityRequest[size];
        }

        @Override
        public UspAvailabilityRequest createFromParcel(Parcel source) {
            // Stays null when construction from the parcel throws UniteFormatException.
            UspAvailabilityRequest state = null;

            try {
                state = new UspAvailabilityRequest(source, new ParcelHelper());
            } catch (UniteFormatException e) {
            }

            return state;
        }

    };
}
