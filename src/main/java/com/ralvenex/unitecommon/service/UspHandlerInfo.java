/*
 * Pairs a handler service's ComponentName with the message class it handles, so the pair can
 * travel inside Intents and Bundles as a Parcelable. Both writing and reading wrap the two fields
 * in ParcelHelper start and end calls. CREATOR rebuilds instances through the private Parcel
 * constructor.
 */
package com.ralvenex.unitecommon.service;

import android.content.ComponentName;
import android.os.Parcel;
import android.os.Parcelable;

import com.ralvenex.application.ParcelHelper;

public class UspHandlerInfo implements ParcelHelper.ExtendedParcelable {
    private ComponentName mHandlerServiceComponentName;
    private String mUspMessageClass;

    public UspHandlerInfo(ComponentName componentName, String uspMessageClass) {
        mHandlerServiceComponentName = componentName;
        mUspMessageClass = uspMessageClass;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, component first and then
     * string; changing one order without the other corrupts every parcel.
     */
    private UspHandlerInfo(Parcel in, ParcelHelper parcelHelper) {
        parcelHelper.startReadParcel(in);
        mHandlerServiceComponentName = in.readParcelable(ComponentName.class.getClassLoader());
        mUspMessageClass = in.readString();
        parcelHelper.endReadParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The plain Parcelable entry point delegates with a fresh ParcelHelper, matching what
        // CREATOR uses on the read side.
        writeToParcel(dest, flags, new ParcelHelper());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags, ParcelHelper parcelHelper) {
        parcelHelper.startWriteParcel(dest);
        dest.writeParcelable(mHandlerServiceComponentName, flags);
        dest.writeString(mUspMessageClass);
        parcelHelper.endWriteParcel(dest);
    }

    public ComponentName getHandlerServiceComponentName() {
        return mHandlerServiceComponentName;
    }

    public String getUspMessageClass() {
        return mUspMessageClass;
    }

    public static final Parcelable.Creator<UspHandlerInfo> CREATOR = new Parcelable.Creator<UspHandlerInfo>() {
        @Override
        public UspHandlerInfo createFromParcel(Parcel in) {
            return new UspHandlerInfo(in, new ParcelHelper());
        }

        @Override
        public UspHandlerInfo[] newArray(int size) {
            return new UspHandlerInfo[size];
        }
    };
}
