/*
 * Describes one subscribed service by type (1 to 3) and name (1 to 255 characters), with an
 * optional sequence number and maximum buffer size where 0 means unset. The public constructor
 * checks type and name, and the setters check their ranges and throw UniteFormatException. The
 * parcel constructor reads all four fields in the order writeToParcel writes them and runs the
 * sequence number and buffer size through the same setters. The response's Service subclass
 * appends its own section after these fields.
 */
package com.ralvenex.unitecommon.elements.usp;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.ralvenex.application.ParcelHelper;
import com.ralvenex.unitecommon.UniteFormatException;
import com.ralvenex.unitecommon.elements.UniteElement;

/**
 * Represents a service in a subscription request or update request.
 */
public class UspSubscriptionService implements UniteElement, ParcelHelper.ExtendedParcelable
{
    private static final int MAX_NAME_LENGTH = 255;

    /** Maximum allowed maxBufSize value. */
    private static final int MAX_BUF_SIZE_VALUE  = 999999;
    /**
     * Upper bound 0xFFFFFFFF; the sequence number is a long so values above Integer.MAX_VALUE
     * still fit.
     */
    private static final long MAX_SEQ_NO = 0x0FFFFFFFFL;

    public static final class Type
    {
        /**
         * Highest accepted type; validation allows 1 through MAX_VALUE, so a new type constant
         * needs this raised.
         */
        static final int MAX_VALUE = 3;

        static public final int CLASS    = 1;
        static public final int FUNCTION = 2;
        static public final int DATABASE = 3;
    }

    private int mType;
    private String mName;
    /**
     * 0 means no sequence number; hasSeqNo tests this, so 0 cannot be sent as a real value.
     */
    private long mSeqNo;
    private int mMaxBufSize;

    public UspSubscriptionService(int type, String name) throws UniteFormatException
    {
        // The name check comes first, so a call with both a bad name and a bad type reports the
        // name.
        if (name == null || name.isEmpty() || name.length() > MAX_NAME_LENGTH)
        {
            throw new UniteFormatException(String.format("Invalid service name %s", name));
        }

        if (type <= 0 || type > Type.MAX_VALUE)
        {
            throw new UniteFormatException(String.format("Invalid service type %d", type));
        }

        mType = type;
        mName = name;
    }

    /**
     * Accepts 0 through 0xFFFFFFFF; for example -1 or 0x100000000 throws.
     */
    static void validateSeqNo(long seqNo) throws UniteFormatException
    {
        if (seqNo < 0 || seqNo > MAX_SEQ_NO)
        {
            throw new UniteFormatException(String.format("Invalid seqNo %d", seqNo));
        }
    }

    public int getType()
    {
        return mType;
    }

    public String getName()
    {
        return mName;
    }

    public boolean hasSeqNo()
    {
        return 0 != mSeqNo;
    }

    public long getSeqNo()
    {
        return mSeqNo;
    }

    public void setSeqNo(long seqNo) throws UniteFormatException
    {
        validateSeqNo(seqNo);
        mSeqNo = seqNo;
    }

    public boolean hasMaxBufSize()
    {
        return mMaxBufSize != 0;
    }

    public int getMaxBufSize()
    {
        return mMaxBufSize;
    }

    /**
     * Range 0 to 999999, with 0 meaning unset; for example 1000000 throws.
     */
    public void setMaxBufSize(int maxBufSize) throws UniteFormatException
    {
        if (maxBufSize < 0 || maxBufSize > MAX_BUF_SIZE_VALUE)
        {
            throw new UniteFormatException(String.format("Invalid buf size %d", maxBufSize));
        }
        mMaxBufSize = maxBufSize;
    }

    protected UspSubscriptionService(Parcel source, ParcelHelper helper) throws UniteFormatException
    {
        helper.startReadParcel(source);

        try
        {
            mType = source.readInt();
            mName = source.readString();
            // Going through the setters means an out-of-range sequence number or buffer size in
            // the parcel throws UniteFormatException.
            setSeqNo(source.readLong());
            setMaxBufSize(source.readInt());
        }
        finally
        {
            helper.endReadParcel(source);
        }
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        writeToParcel(dest, flags, new ParcelHelper());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags, @NonNull ParcelHelper helper)
    {
        helper.startWriteParcel(dest);

        // All four fields are always written, even when seqNo and maxBufSize are 0, so the reader
        // can consume a fixed layout.
        dest.writeInt(mType);
        dest.writeString(mName);
        dest.writeLong(mSeqNo);
        dest.writeInt(mMaxBufSize);

        helper.endWriteParcel(dest);
    }

    public static final Parcelable.Creator<UspSubscriptionService> CREATOR = new Parcelable.Creator<UspSubscriptionService>()
    {
        @Override
        public UspSubscriptionService createFromParcel(Parcel source)
        {
            UspSubscriptionService result;

            try
            {
                // Null is returned instead of an exception when a value fails validation.
                result = new UspSubscriptionService(source, new ParcelHelper());
            }
            catch (UniteFormatException e)
            {
                result = null;
            }

            return result;
        }

        @Override
        public UspSubscriptionService[] newArray(int size)
        {
            return new UspSubscriptionService[size];
        }
    };
}
