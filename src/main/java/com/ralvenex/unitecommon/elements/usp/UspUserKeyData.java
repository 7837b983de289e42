/*
 * A USP message carrying a key data string of at most 255 characters, where the empty string is
 * allowed. The string is written after the superclass fields inside helper markers. When read
 * back, it goes through setData again, so the length rule also holds for parcelled objects.
 */
package com.ralvenex.unitecommon.elements.usp;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvenex.application.ParcelHelper;
import com.ralvenex.unitecommon.UniteFormatException;

public class UspUserKeyData extends UspMessage
{
    public static final String MESSAGE_CLASS_NAME = "userKeyData";

    private static final int DATA_MAX_LENGTH = 255;

    private String mData;

    public UspUserKeyData( String data ) throws UniteFormatException
    {
        setData( data );
    }

    @Override
    public String getMessageClassName()
    {
        return MESSAGE_CLASS_NAME;
    }

    public String getData()
    {
        return mData;
    }

    public void setData( String data ) throws UniteFormatException
    {
        // Null is rejected and there is no minimum, so "" passes. A 255-character string passes,
        // and a 256-character string throws.
        final boolean valid = ( null != data ) && ( DATA_MAX_LENGTH >= data.length() );
        if( !valid )
        {
            throw new UniteFormatException( "Invalid data %s", data );
        }
        mData = data;
    }

    protected UspUserKeyData( Parcel in, ParcelHelper helper ) throws UniteFormatException
    {
        super( in, helper );

        helper.startReadParcel( in );
        try
        {
            // If setData throws, the finally block still closes the helper's read section.
            setData( in.readString() );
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
        out.writeString( mData );
        helper.endWriteParcel( out );
    }

    public static final Creator<UspUserKeyData> USP_CREATOR = new Creator<UspUserKeyData>()
    {

        @Override
        public UspUserKeyData createFromParcel( Parcel in )
        {
            UspUserKeyData spdu = null;

            try
            {
                // A validation failure is swallowed, so USP_CREATOR returns null.
                spdu = new UspUserKeyData( in, new ParcelHelper() );
            }
            catch( UniteFormatException e )
            {

            }
            return spdu;
        }

        @Override
        public UspUserKeyData[] newArray( int size )
        {
            return new UspUserKeyData[ size ];
        }
    };

    /**
     * The standard CREATOR reuses UspMessage.CREATOR through an unchecked cast instead of
     * USP_CREATOR. Unparcelling through CREATOR therefore returns whatever that creator builds,
     * and the cast itself is not checked at this point.
     */
    public static final Parcelable.Creator<UspUserKeyData> CREATOR = (Parcelable.Creator<UspUserKeyData>) UspMessage.CREATOR;
}
