package com.ralvenex.notificationmgr;

import android.os.Parcel;

import com.ralvenex.application.ParcelHelper;

/**
 * Base for notifications sent to the service. Each class writes its fields between the helper's
 * start and end markers, and reads them in the same order.
 */
public abstract class NotificationMgrNotification
        implements ParcelHelper.ExtendedParcelable {

    protected NotificationMgrNotification() {
        //  Protected instantiation forces subclassing
    }


    /**
     * Implementers of subclasses will have to call the parcel behavior of its super.
     * @param in the Parcel to read the values from.
     * @param parcelHelper the helper delimiting this class's part of the parcel.
     */
    protected NotificationMgrNotification(Parcel in, final ParcelHelper parcelHelper) {
        // endReadParcel runs even when startReadParcel throws, so the read is always closed.
        try {
            parcelHelper.startReadParcel(in);
        }
        finally {
            parcelHelper.endReadParcel(in);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each top-level write gets a fresh helper.
        writeToParcel(dest, flags, new ParcelHelper());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags, final ParcelHelper parcelHelper) {
        // This level has no fields, so it writes only the markers; the parcel constructor must
        // mirror this exactly.
        parcelHelper.startWriteParcel(dest);
        parcelHelper.endWriteParcel(dest);
    }
}
