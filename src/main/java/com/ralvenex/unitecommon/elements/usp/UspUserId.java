/*
 * Holds a user id string of 1 to 50 characters, plus an optional access flag that is read-only or
 * read-write. In a Parcel the content string comes first, then a long bitmask of the optional
 * fields present, then the access int only when the OPTIONAL_ACCESS bit is set. The reading
 * constructor follows that layout and validates through setContent and setAccessReadOnly. CREATOR
 * returns null for a parcel that fails those checks.
 */
package com.ralvenex.unitecommon.elements.usp;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvenex.application.ParcelHelper;
import com.ralvenex.unitecommon.UniteFormatException;
import com.ralvenex.unitecommon.elements.UniteElement;

public class UspUserId implements ParcelHelper.ExtendedParcelable, UniteElement
{
    public static final Parcelable.Creator<UspUserId> CREATOR = new Parcelable.Creator<UspUserId>()
    {
        @Override

        public UspUserId createFromParcel( Parcel in )
        {
            UspUserId msg = null;

            try
            {
                msg = new UspUserId( in, new ParcelHelper() );
            }
            catch( UniteFormatException e )
            {

            }
            return msg;
        }

        @Override
        public UspUserId[] newArray( int size )
        {
            return new UspUserId[ size ];
        }
    };

    /**
     * This bit in the optionals mask signals that an access int follows the mask.
     */
    private static final int OPTIONAL_ACCESS = 1;

    private static final int STRING_MIN_LENGTH = 1;
    private static final int STRING_MAX_LENGTH = 50;

    /**
     * Code 0 is the field default, so an id has no access value until setAccess runs or one is
     * read from a Parcel.
     */
    private static final class Access
    {
        private static final int NOT_SET = 0;
        private static final int READ_ONLY = 1;
        private static final int READ_WRITE = 2;
    }

    private String mContent;
    /**
     * Stores an Access code rather than a boolean, and starts at NOT_SET.
     */
    private int mAccessReadOnly;

    public UspUserId( String content ) throws UniteFormatException
    {
        setContent( content );
    }

    protected UspUserId( Parcel in, ParcelHelper helper ) throws UniteFormatException
    {
        helper.startReadParcel( in );
        try
        {
            setContent( in.readString() );
            // With mask 1, an access int is read next. With mask 0, this object's data ends after
            // the mask.
            final long optionals = in.readLong();
            if( 0 != ( optionals & OPTIONAL_ACCESS ) )
            {
                // Only 1 or 2 is accepted here. Absence is signalled by the mask, so a written 0
                // throws.
                setAccessReadOnly( in.readInt() );
            }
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
        helper.startWriteParcel( out );
        out.writeString( mContent );
        // Mirrors the reader: mask 1 followed by the int when access is set, otherwise mask 0 with
        // nothing after it.
        final long optionals = ( mAccessReadOnly != Access.NOT_SET ) ? OPTIONAL_ACCESS : 0;
        out.writeLong( optionals );
        if( Access.NOT_SET != mAccessReadOnly )
        {
            out.writeInt( mAccessReadOnly );
        }
        helper.endWriteParcel( out );
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public String getContent()
    {
        return mContent;
    }

    public void setContent( String content ) throws UniteFormatException
    {
        // For example, "" (length 0) and a 51-character string both throw. A null content fails on
        // length() with a NullPointerException rather than a UniteFormatException.
        if( ( STRING_MIN_LENGTH > content.length() ) || ( STRING_MAX_LENGTH < content.length() ) )
        {
            throw new UniteFormatException( "Invalid value: %s.", content );
        }
        mContent = content;
    }

    public boolean hasContent()
    {
        return null != mContent;
    }

    public boolean isAccessReadOnly()
    {
        // Returns false for both READ_WRITE and NOT_SET; use hasAccess to tell those two apart.
        return Access.READ_ONLY == mAccessReadOnly;
    }

    public void setAccess( boolean isReadOnly )
    {
        if( isReadOnly )
        {
            mAccessReadOnly = Access.READ_ONLY;
        }
        else
        {
            mAccessReadOnly = Access.READ_WRITE;
        }
    }

    private void setAccessReadOnly( int accessReadOnly ) throws UniteFormatException
    {
        // Maps the wire code onto the boolean setter, so 1 becomes READ_ONLY and 2 becomes
        // READ_WRITE.
        final boolean valid = ( Access.READ_ONLY == accessReadOnly ) || ( Access.READ_WRITE == accessReadOnly );
        if( !valid )
        {
            throw new UniteFormatException( "Invalid value: %d.", accessReadOnly );
        }
        boolean isReadOnly = ( Access.READ_ONLY == accessReadOnly );
        setAccess( isReadOnly );
    }

    public boolean hasAccess()
    {
        return Access.NOT_SET != mAccessReadOnly;
    }

}
