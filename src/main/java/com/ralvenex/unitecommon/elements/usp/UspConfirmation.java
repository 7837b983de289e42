package com.ralvenex.unitecommon.elements.usp;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvenex.application.ParcelHelper;
import com.ralvenex.unitecommon.UniteFormatException;

/**
 * A paging message that asks the recipient to accept it, or to reject it if the sender allowed
 * that. It also records the recipient's status and time.
 */
public class UspConfirmation extends UspPaging {
    
    public static final String MESSAGE_CLASS_NAME = "paging+Confirmation";

    /**
     * NOT_SET is 0. CLEAR (-1) marks an explicitly cleared state and lies below MIN_VALUE, so
     * setConfirmedStatus can never store it; only clearConfirmed does.
     */
    public static final class Status {
        public static final int NOT_SET = 0;
        public static final int ACCEPTED = 1;
        public static final int REJECTED = 2;
        static final int MAX_VALUE = 3;
        static final int MIN_VALUE = 0;
        static final int CLEAR = -1;
    }

    /**
     * Constructor.
     */
    public UspConfirmation() {
    }

    /**
     * Determines whether the recipient is allowed to reject the message.
     */
    private boolean mHasRejectOption;

    /**
     * Returns whether the sender of the confirmation has allowed the recipient to reject the confirmation.
     * @return Whether the sender will accept a rejection response.
     */
    public boolean hasRejectOption() {
        return mHasRejectOption;
    }

    /**
     * Sets the confirmation message so that the recipient is allowed to reject the message.
     */
    public void addRejectOption() {
        mHasRejectOption = true;
    }

    /**
     * The recipient confirmed values.
     * Status values are ACCEPTED and REJECTED.
     */
    private int mConfirmedStatus;

    /**
     * Returns whether the recipient has accepted or rejected the confirmation.
     * @return Whether the recipient has accepted or rejected the confirmation.
     */
    public boolean isConfirmed() {
        // Both NOT_SET (0) and CLEAR (-1) count as unconfirmed.
        return mConfirmedStatus > Status.NOT_SET;
    }

    /**
     * Gets the recipient's confirmation status.
     * @return The recipient's confirmation status.
     */
    public int getConfirmedStatus() {
        // Returns 0 for both NOT_SET and CLEAR, so the -1 marker is never exposed.
        return (mConfirmedStatus > Status.NOT_SET) ? mConfirmedStatus : 0;
    }

    /**
     * Sets the recipient's confirmation status.
     * @param confirmedStatus An accepted or rejected status.
     * @throws UniteFormatException The confirmation status is not recognized or is a rejection and the sender has not
     *            allowed it.
     */
    public void setConfirmedStatus(int confirmedStatus) throws UniteFormatException {
        // Accepts MIN_VALUE..MAX_VALUE inclusive, and 0 resets to NOT_SET. REJECTED also needs the
        // reject option, so addRejectOption() must be called first.
        if (confirmedStatus < Status.MIN_VALUE || confirmedStatus > Status.MAX_VALUE) {
            throw new UniteFormatException("Invalid confirmation status: %d", confirmedStatus);
        } else if (Status.REJECTED == confirmedStatus && !mHasRejectOption) {
            throw new UniteFormatException("Trying to reject a confirmation that has no reject option", confirmedStatus);
        } else {
            mConfirmedStatus = confirmedStatus;
        }
    }

    /**
     * The recipient confirmed time.
     */
    private long mConfirmedTimeMs;

    /**
     * Sets the recipient's confirmation status and time.
     * @param confirmedStatus The recipient's confirmation status.
     * @param confirmedTimeMs The suggested time of the confirmation, in milliseconds.
     * @throws UniteFormatException The confirmation status is not recognized or is a rejection and the sender has not
     *            allowed it.
     */
    public void setConfirmedStatus(int confirmedStatus, long confirmedTimeMs) throws UniteFormatException {
        // The status is checked first. If it throws, the time stays unchanged.
        setConfirmedStatus(confirmedStatus);
        setConfirmedTime(confirmedTimeMs);
    }

    private void clearConfirmed() {
        mConfirmedStatus = Status.CLEAR;
        // Uses -1 for both fields so the cleared state differs from never-set (0).
        mConfirmedTimeMs = CONFIRMED_TIME_CLEAR;
    }

    /**
     * @return true if the confirmation status has been cleared, otherwise false.
     */
    public boolean isConfirmedStatusCleared() {
        return Status.CLEAR == mConfirmedStatus;
    }

    /**
     * @return true if the confirmed time has been set
     */
    public boolean hasConfirmedTime() {
        // Neither 0 (never set) nor -1 (cleared) counts as a time.
        return mConfirmedTimeMs > 0;
    }

    /**
     * @return the confirmed time stamp, in milliseconds.
     */
    public long getConfirmedTime() {
        return (mConfirmedTimeMs > 0) ? mConfirmedTimeMs : 0;
    }

    /**
     * Sets the confirmation time of the confirmation message.
     * @param confirmedTimeMs The time of the confirmation, in milliseconds.
     */
    public void setConfirmedTime(long confirmedTimeMs) {
        mConfirmedTimeMs = confirmedTimeMs;
    }

    static final long CONFIRMED_TIME_CLEAR = -1;

    /**
     * @return true if the confirmed time has been cleared, otherwise false.
     */
    public boolean isConfirmedTimeCleared() {
        return CONFIRMED_TIME_CLEAR == mConfirmedTimeMs;
    }

    /**
     * Update the current fields in this UspConfirmation with the non-null fields in srcMessage
     **/
    public boolean updateFrom(UspConfirmation srcMessage) {
        if (null == srcMessage) {
            return false;
        }
        // Messages with different USP ids are not merged, and false is returned with no change.
        if (this.getUspId() != srcMessage.getUspId()) {
            return false;
        }
        super.updateFrom(srcMessage);
        // A merge can turn the reject option on but never off. Status and time are not merged
        // here.
        if (srcMessage.mHasRejectOption) {
            this.mHasRejectOption = srcMessage.mHasRejectOption;
        }
        return true;
    }

    /*
     * (non-Javadoc)
     * @see com.ralvenex.unitecommon.elements.usp.UspPaging#resetState()
     */
    @Override
    public void resetState() {
        super.resetState();
        // Status and time end up at -1, not 0, so a reset message is parcelled with the cleared
        // bit.
        clearConfirmed();
    }
    
    // BEGIN PARCELABLE
    
    protected UspConfirmation(Parcel in, ParcelHelper helper) throws UniteFormatException {
        super(in, helper);
        
        helper.startReadParcel(in);
        
        try {
            
            final int optionalFields = in.readInt();
            
            // Must be read before the status, because setConfirmedStatus throws on REJECTED unless
            // the reject option is set.
            mHasRejectOption = 0 != (optionalFields & PARCEL_OPTIONAL_REJECT_OPTION_BIT);
            
            if (0 != (optionalFields & PARCEL_OPTIONAL_CONFIRMED_STATUS_BIT)) {
                // An out-of-range status throws here and ends the read, so the creator returns
                // null.
                setConfirmedStatus(in.readInt());
            }
            
            if (0 != (optionalFields & PARCEL_OPTIONAL_CONFIRMED_TIME_BIT)) {
                setConfirmedTime(in.readLong());
            }
            
            // Checked last, and applied only to a status or time that carried no value above.
            if (0 != (optionalFields & PARCEL_OPTIONAL_CONFIRMED_STATUS_CLEARED_BIT)) {
                // The cleared bit clears whichever of the confirmed status and time was not sent.
                if (0 == (optionalFields & PARCEL_OPTIONAL_CONFIRMED_STATUS_BIT)) {
                    mConfirmedStatus = Status.CLEAR;
                }
                if (0 == (optionalFields & PARCEL_OPTIONAL_CONFIRMED_TIME_BIT)) {
                    mConfirmedTimeMs = CONFIRMED_TIME_CLEAR;
                }
            }
            
            
        } finally {
            
            helper.endReadParcel(in);
            
        }
        
    } // UspConfirmation(Parcel, helper)
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        
        ParcelHelper parcelHelper = new ParcelHelper();
        writeToParcel (dest, flags, parcelHelper);
        
    } // writeToParcel(Parcel, int)

    @Override
    public void writeToParcel(Parcel dest, int flags, ParcelHelper parcelHelper) {

        super.writeToParcel (dest, flags, parcelHelper);

        parcelHelper.startWriteParcel(dest);

        {
            int optionalFields = ((mHasRejectOption)? PARCEL_OPTIONAL_REJECT_OPTION_BIT : 0);

            // Only positive statuses carry a value. 0 and -1 are conveyed by the flag bits alone.
            if (mConfirmedStatus > 0) {
                optionalFields |= PARCEL_OPTIONAL_CONFIRMED_STATUS_BIT;
            }
            
            if (mConfirmedTimeMs > 0) {
                optionalFields |= PARCEL_OPTIONAL_CONFIRMED_TIME_BIT;
            }

            // Example: after resetState() the mask is 0x8 and no values follow. With the reject
            // option, ACCEPTED and time 5000, the mask is 0x7, followed by int 1 and long 5000.
            if (isConfirmedStatusCleared() || isConfirmedTimeCleared()) {
                optionalFields |= PARCEL_OPTIONAL_CONFIRMED_STATUS_CLEARED_BIT;
            }

            dest.writeInt(optionalFields);
        }

        // Int then long, in the same order the parcel constructor reads them.
        if (mConfirmedStatus > 0) {
            dest.writeInt(mConfirmedStatus);
        }
        
        if (mConfirmedTimeMs > 0) {
            dest.writeLong(mConfirmedTimeMs);
        }
        
        // The cleared state is carried by the flag bit alone.
        
        parcelHelper.endWriteParcel(dest);
        
    } // writeToParcel(Parcel, int, ParcelHelper)

    public static final Parcelable.Creator<UspConfirmation> USP_CREATOR = new Parcelable.Creator<UspConfirmation>() {

        public UspConfirmation createFromParcel(Parcel in) {
            UspConfirmation obj = null;

            try {
                obj = new UspConfirmation(in, new ParcelHelper());
            } catch (UniteFormatException eFmt) {
                // A malformed parcel yields null
            }

            return obj;
        }

        public UspConfirmation[] newArray(int size) {
            return new UspConfirmation[size];
        }
    };
    
    @Override
    public String getMessageClassName() {
        return MESSAGE_CLASS_NAME;
    }
    
    // MESSAGE PARCELABLE BITS
    
    private static final int PARCEL_OPTIONAL_REJECT_OPTION_BIT = 0x1; // mHasRejectOption
    private static final int PARCEL_OPTIONAL_CONFIRMED_STATUS_BIT = 0x1 << 1; // mConfirmedStatus
    private static final int PARCEL_OPTIONAL_CONFIRMED_TIME_BIT = 0x4; // mConfirmedTimeMs
    /**
     * Part of the parcel layout shared by writer and reader; keep the bits distinct.
     */
    private static final int PARCEL_OPTIONAL_CONFIRMED_STATUS_CLEARED_BIT = 0x8;

}
