package com.ralvenex.unitecommon.elements.usp;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvenex.application.ParcelHelper;
import com.ralvenex.unitecommon.UniteFormatException;

/**
 * This class represents a UNITE USP callSetupResponse message
 */
public class UspCallSetupResponse extends UspMessage {

    public static final String MESSAGE_CLASS_NAME = "callSetupResponse";

    public static final class CallStatus {
        /**
         * 0 lies outside MIN_VALUE..MAX_VALUE (1 to 4), and setCallStatus rejects it. A
         * constructed response always holds 1 to 4.
         */
        public static final int NOT_SET   = 0;  // Flag for not set mode

        public static final int ACCEPTED  = 1;
        public static final int REJECTED  = 2;
        public static final int COMPLETED = 3;
        public static final int FAILED    = 4;

        static final int MIN_VALUE = ACCEPTED;
        static final int MAX_VALUE = FAILED;
    }

    private int mCallStatus;
    /**
     * 0 means no priority, and hasPriority() tests for a value above 0.
     */
    private int mPriority;

    @Override
    public String getMessageClassName() {
        return MESSAGE_CLASS_NAME;
    }

    /**
     * Creates a new UspCallSetupResponse with the specified original message and status code
     * @param callSetup The call setup original message
     * @param callStatus The call status
     * @throws UniteFormatException if the call setup is null or if the call status value is invalid
     */
    public UspCallSetupResponse(UspCallSetup callSetup, int callStatus) throws UniteFormatException {
        // This checks for null before any use of callSetup, so a missing setup gives
        // UniteFormatException instead of NullPointerException.
        if (callSetup == null)
            throw new UniteFormatException("Missing call setup to respond to");
        // Copy uspId
        setUspId(callSetup.getUspId());
        // Copy priority
        if (callSetup.hasPriority())
            setPriority(callSetup.getPriority());
        // Copy the unique logId
        copyLogIdFrom(callSetup);
        // Set the call status
        setCallStatus(callStatus);
    }

    /**
     * Returns the call status
     * @return The call status
     */
    public int getCallStatus() {
        return mCallStatus;
    }

    /**
     * Sets the call status
     * @param callStatus The call status to set
     * @throws UniteFormatException if the call status value is invalid
     */
    private void setCallStatus(int callStatus) throws UniteFormatException {
        if (callStatus < CallStatus.MIN_VALUE || callStatus > CallStatus.MAX_VALUE)
            throw new UniteFormatException("Invalid call status %d", callStatus);
        mCallStatus = callStatus;
    }

    /**
     * Indicates if a priority has been set
     * @return TRUE if the priority has been set
     */
    public boolean hasPriority() {
        return (mPriority > 0);
    }

    /**
     * Returns the call priority
     * @return The call priority
     */
    public int getPriority() {
        return mPriority;
    }

    /**
     * Sets the call priority
     * @param priority The call priority to set (1 to 9)
     * @throws UniteFormatException if the priority is out of range
     */
    private void setPriority(int priority) throws UniteFormatException {
        // Valid priorities are 1 to 9, so 0, the unset marker, can never be set explicitly.
        if (priority < 1 || priority > 9)
            throw new UniteFormatException("Invalid priority %d", priority);
        mPriority = priority;
    }

    //============================= Parcelable implementation ==============================

    protected UspCallSetupResponse(Parcel in, ParcelHelper parcelHelper) throws UniteFormatException {
        super(in, parcelHelper);
        parcelHelper.startReadParcel(in);
        try {
            // The call status is mandatory. It is written before the flag word and read back
            // through the same range check, so the order here must match writeToParcel.
            setCallStatus(in.readInt());
            int parcelType = in.readInt();
            if ( (parcelType & PARCEL_OPTIONAL_PRIORITY_BIT) != 0 )
                setPriority(in.readInt());
        }
        finally {
            parcelHelper.endReadParcel(in);
        }
    }

    public static final Parcelable.Creator<UspCallSetupResponse> USP_CREATOR = new Parcelable.Creator<UspCallSetupResponse>() {
        @Override
        public UspCallSetupResponse createFromParcel(Parcel in) {
            try {
                return new UspCallSetupResponse(in, new ParcelHelper());
            }
            catch(UniteFormatException e) {
                // A format error in the parcel yields null, not an exception.
                return null;
            }
        }

        @Override
        public UspCallSetupResponse[] newArray(int size) {
            return new UspCallSetupResponse[size];
        }
    };

    private static final int PARCEL_OPTIONAL_PRIORITY_BIT    = 0x01;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeToParcel(dest, flags, new ParcelHelper());
    }

    @Override
    public void writeToParcel(Parcel out, int flags, ParcelHelper parcelHelper) {
        super.writeToParcel(out, flags, parcelHelper);
        parcelHelper.startWriteParcel(out);
        out.writeInt(mCallStatus);
        int parcelType = (
            (hasPriority()? PARCEL_OPTIONAL_PRIORITY_BIT : 0) );
        out.writeInt(parcelType);
        if (hasPriority())
            out.writeInt(mPriority);
        parcelHelper.endWriteParcel(out);
    }

}
