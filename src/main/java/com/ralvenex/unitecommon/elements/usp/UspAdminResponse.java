package com.ralvenex.unitecommon.elements.usp;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvenex.application.ParcelHelper;
import com.ralvenex.unitecommon.UniteFormatException;

/**
 * Message used by the terminal to inform the server about the success or failure of the action indicated by an
 * adminRequest message. The message must always contain the corresponding UID from the request message.
 */
public class UspAdminResponse extends UspMessage {

    /** Message identification name. */
    public static final String MESSAGE_CLASS_NAME = "adminResponse";

    @Override
    public String getMessageClassName() {
        return MESSAGE_CLASS_NAME;
    }

    /**
     * Create message copying <i>logId</i> and <i>uid</i> from received message.
     * @param admMessage received request message
     */
    public UspAdminResponse(UspAdminRequest admMessage) {
        // Copies the request's USP id and log id so the response can be matched to its request.
        // The status stays NOT_SET until setStatus is called.
        super();
        setUspId(admMessage.getUspId());
    	copyLogIdFrom(admMessage);
    }
	
    /**
     * Status types.
     */
    public static final class Status {
        /** Not set, returned when the field is not set. */
        public static final int NOT_SET = 0;
        /**
         * Success, next time in the same situation, the same action will be successful.
         */
        public static final int OK = 200;
        // And in the range 200..299.

        /**
         * Min. failure type.
         */
        public static final int MIN_FAILURE_CODE = 400;
        /**
         * Combined with the requested action it can be expected that the next time the same action will try to be done, it 
         * fails again with the same response type. And in the range 400..499.
         */
        public static final int REQUEST_FAILED = 400;

        /**
         * Used to accept all in the range 2xx.
         */
        static final int MIN_SUCCESS_CODE = 200;

        /**
         * Used to accept all in the range 2xx.
         */
        static final int MAX_SUCCESS_CODE = 299;

        /**
         * Max. failure type.
         */
        static final int MAX_FAILURE_CODE = 499;

    }

    /**
     * Always 0 (NOT_SET), 200..299 or 400..499, because every assignment goes through
     * validateStatus.
     */
    private int mStatus;
    
    private static void validateStatus(int status) throws UniteFormatException {
        // Accepts 0, 200..299 and 400..499; for example, 300 and 500 throw. Allowing NOT_SET lets
        // a status be cleared.
        if (!(status == Status.NOT_SET || (status >= Status.MIN_SUCCESS_CODE && status <= Status.MAX_SUCCESS_CODE)
                || (status >= Status.MIN_FAILURE_CODE && status <= Status.MAX_FAILURE_CODE))) {
            throw new UniteFormatException("Invalid status %d", status);
        }
    }

    /**
     * Constructor for deserialization of the parcel.
     * @param in parcel to read from.
     * @param parcelHelper ParcelHelper should be used for read/write calls for optimized architecture datatype
     * @throws UniteFormatException if data in the parcel is not within specs.
     */
    protected UspAdminResponse(Parcel in, ParcelHelper parcelHelper) throws UniteFormatException {
        // The base class reads first, then the status, mirroring writeToParcel.
        super(in, parcelHelper);
        parcelHelper.startReadParcel(in);
        try {
            setStatus(in.readInt());
        } finally {
            parcelHelper.endReadParcel(in);
        }
    }

    /**
     * Check if Status is defined as success
     * @return true if value is defined.
     */
    public boolean isStatusSuccess(){
    	// Both NOT_SET and failure codes give false; check hasStatus to tell an unset status from
    	// a failed one.
    	return mStatus >= Status.MIN_SUCCESS_CODE  && mStatus <= Status.MAX_SUCCESS_CODE;
    }
    
    /**
     * Check if Status is defined.
     * @return true if value is defined.
     */
    public boolean hasStatus() {
        return mStatus != Status.NOT_SET;
    }

    /**
     * Return status.
     * @return the value.
     */
    public int getStatus() {
        return mStatus;
    }

    /**
     * Set status value.
     * @param aStatus value to be set.
     * @throws UniteFormatException if out of range but != NOT_SET.
     */
    public void setStatus(int aStatus) throws UniteFormatException {
        validateStatus(aStatus);
        mStatus = aStatus;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        writeToParcel(out, flags, new ParcelHelper());
    }

    @Override
    public void writeToParcel(Parcel out, int flags, ParcelHelper parcelHelper) {
        // Base fields first, then the status, in the order the parcel constructor reads them.
        super.writeToParcel(out, flags, parcelHelper);
        parcelHelper.startWriteParcel(out);

        out.writeInt(mStatus);

        parcelHelper.endWriteParcel(out);
    }

    
    /**
     * Returns null when the parcel's status is outside the accepted ranges.
     */
    public static final Parcelable.Creator<UspAdminResponse> USP_CREATOR = new
    		Parcelable.Creator<UspAdminResponse>() {
        public UspAdminResponse createFromParcel(Parcel in) {
            UspAdminResponse messageOut = null;
            try {
                 messageOut = new UspAdminResponse(in, new ParcelHelper());
            } catch (UniteFormatException e) {
                 messageOut = null;
            }
            return messageOut;
        }

        public UspAdminResponse[] newArray(int size) {
            return new UspAdminResponse[size];
        }
    };

}
