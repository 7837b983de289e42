/*
 * Holds a set of problem flags as an int bit mask, such as combinations of the ProblemType
 * constants, and parcels it after the base-class fields. setProblemType replaces the whole mask,
 * clearProblemType removes bits from it, and getProblemTypes reads it.
 */
package com.ralvenex.notificationmgr.problem;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvenex.application.ParcelHelper;
import com.ralvenex.notificationmgr.NotificationMgrNotification;

public class ProblemNotification extends NotificationMgrNotification
{

    private int mProblemTypes;

    protected ProblemNotification(int problemTypes)
    {
        mProblemTypes = problemTypes;
    }

    public static ProblemNotification createInstance(int problemTypes)
    {
        return new ProblemNotification(problemTypes);
    }

    /**
     * This assigns rather than ORs: with a mask of 0x09, setProblemType(0x02) leaves 0x02, not
     * 0x0B.
     */
    public void setProblemType(int problemType)
    {
        mProblemTypes = problemType;
    }

    /**
     * Clears every bit set in the argument and keeps the rest: a mask of 0x09 cleared with 0x08
     * gives 0x01. Clearing bits that are not set changes nothing.
     */
    public void clearProblemType(int problemType)
    {
        mProblemTypes &= ~problemType;
    }

    public int getProblemTypes()
    {
        return mProblemTypes;
    }

    // Parcelable implementation

    public static final Parcelable.Creator<ProblemNotification> CREATOR = new Parcelable.Creator<ProblemNotification>()
    {
        @Override
        public ProblemNotification createFromParcel(Parcel  in)
        {
            return new ProblemNotification(in, new ParcelHelper());
        }

        @Override
        public ProblemNotification[] newArray(int size)
        {
            return new ProblemNotification[size];
        }
    };

    ProblemNotification(Parcel parcel, ParcelHelper parcelHelper)
    {
        super(parcel, parcelHelper);
        parcelHelper.startReadParcel(parcel);
        try
        {
            // A single int, matching what writeToParcel writes.
            mProblemTypes = parcel.readInt();
        }
        finally
        {
            parcelHelper.endReadParcel(parcel);
        }
    }

    @Override
    public void writeToParcel(Parcel  parcel, int flags)
    {
        writeToParcel(parcel, flags, new ParcelHelper());
    }

    @Override
    public void writeToParcel(Parcel  parcel, int flags, ParcelHelper parcelHelper)
    {
        super.writeToParcel(parcel, flags, parcelHelper);
        parcelHelper.startWriteParcel(parcel);

        parcel.writeInt(mProblemTypes);

        parcelHelper.endWriteParcel(parcel);
    }
}
