/*
 * Represents a USP message whose class name has no dedicated type. It keeps that name so it can be
 * reported by getMessageClassName and carried through a Parcel. The name is written after the
 * superclass fields, inside helper markers, and read back in the same order.
 */
package com.ralvenex.unitecommon.elements.usp;

import android.os.Parcel;

import com.ralvenex.application.ParcelHelper;
import com.ralvenex.unitecommon.UniteFormatException;

public class UspUnsupported extends UspMessage
{
    private String mMessageClass;

    public UspUnsupported( String messageClass )
    {
        mMessageClass = messageClass;

        // A null name becomes the empty string, so objects built through this constructor never
        // report a null class name.
        if( mMessageClass == null )
        {
            mMessageClass = "";
        }
    }

    @Override
    public String getMessageClassName()
    {
        return mMessageClass;
    }

    protected UspUnsupported( Parcel in, ParcelHelper helper ) throws UniteFormatException
    {
        super( in, helper );

        helper.startReadParcel( in );
        // This path does not replace null, so the object holds whatever readString returns.
        mMessageClass = in.readString();
        helper.endReadParcel( in );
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
        out.writeString( mMessageClass );
        helper.endWriteParcel( out );
    }

    public static final Creator<UspUnsupported> USP_CREATOR = new Creator<UspUnsupported>()
    {

        @Override
        public UspUnsupported createFromParcel( Parcel in )
        {

            UspUnsupported spdu = null;

            try
            {
                // Any UniteFormatException leaves spdu null, so the caller receives null.
                spdu = new UspUnsupported( in, new ParcelHelper() );
            }
            catch( UniteFormatException e )
            {

            }
            return spdu;
        }

        @Override

        public UspUnsupported[] newArray( int size )
        {
            return new UspUnsupported[ size ];
        }
    };
}
