package com.ralvenex.myco.barcodescanner;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/** Barcode scan result. */
public final class ScanResult implements Parcelable
{
    public static final Parcelable.Creator<ScanResult> CREATOR = new Creator<ScanResult>() {
        @Override public ScanResult createFromParcel(Parcel in) { return new ScanResult(in); }
        @Override public ScanResult[] newArray(int size) { return new ScanResult[size]; }
    };
    private final Symbology mSymbology;
    private final List<byte[]> mData;
    private final String mDataAsString;

    private ScanResult(Parcel in)
    {
        // Read order must match writeToParcel: symbology, data list, then string.
        mSymbology = Symbology.CREATOR.createFromParcel(in);
        mData = new ArrayList<>();
        in.readList(mData, byte[].class.getClassLoader());
        mDataAsString = in.readString();
    }

    ScanResult(Symbology symbology, List<byte[]> data, String dataAsString)
    {
        mSymbology = symbology;
        // The list is stored as given and getAllData returns that same list, so changes by either
        // side are shared.
        mData = data;
        mDataAsString = dataAsString;
    }

    /**
     * Gets the symbology of the scanned barcode.
     *
     * @return The symbology.
     */
    public Symbology getSymbology()
    {
        return mSymbology;
    }

    /**
     * Gets the first data element that was encoded in the scanned barcode.
     *
     * <p>An empty array is returned when there is no data.</p>
     *
     * @return The first decoded data element.
     * @see #getAllData()
     */
    public byte[] getData()
    {
        // An empty list yields a new zero-length array, never null.
        if(mData.isEmpty())
            return new byte[0];
        return mData.get(0);
    }

    /**
     * Gets all the data that was encoded in the scanned barcode.
     *
     * @return The list of data.
     */
    public List<byte[]> getAllData()
    {
        return mData;
    }

    /**
     * Gets the decoded data as a string.
     *
     * @return Decoded data as a String or null.
     * @see #getData()
     */
    @Nullable
    public String getDataAsString()
    {
        return mDataAsString;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append('(').append(mSymbology.toString()).append(')');
        // The count appears only for more than one element. For example, three elements with text
        // "abc" give "(symbology) [3] : abc".
        if(mData.size() > 1)
            sb.append(" [").append(mData.size()).append(']');
        if(mDataAsString != null)
            sb.append(" : ").append(mDataAsString);
        return sb.toString();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Written inline without a type marker, matching Symbology.CREATOR on read.
        mSymbology.writeToParcel(dest, flags);
        dest.writeList(mData);
        dest.writeString(mDataAsString);
    }
}
