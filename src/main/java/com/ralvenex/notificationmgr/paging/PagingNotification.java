/*
 * Records a paging id and a count of unread alerts, and parcels them after the
 * NotificationMgrNotification fields. createAlertInstance takes the count from the caller, while
 * createInstance fixes it at 0. CallSetupNotification extends this class and appends its own data
 * after these two fields.
 */
package com.ralvenex.notificationmgr.paging;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvenex.application.ParcelHelper;
import com.ralvenex.notificationmgr.NotificationMgrNotification;

public class PagingNotification extends NotificationMgrNotification
{
    private long mUspPagingId;
    private int mNbrUnreadAlerts;

    /**
     * Protected so that subclasses such as CallSetupNotification can supply the id and count; the
     * factory methods below also call it.
     */
    protected PagingNotification(long uspPagingId, int nbrUnreadAlerts)
    {
        mUspPagingId = uspPagingId;
        mNbrUnreadAlerts = nbrUnreadAlerts;
    }

    public static PagingNotification createAlertInstance(long uspPagingId, int nbrUnreadAlerts)
    {
        return new PagingNotification(uspPagingId, nbrUnreadAlerts);
    }

    public static PagingNotification createInstance(long uspPagingId)
    {
        return new PagingNotification(uspPagingId, 0);
    }

    public long getUspPagingId()
    {
        return mUspPagingId;
    }

    public int getNbrUnread()
    {
        return mNbrUnreadAlerts;
    }

    // Parcelable implementation

    public static final Parcelable.Creator<PagingNotification> CREATOR = new Parcelable.Creator<PagingNotification>()
    {
        @Override
        public PagingNotification createFromParcel(Parcel  in)
        {
            return new PagingNotification(in, new ParcelHelper());
        }

        @Override
        public PagingNotification[] newArray(int size)
        {
            return new PagingNotification[size];
        }
    };

    PagingNotification(Parcel parcel, ParcelHelper parcelHelper)
    {
        super(parcel, parcelHelper);
        parcelHelper.startReadParcel(parcel);
        try
        {
            // The order must match writeToParcel: the long id first, then the int count. Swapping
            // them would misread both values.
            mUspPagingId = parcel.readLong();
            mNbrUnreadAlerts = parcel.readInt();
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
        // super comes first because the Parcel constructor calls super(parcel, parcelHelper)
        // before it reads these two fields.
        super.writeToParcel(parcel, flags, parcelHelper);
        parcelHelper.startWriteParcel(parcel);

        parcel.writeLong(mUspPagingId);
        parcel.writeInt(mNbrUnreadAlerts);

        parcelHelper.endWriteParcel(parcel);
    }
}
