/*
 * Wraps one call-setup message as a paging notification whose paging id is that message's unique
 * id, plus an unread count handed to PagingNotification. It is parceled by writing the
 * PagingNotification fields, then the embedded call-setup message between ParcelHelper start and
 * end calls, and it is rebuilt in the same order.
 */
package com.ralvenex.notificationmgr.paging;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvenex.application.ParcelHelper;
import com.ralvenex.unitecommon.elements.usp.UspCallSetup;
import com.ralvenex.unitecommon.elements.usp.UspMessage;

public class CallSetupNotification extends PagingNotification
{
    private UspCallSetup mUspCallSetup;

    protected CallSetupNotification(UspCallSetup uspCallSetup, int nbrUnread)
    {
        super(uspCallSetup.getUniqueId(), nbrUnread);
        mUspCallSetup = uspCallSetup;
    }

    public static CallSetupNotification createInstance(UspCallSetup uspCallSetup, int nbrUnread)
    {
        // A null message returns null here instead of reaching the constructor, which calls
        // getUniqueId on it.
        if (uspCallSetup == null)
        {
            return null;
        }

        return new CallSetupNotification(uspCallSetup, nbrUnread);
    }

    public UspCallSetup getUspCallSetup()
    {
        return mUspCallSetup;
    }


    // Parcelable implementation

    public static final Parcelable.Creator<CallSetupNotification> CREATOR = new Parcelable.Creator<CallSetupNotification>()
    {
        @Override
        public CallSetupNotification createFromParcel(Parcel  in)
        {
            return new CallSetupNotification(in, new ParcelHelper());
        }

        @Override
        public CallSetupNotification[] newArray(int size)
        {
            return new CallSetupNotification[size];
        }
    };

    CallSetupNotification(Parcel parcel, ParcelHelper parcelHelper)
    {
        super(parcel, parcelHelper);
        parcelHelper.startReadParcel(parcel);
        try
        {
            // The message is rebuilt through the generic UspMessage creator and then cast, so a
            // parcel holding another message subtype throws ClassCastException here.
            mUspCallSetup = (UspCallSetup)UspMessage.CREATOR.createFromParcel(parcel);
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

        // The nested message is written with its own new ParcelHelper rather than the one passed
        // in.
        mUspCallSetup.writeToParcel(parcel, flags, new ParcelHelper());

        parcelHelper.endWriteParcel(parcel);
    }
}
