/*
 * Models the reply to a file download request. It carries a required action code and an optional
 * percentage, and converts to and from an Android Parcel. A reply is built from the request it
 * answers and takes over that request's USP id and log id. The parcel layout is base message data,
 * the action type, a flag int, and the percentage only when the flag bit is set.
 */
package com.ralvenex.unitecommon.elements.usp;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvenex.application.ParcelHelper;
import com.ralvenex.unitecommon.UniteFormatException;

/**
 * UspFileDownloadResponse
 * Response for file download request
 */
public class UspFileDownloadResponse extends UspMessage {
    public static final String MESSAGE_CLASS_NAME = "fileDownloadResponse";

    private static final int OPTIONAL_PERCENTAGE = 1;
    private static final int PERCENTAGE_MAX = 100;
    private static final int PERCENTAGE_MIN = 0;
    /**
     * Sentinel outside 0..100 that marks the percentage as absent; setPercentage cannot store it.
     */
    private static final int PERCENTAGE_NOT_SET = -1;

    private int mActionType;
    private int mPercentage = PERCENTAGE_NOT_SET;

    /**
     * Returns null instead of a response when the parcel holds an out-of-range action type or
     * percentage.
     */
    public static final Parcelable.Creator<UspFileDownloadResponse> USP_CREATOR = new Parcelable.Creator<UspFileDownloadResponse>() {
        @Override
        public UspFileDownloadResponse createFromParcel(Parcel source) {
            UspFileDownloadResponse response = null;

            try {
                response = new UspFileDownloadResponse(source, new ParcelHelper());
            } catch (UniteFormatException e) { }

            return response;
        }

        @Override
        public UspFileDownloadResponse[] newArray(int size) {
            return new UspFileDownloadResponse[size];
        }
    };


    /**
     * Reads fields in the order writeToParcel emits them. The finally block closes the read
     * bracket even when a setter throws.
     */
    protected UspFileDownloadResponse(Parcel source, ParcelHelper parcelHelper) throws UniteFormatException {
        super(source, parcelHelper);

        int flags;

        parcelHelper.startReadParcel(source);
        try {
            setActionType(source.readInt());
            flags = source.readInt();
            if ((flags & OPTIONAL_PERCENTAGE) != 0) {setPercentage(source.readInt());}
        } finally {
            parcelHelper.endReadParcel(source);
        }
    }

    /**
     * The request supplies the USP id and log id. actionType must be one of this class's
     * ActionType codes, otherwise UniteFormatException is thrown.
     */
    public UspFileDownloadResponse(UspFileDownloadRequest request, int actionType) throws UniteFormatException {
        setUspId(request.getUspId());
        copyLogIdFrom(request);

        setActionType(actionType);
    }

    @Override
    public int describeContents() {return 0;}

    @Override
    public String getMessageClassName() {return MESSAGE_CLASS_NAME;}

    @Override
    public void writeToParcel(Parcel dest, int flags) {writeToParcel(dest, flags, new ParcelHelper());}

    @Override
    public void writeToParcel(Parcel dest, int flags, ParcelHelper parcelHelper) {
        super.writeToParcel(dest, flags, parcelHelper);
        parcelHelper.startWriteParcel(dest);

        dest.writeInt(mActionType);
        // The flag int is 1 when a percentage is present and 0 otherwise. For a percentage of 40,
        // the output after the action type is 1, then 40.
        dest.writeInt((mPercentage != PERCENTAGE_NOT_SET) ? OPTIONAL_PERCENTAGE : 0);
        if (mPercentage != PERCENTAGE_NOT_SET) {dest.writeInt(mPercentage);}

        parcelHelper.endWriteParcel(dest);
    }

    public int getActionType() {return mActionType;}

    private void setActionType(int actionType) throws UniteFormatException {
        if ((actionType < ActionType.MIN) || (actionType > ActionType.MAX))
            throw new UniteFormatException("Invalid action type: %d.", actionType);
        mActionType = actionType;
    }

    public void setPercentage(int percentage) throws UniteFormatException {
        if ((percentage < PERCENTAGE_MIN) || (percentage > PERCENTAGE_MAX))
            throw new UniteFormatException("Invalid percentage: %d.", percentage);
        mPercentage = percentage;
    }

    /**
     * Returns -1 when no percentage was set, so call hasPercentage first.
     */
    public int getPercentage() {return mPercentage;}

    public boolean hasPercentage() {return mPercentage != PERCENTAGE_NOT_SET;}

    /**
     * Status codes 0 through 8, all accepted by setActionType. Inside this class, ActionType
     * refers to these codes, not to the request's NEW and STOP.
     */
    public static final class ActionType {
        public static final int ABORT = 6;
        public static final int ACCEPT = 0;
        public static final int BEGIN = 2;
        public static final int BUSY = 7;
        public static final int FAILURE = 5;
        public static final int IN_PROGRESS = 3;
        static final int MAX = 8;
        static final int MIN = 0;
        public static final int REJECT = 1;
        public static final int STOPPED = 8;
        public static final int SUCCESS = 4;
    }
}
