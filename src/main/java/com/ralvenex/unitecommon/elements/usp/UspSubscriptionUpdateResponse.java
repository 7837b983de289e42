/*
 * Carries the reply to a subscription update: a status code and an update sequence number. Both
 * values are checked when the object is built directly and again when it is rebuilt from a Parcel,
 * so a rejected value throws instead of being stored. The superclass fields go into the Parcel
 * first, followed by the status as an int and the sequence number as a long, inside this class's
 * own helper markers. The protected constructor reads them back in that same order. USP_CREATOR
 * drives that constructor and yields null when validation fails.
 */
package com.ralvenex.unitecommon.elements.usp;

import android.os.Parcel;

import com.ralvenex.application.ParcelHelper;
import com.ralvenex.unitecommon.UniteFormatException;

public class UspSubscriptionUpdateResponse extends UspMessage
{
    /**
     * Codes 200 and 210 report progress. Any code from 400 to 499 counts as a failure, so the
     * named failures 400 to 402 are only part of the accepted range, and an unnamed code such as
     * 450 also passes validation.
     */
    public static class Status
    {
        public static final int STARTED = 200;
        public static final int COMPLETED = 210;
        static final int MIN_FAILURE_CODE = 400;
        static final int MAX_FAILURE_CODE = 499;
        public static final int DENIED_SERVICE_UNKNOWN = 400;
        public static final int DENIED_NOT_SUPPORTED = 401;
        public static final int TERMINATED = 402;
    }

    public static final String MESSAGE_CLASS_NAME  = "subscriptionUpdateResponse";

    private long mUpdateSeqNo;
    private int mStatus;

    private static void validateStatus( int status ) throws UniteFormatException
    {
        // Accepts exactly 200, 210, or 400 through 499 inclusive. For example, 404 passes, while
        // 300 and 500 throw.
        final boolean valid = (Status.STARTED == status) || (Status.COMPLETED == status) || ( ( Status.MIN_FAILURE_CODE <= status ) && ( Status.MAX_FAILURE_CODE >= status ) );
        if( !valid )
        {
            final String message = String.format( "Invalid status %s", status );
            throw new UniteFormatException( message );
        }
    }

    public UspSubscriptionUpdateResponse( int status, long seqNo ) throws UniteFormatException
    {
        // Both checks run before any field is assigned, so a rejected call throws before any field
        // is set.
        validateStatus( status );
        UspSubscriptionService.validateSeqNo( seqNo );

        mStatus = status;
        mUpdateSeqNo = seqNo;
    }


    @Override
    public String getMessageClassName()
    {
        return MESSAGE_CLASS_NAME;
    }

    public int getStatus()
    {
        return mStatus;
    }

    public long getUpdateSeqNo()
    {
        return mUpdateSeqNo;
    }

    protected UspSubscriptionUpdateResponse( Parcel in, ParcelHelper helper ) throws UniteFormatException
    {
        super( in, helper );

        // This class's fields sit between their own helper markers, after the superclass has read
        // its part. The finally block makes endReadParcel run even when validation throws.
        helper.startReadParcel( in );
        try
        {
            // The read order must match writeToParcel: the int status first, then the long
            // sequence number.
            mStatus = in.readInt();
            mUpdateSeqNo = in.readLong();

            validateStatus( mStatus );
            UspSubscriptionService.validateSeqNo( mUpdateSeqNo );
        }
        finally
        {
            helper.endReadParcel( in );
        }
    }

    @Override
    public void writeToParcel( Parcel out, int flags )
    {
        writeToParcel( out, flags, new ParcelHelper() );
    }

    @Override
    public void writeToParcel( Parcel out, int flags, ParcelHelper helper )
    {
        super.writeToParcel( out, flags, helper );

        helper.startWriteParcel( out );
        out.writeInt( mStatus );
        out.writeLong( mUpdateSeqNo );
        helper.endWriteParcel( out );
    }

    public static final Creator<UspSubscriptionUpdateResponse> USP_CREATOR = new Creator<UspSubscriptionUpdateResponse>(

        )
    {
        @Override

        public UspSubscriptionUpdateResponse createFromParcel( Parcel in )
        {
            UspSubscriptionUpdateResponse spdu = null;

            try
            {
                // A UniteFormatException is swallowed here, so an invalid parcel gives the caller
                // null.
                spdu = new UspSubscriptionUpdateResponse( in, new ParcelHelper() );
            }
            catch( UniteFormatException e )
            {

            }
            return spdu;
        }

        @Override
        public UspSubscriptionUpdateResponse[] newArray( int size )
        {
            return new UspSubscriptionUpdateResponse[ size ];
        }
    };
}
