/*
 * Carries two text lines and the sent-to-driver and on flags of the TopDisplay state. It is
 * parceled between processes inside a Bundle under the key "value". Each parcel is framed by
 * ParcelHelper start and end calls around the four fields. The private constructor must read the
 * fields in the same order that writeToParcel writes them.
 */
package com.ralvenex.notificationmgr;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.ralvenex.application.ParcelHelper;

public class TopdisplayState implements ParcelHelper.ExtendedParcelable{
    private String mLastLine1;
    private String mLastLine2;
    private boolean mSentToDriver;
    private boolean mIsOn;

    TopdisplayState() { }

    private TopdisplayState(Parcel in, final ParcelHelper parcelHelper) {
        parcelHelper.startReadParcel(in);
        setLastLine1(in.readString());
        setLastLine2(in.readString());
        setSentToDriver(in.readInt() != 0);
        setOn(in.readInt() != 0);
        parcelHelper.endReadParcel(in);
    }

    public TopdisplayState setLastLine1(String lastLine1) {
        mLastLine1 = lastLine1;
        return this;
    }

    public TopdisplayState setLastLine2(String lastLine2) {
        mLastLine2 = lastLine2;
        return this;
    }

    public boolean isOn() {
        return mIsOn;
    }

    public TopdisplayState setOn(boolean on) {
        mIsOn = on;
        return this;
    }

    public boolean isSentToDriver() {
        return mSentToDriver;
    }

    public TopdisplayState setSentToDriver(boolean sentToDriver) {
        mSentToDriver = sentToDriver;
        return this;
    }

    public String getLastLine1() {
        return mLastLine1;
    }

    public String getLastLine2() {
        return mLastLine2;
    }

    /**
     * Returns the same value as isSentToDriver.
     */
    public boolean getSentToDriver() {
        return isSentToDriver();
    }

    private static final String BUNDLE_KEY = "value";

    /**
     * Wraps this state in a new Bundle. respondWithTopDisplayState sends that Bundle back through
     * the ResultReceiver.
     */
    Bundle toBundle() {
        final Bundle out = new Bundle();
        out.putParcelable(BUNDLE_KEY, this);
        return out;
    }

    /**
     * A null bundle, such as the one sent when the service has no state, gives null. Setting the
     * caller's class loader lets getParcelable find this class's CREATOR.
     */
    static TopdisplayState fromBundle(Bundle in, Context context) {
        if (in == null) {
            return null;
        }
        in.setClassLoader(context.getClassLoader());
        return in.getParcelable(BUNDLE_KEY);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags, ParcelHelper parcelHelper) {
        parcelHelper.startWriteParcel(dest);
        dest.writeString(getLastLine1());
        dest.writeString(getLastLine2());
        dest.writeInt(isSentToDriver() ? 1 : 0);
        dest.writeInt(isOn() ? 1 : 0);
        parcelHelper.endWriteParcel(dest);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeToParcel(dest, flags, new ParcelHelper());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each read gets a fresh ParcelHelper, just as the two-argument writeToParcel creates one for
     * each write.
     */
    public static final Parcelable.Creator<TopdisplayState> CREATOR = new Parcelable.Creator<TopdisplayState>() {
        @Override
        public TopdisplayState createFromParcel(Parcel in) {
            return new TopdisplayState(in, new ParcelHelper());
        }

        @Override
        public TopdisplayState[] newArray(int size) {
            return new TopdisplayState[size];
        }
    };

    public interface Delegate {
        void onResult(TopdisplayState result);
    }
}
