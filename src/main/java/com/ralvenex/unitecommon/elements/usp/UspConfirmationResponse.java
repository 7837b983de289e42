package com.ralvenex.unitecommon.elements.usp;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvenex.application.ParcelHelper;
import com.ralvenex.unitecommon.UniteFormatException;

/**
 * 
 * <DL>
 * <DT><B>Response:</B></DT>
 * 
 * <DD>The recipient has responded to the confirmation message with their acceptance or rejection of the request.</DD>
 * </DL>
 * 
 * @see UspConfirmation
 * 
 */
public class UspConfirmationResponse extends UspMessage {

    public static final String MESSAGE_CLASS_NAME = "pagingConfirmationResponse";

    /**
     * Confirmation status
     */
    private int mStatus;

    /**
     * The priority of the original confirmation, that this response is confirming.
     */
    private int mPriority;

    /**
     * Constructor. The given confirmation must have its confirmation status set to accepted or rejected, or
     * UniteFormat exception will be thrown. Copies the UspId and priority from the given confirmation.
     * @param confirmation The confirmation that this response is replying to.
     * @throws UniteFormatException The given UspConfirmation has no confirmed status.
     */
    public UspConfirmationResponse(UspConfirmation confirmation) throws UniteFormatException {
        // NOT_SET means the status is taken from the confirmation itself.
        this(confirmation, UspConfirmation.Status.NOT_SET);
    }

    /**
     * Constructor for responding to a confirmation with a specific status. A non-zero explicit status
     * overrides any status set in the confirmation. Copies the UspId and priority from the given confirmation.
     * @param confirmation The confirmation that this response is replying to.
     * @param explicitStatus An explicit status value for the response. Overrides any status set in the confirmation.
     * @throws UniteFormatException The status is either not set or out of bounds. The given UspConfirmation is invalid.
     */
    public UspConfirmationResponse(UspConfirmation confirmation, int explicitStatus) throws UniteFormatException {
        super();
        if (null == confirmation) {
            throw new UniteFormatException("Missing UspConfirmation");
        }
        
        this.setUspId(confirmation.getUspId());
        // A non-zero explicit status wins over the confirmation's own status. It is range-checked
        // but not checked against the reject option.
        if (UspConfirmation.Status.NOT_SET != explicitStatus) {
            setStatus(explicitStatus);
        } else if (confirmation.isConfirmed()) {
            setStatus(confirmation.getConfirmedStatus());
        } else {
            // Reached when no explicit status is given and the confirmation is NOT_SET or cleared.
            throw new UniteFormatException("UspConfirmation has not been confirmed. Can't send response.");
        }

        // Copied only when set. Otherwise mPriority stays 0 and getPriority() reports 6.
        if (confirmation.hasPriority()) {
            setPriority(confirmation.getPriority());
        }
        
        // The response carries the same log id as the confirmation it answers.
        copyLogIdFrom(confirmation);
    }

    /**
     * @return MESSAGE_CLASS_NAME
     */
    public String getMessageClassName() {
        return MESSAGE_CLASS_NAME;
    }

    /**
     * Sets the status of the response
     * @param status A <code>UspConfirmation.Status</code> value
     * @throws UniteFormatException if the status is not in the allowed bounds.
     */
    private void setStatus(int status) throws UniteFormatException {
        // Same inclusive 0..MAX_VALUE range as UspConfirmation, so 0 passes here.
        if (status < UspConfirmation.Status.MIN_VALUE || status > UspConfirmation.Status.MAX_VALUE) {
            throw new UniteFormatException("Invalid confirmation status: %d", status);
        }
        mStatus = status;
    }

    /**
     * Returns the Confirmation status
     * @return The Confirmation status, 0 if not yet set.
     */
    public int getStatus() {
        return mStatus;
    }

    /**
     * @return Whether the priority has been set
     */
    public boolean hasPriority() {
        return mPriority > 0;
    }

    /**
     * @return The priority of the confirmation. If the priority is not set, then 6 (Normal)
     */
    public int getPriority() {
        // An unset priority (0 or below) reads as 6, while hasPriority() stays false.
        return mPriority <= 0 ? 6 : mPriority;
    }

    /**
     * Sets the priority of the original confirmation, whose response we're sending here. The confirmation might have
     * explicitly declared a priority, or not, so we do that here explicitly in the response.
     * @param priority Priority 1 to 9. Not set defaults to 6.
     * @throws UniteFormatException Invalid priority
     */
    private void setPriority(final int priority) throws UniteFormatException {
        // Valid priorities are 1 to 9 inclusive.
        if (priority < 1 || priority > 9) {
            throw new UniteFormatException("Invalid priority %d", priority);
        }
        this.mPriority = priority;
    }

    // BEGIN PARCELABLE
    
    protected UspConfirmationResponse(Parcel in, ParcelHelper helper) throws UniteFormatException {
        super(in, helper);
        
        helper.startReadParcel(in);
        
        try {
            
            // The status is range-checked on read. A bad value throws, and the creator returns
            // null.
            setStatus(in.readInt());
            final int priority = in.readInt();
            // The writer stores 0 for an unset priority. Values of 0 or below leave it unset
            // instead of failing validation.
            if (priority > 0) {
                setPriority(priority);
            }
            
        } finally {
            
            helper.endReadParcel(in);
            
        }
        
    } // UspConfirmationResponse(Parcel, helper)
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        
        ParcelHelper parcelHelper = new ParcelHelper();
        writeToParcel (dest, flags, parcelHelper);
        
    } // writeToParcel(Parcel, int)

    @Override
    public void writeToParcel(Parcel dest, int flags, ParcelHelper parcelHelper) {

        super.writeToParcel (dest, flags, parcelHelper);

        parcelHelper.startWriteParcel(dest);

        // Fixed layout with no flag bits: status then priority, where 0 means unset.
        dest.writeInt(mStatus);
        dest.writeInt(mPriority);
        
        parcelHelper.endWriteParcel(dest);
        
    } // writeToParcel(Parcel, int, ParcelHelper)

    public static final Parcelable.Creator<UspConfirmationResponse> USP_CREATOR = new Parcelable.Creator<UspConfirmationResponse>() {

        public UspConfirmationResponse createFromParcel(Parcel in) {
            UspConfirmationResponse obj = null;

            try {
                obj = new UspConfirmationResponse(in, new ParcelHelper());
            } catch (UniteFormatException eFmt) {
                // A malformed parcel yields null
            }

            return obj;
        }

        public UspConfirmationResponse[] newArray(int size) {
            return new UspConfirmationResponse[size];
        }
    };
    
}
