/*
 * Holds one location entry: an id string, a numeric type, an optional elapsed time and a triggered
 * flag, each checked by its setter. It writes itself to a Parcel directly, with no base message,
 * and the Parcel constructor reads the fields back in the same order inside the helper's start and
 * end calls. The time uses -1 as an unset marker that lies outside the setter's range, so it
 * arises only as the default or when read from a Parcel. The triggered flag is read only if the
 * helper reports more data, so a parcel without it loads with false.
 */
package com.ralvenex.unitecommon.elements.usp;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ralvenex.application.ParcelHelper;
import com.ralvenex.unitecommon.UniteFormatException;
import com.ralvenex.unitecommon.elements.UniteElement;

public final class UspLocation implements UniteElement, ParcelHelper.ExtendedParcelable {

    private static final int MAX_ID_LENGTH = 50;

    private static final int MIN_TIME_VALUE = 0;
    private static final int MAX_TIME_VALUE = 999999;
    private static final int TIME_NOT_SET = -1;

    private String mId;
    private int mType;
    /**
     * -1 marks the time as not set; setTime cannot store it because it rejects negative values.
     */
    private int mTime = TIME_NOT_SET;
    private boolean mIsTriggered;

    public static final class Type {
        public static final int MIN = 0;
        public static final int MAX = 999;

        public static final int IR_OR_LF = 2;
        public static final int MAC_ADDRESS = 8;

        private Type() {}
    }

    /**
     * Leaves the time unset (-1) and the triggered flag false.
     */
    public UspLocation(String id, int type) throws UniteFormatException {

        setId(id);
        setType(type);
    }

    public UspLocation(String id, int type, int time) throws UniteFormatException {

        this(id, type);
        setTime(time);
    }

    protected UspLocation(Parcel in, ParcelHelper helper) throws UniteFormatException {

        helper.startReadParcel(in);

        try {
            // The read order must match writeToParcel: id, type, time, then the triggered flag.
            setId(in.readString());
            setType(in.readInt());
            int time = in.readInt();
            if (time == TIME_NOT_SET) // An unset time bypasses range validation
                mTime = TIME_NOT_SET;
            else
                setTime(time);
            if (helper.hasMoreData(in)) { // The triggered flag is optional in the parcel
                setTriggered(in.readInt() != 0);
            }
        } finally {
            helper.endReadParcel(in);
        }
    }

    public void setId(String id) throws UniteFormatException {

        // Rejects null, empty, or longer than 50 characters; a 50-character id is accepted.
        if (TextUtils.isEmpty(id) || id.length() > MAX_ID_LENGTH) {
            throw new UniteFormatException(String.format("Invalid location id %s", id));
        }

        mId = id;
    }

    public String getId() {
        return mId;
    }

    public void setType(int type) throws UniteFormatException {

        // Accepts 0 through 999 inclusive.
        if (type < Type.MIN || type > Type.MAX) {
            throw new UniteFormatException(String.format("Invalid location type %d", type));
        }

        mType = type;
    }

    public int getType() {
        return mType;
    }

    public void setTime(int time) throws UniteFormatException {

        // Accepts 0 through 999999, so passing -1 to clear the time throws rather than unsetting
        // it.
        if (time < MIN_TIME_VALUE || time > MAX_TIME_VALUE) {
            throw new UniteFormatException(String.format("Invalid location elapsed time %d", time));
        }

        mTime = time;
    }

    public int getTime() {
        return mTime;
    }

    public boolean hasTime() {
        return mTime != TIME_NOT_SET;
    }

    public boolean isTriggered() {
        return mIsTriggered;
    }
    
    public void setTriggered(boolean isTriggered) {
        mIsTriggered = isTriggered;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns null when any field read from the parcel fails validation.
     */
    public static final Parcelable.Creator<UspLocation> CREATOR = new Parcelable.Creator<UspLocation>() {

        public UspLocation createFromParcel(Parcel in) {

            UspLocation result = null;

            try {
                result = new UspLocation(in, new ParcelHelper());
            } catch (UniteFormatException e) {}

            return result;
        }

        public UspLocation[] newArray(int size) {
            return new UspLocation[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        writeToParcel(out, flags, new ParcelHelper());
    }

    @Override
    public void writeToParcel(Parcel out, int flags, ParcelHelper helper) {

        helper.startWriteParcel(out);

        out.writeString(mId);
        out.writeInt(mType);
        // Writes -1 when the time is unset, and the reader recognizes that value and restores it
        // without range checking.
        out.writeInt(mTime);
        // Stored as 1 or 0; the reader treats any non-zero value as true.
        out.writeInt(mIsTriggered ? 1 : 0);

        helper.endWriteParcel(out);
    }
}
