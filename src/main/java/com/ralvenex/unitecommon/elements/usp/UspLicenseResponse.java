/*
 * Models the answer to a license request. It copies the request's USP id and log id, then carries
 * a single status code that is checked against three inclusive code bands. The status starts as
 * NOT_SET and is written after the base message fields. The Parcel constructor reads it back in
 * the same order, and USP_CREATOR yields null when the stored status is out of range.
 */
package com.ralvenex.unitecommon.elements.usp;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvenex.application.ParcelHelper;
import com.ralvenex.unitecommon.UniteFormatException;

public class UspLicenseResponse extends UspMessage {

    public static final String MESSAGE_CLASS_NAME = "licenseResponse";

    private int mStatus = Status.NOT_SET;

    /**
     * No status is assigned here, so the response reports NOT_SET and hasStatus is false until
     * setStatus is called.
     */
    public UspLicenseResponse(UspLicenseRequest req) {

        setUspId(req.getUspId());
        copyLogIdFrom(req);
    }

    private static void validateStatus(int status) throws UniteFormatException {

        // Accepts 0 or any value in 200–299, 300–399 or 400–499; for example, 250 passes, while
        // 150 and 500 throw.
        if (status != Status.NOT_SET && (status < Status.MIN_SUCCESS_CODE || status > Status.MAX_SUCCESS_CODE)
                && (status < Status.MIN_TRY_AGAIN_CODE || status > Status.MAX_TRY_AGAIN_CODE)
                && (status < Status.MIN_FAILURE_CODE || status > Status.MAX_FAILURE_CODE)) {
            throw new UniteFormatException("Invalid status %d", status);
        }
    }

    protected UspLicenseResponse(Parcel in, ParcelHelper helper) throws UniteFormatException {

        super(in, helper);

        helper.startReadParcel(in);
        try {
            // Read after the base fields and inside the helper bracket, mirroring writeToParcel.
            setStatus(in.readInt());
        } finally {
            helper.endReadParcel(in);
        }
    }

    @Override
    public String getMessageClassName() {
        return MESSAGE_CLASS_NAME;
    }

    /**
     * Only the 200–299 band counts as success, so NOT_SET, try-again codes and failure codes all
     * return false.
     */
    public boolean isStatusSuccess() {
        return mStatus >= Status.MIN_SUCCESS_CODE && mStatus <= Status.MAX_SUCCESS_CODE;
    }

    public boolean hasStatus() {
        return mStatus != Status.NOT_SET;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) throws UniteFormatException {
        validateStatus(status);
        mStatus = status;
    }

    public static final Parcelable.Creator<UspLicenseResponse> USP_CREATOR = new Parcelable.Creator<UspLicenseResponse>() {

        public UspLicenseResponse createFromParcel(Parcel in) {

            UspLicenseResponse result = null;

            // Returns null if the parcelled status fails validateStatus, because the exception is
            // dropped.
            try {
                result = new UspLicenseResponse(in, new ParcelHelper());
            } catch (UniteFormatException e) {
            }

            return result;
        }

        public UspLicenseResponse[] newArray(int size) {
            return new UspLicenseResponse[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        writeToParcel(out, flags, new ParcelHelper());
    }

    @Override
    public void writeToParcel(Parcel out, int flags, ParcelHelper helper) {

        // Base fields go first, then the status, matching the read order in the Parcel
        // constructor.
        super.writeToParcel(out, flags, helper);
        helper.startWriteParcel(out);
        out.writeInt(mStatus);
        helper.endWriteParcel(out);
    }

    public static final class Status {

        public static final int NOT_SET = 0;
        public static final int OK = 200;
        public static final int TEMPORARY_DENIED = 300;
        public static final int GENERAL_ERROR = 400;
        public static final int INVALID_LICENSE = 401;
        public static final int ILLEGAL_LICENSE = 402;
        public static final int OLD_LICENSE = 403;
        public static final int NOT_LICENSED = 404;

        /**
         * Inclusive bands shared by validateStatus and isStatusSuccess.
         */
        static final int MIN_SUCCESS_CODE = 200;
        static final int MAX_SUCCESS_CODE = 299;

        static final int MIN_TRY_AGAIN_CODE = 300;
        static final int MAX_TRY_AGAIN_CODE = 399;

        static final int MIN_FAILURE_CODE = 400;
        static final int MAX_FAILURE_CODE = 499;
    }
}
