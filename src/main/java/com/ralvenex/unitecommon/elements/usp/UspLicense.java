/*
 * Holds a license as a long content value plus an optional revision number from 0 to 999. The
 * revision starts unset at -1, setRevision enforces the range, and hasRevision reports whether a
 * revision was set. Parceling writes the content, a one-bit option mask and the revision only when
 * set. The reading constructor restores the revision through setRevision, so an out-of-range
 * parcelled revision makes CREATOR return null.
 */
package com.ralvenex.unitecommon.elements.usp;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvenex.application.ParcelHelper;
import com.ralvenex.unitecommon.UniteFormatException;
import com.ralvenex.unitecommon.elements.UniteElement;

public class UspLicense implements ParcelHelper.ExtendedParcelable, UniteElement
{

    private static final int OPTIONAL_REVISION = 0x01;

    /**
     * -1 lies outside 0..999, so it marks an unset revision without clashing with any valid value.
     */
    private static final int REVISION_NOT_SET = -1;
    private static final int REVISION_MIN = 0;
    private static final int REVISION_MAX = 999;

    private long mContent;
    private int mRevision = REVISION_NOT_SET;

    public UspLicense(long content)
    {
        mContent = content;
    }


    // --- parcelable ---

    public static final Parcelable.Creator<UspLicense> CREATOR = new Parcelable.Creator<UspLicense>()
    {
        @Override
        public UspLicense createFromParcel(Parcel in)
        {
            UspLicense parcelable = null;

            try
            {
                parcelable = new UspLicense(in, new ParcelHelper());
            }
            catch (UniteFormatException e)
            {
                // invalid parcel data yields null
            }

            return parcelable;
        }

        @Override
        public UspLicense[] newArray(int size)
        {
            return new UspLicense[size];
        }
    };

    protected UspLicense(Parcel in, ParcelHelper helper) throws UniteFormatException
    {
        helper.startReadParcel(in);

        try
        {
            // Read order mirrors writeToParcel: content, mask, then the revision only if its bit
            // is set.
            mContent = in.readLong();

            int options = in.readInt();
            if ((options & OPTIONAL_REVISION) != 0)
            {
                setRevision(in.readInt());
            }
        }
        finally
        {
            helper.endReadParcel(in);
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
    public void writeToParcel(Parcel dest, int flags, ParcelHelper helper)
    {
        helper.startWriteParcel(dest);
        dest.writeLong(mContent);
        // The mask is 1 when a revision follows and 0 otherwise. Revision 12 writes content, 1,
        // 12, while an unset revision writes content, 0.
        dest.writeInt(mRevision != REVISION_NOT_SET ? OPTIONAL_REVISION : 0);

        if (mRevision != REVISION_NOT_SET)
        {
            dest.writeInt(mRevision);
        }

        helper.endWriteParcel(dest);
    }

    // --- getters and setters
    public long getContent()
    {
        return mContent;
    }

    public int getRevision()
    {
        return mRevision;
    }

    public void setRevision(int revision) throws UniteFormatException
    {
        // Inclusive range check: 0 and 999 are accepted, while -1 or 1000 throws. setRevision
        // therefore never restores the unset state.
        if (revision < REVISION_MIN || revision > REVISION_MAX)
        {
            throw new UniteFormatException("Invalid value: %d.", revision);
        }
        mRevision = revision;
    }

    public boolean hasRevision()
    {
        return mRevision != REVISION_NOT_SET;
    }

}
