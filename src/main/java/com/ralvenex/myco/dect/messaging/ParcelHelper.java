package com.ralvenex.myco.dect.messaging;

import android.os.Parcel;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Assistance class to help working with parcelable for advanced cases.
 */
class ParcelHelper {
    /**
     * Indicates the character set used by the String to bytes and back conversion.
     */
    public static final Charset BYTES_CHARSET = StandardCharsets.UTF_8;

    private int mEndPosition;
    private final Parcel mParcel;

    ParcelHelper(Parcel aParcel) {
        mParcel = aParcel;
    }
    
    /**
     * Convert ExpandableParcelable type to byte array.
     * @param parcelable Object to be converted.
     * @return Byte array. 
     */
    public static byte[] toBytes(ExpandableParcelable parcelable) {
        Parcel parcel = Parcel.obtain();
        try {
            new ParcelHelper(parcel).writeExpandableParcelable(parcelable);
            return parcel.marshall();
        } finally {
            parcel.recycle();
        }
    }

    /**
     * Write the given parcelable preceded by a version value and the size of its data,
     * so that a reader can skip any trailing data it doesn't know.
     * @param expandableParcelable instance for write.
     */
    public void writeExpandableParcelable(ExpandableParcelable expandableParcelable) {
        // The layout is a version int (always 0), then a size int, then the object data. The size
        // is patched after the data is written.
        mParcel.writeInt(0);
        int dataPosition = mParcel.dataPosition();
        mParcel.writeInt(0);
        expandableParcelable.writeToParcel(mParcel, this);
        int endPosition = mParcel.dataPosition();
        // This moves back to the size slot. For example, with the slot at 8 and the data ending at
        // 32, the size written is 32 - 8 - 4 = 20 bytes.
        mParcel.setDataPosition(dataPosition);
        // Size of the data following the size field itself
        mParcel.writeInt(endPosition - dataPosition - 4);
        // Restoring the end position makes later writes append after this object.
        mParcel.setDataPosition(endPosition);
    }

    public <T> T createExpandableParcelable(Class<T> expandableParcelableClass) {
        int outerEndPosition = mEndPosition;

        try {
            mParcel.readInt(); //This is a version, now not used
            // readInt() runs before dataPosition(), so the sum is the position just past the data:
            // 20 + 12 = 32 in the example above.
            mEndPosition = mParcel.readInt() + mParcel.dataPosition();

            Constructor<T> violentConstructor = expandableParcelableClass.
                    getConstructor(Parcel.class, ParcelHelper.class);
            return violentConstructor.
                    newInstance(mParcel, this);

        } catch (IllegalAccessException | InstantiationException |  NoSuchMethodException  e) {
            throw new IllegalArgumentException("Check constructor " +
                    expandableParcelableClass.getSimpleName() +
                    "(Parcel aSrcParcel, ParcelHelper aParcelHelper)", e);
        } catch (InvocationTargetException e) {
            // Exceptions thrown by the constructor itself come out as Error, which a catch of
            // Exception does not stop.
            throw new Error(e.getTargetException());
        } finally {
            //jump to end always, skipping any data the constructor didn't read
            mParcel.setDataPosition(mEndPosition);
            mEndPosition = outerEndPosition;
        }
    }

    static <T> T create(Class<T> cls, byte[] data) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(data, 0, data.length);
            // unmarshall leaves the position at the end, so reading has to be rewound to 0.
            parcel.setDataPosition(0);
            return new ParcelHelper(parcel).createExpandableParcelable(cls);
        } finally {
            parcel.recycle();
        }
    }

    public boolean hasMoreData() {
        // This lets a reader pick up fields a newer writer appended. It turns false once the end
        // recorded in the header is reached.
        return mParcel.dataPosition() < mEndPosition;
    }

    public interface ExpandableParcelable {

        /**
         * Write the object's fields to the given parcel.
         * @param aDstParcel where write data
         * @param aParcelHelper itself to access some utilities
         */
        void writeToParcel(Parcel aDstParcel, ParcelHelper aParcelHelper);
    }
}
