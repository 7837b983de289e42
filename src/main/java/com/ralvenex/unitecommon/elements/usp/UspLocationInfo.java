/*
 * A message that carries an optional list of UspLocation entries, written after the base message
 * fields as a typed list. It can be wrapped into a Bundle under a fixed key and unwrapped again.
 * Android unparcelling goes through the base UspMessage.CREATOR, while USP_CREATOR builds this
 * class directly from a Parcel.
 */
package com.ralvenex.unitecommon.elements.usp;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.ralvenex.application.ParcelHelper;
import com.ralvenex.unitecommon.UniteFormatException;

import java.util.ArrayList;
import java.util.List;

public class UspLocationInfo extends UspMessage {

    public static final String MESSAGE_CLASS_NAME = "locationInfo";
    
    private static final String BUNDLE_KEY_LOCATION_INFO = "location_info_key";

    /**
     * Null until the first addLocation or parcel read; hasLocations tests for null, not for
     * emptiness.
     */
    private List<UspLocation> mLocations;

    public UspLocationInfo() {}

    protected UspLocationInfo(Parcel in, ParcelHelper helper) throws UniteFormatException {

        super(in, helper);

        helper.startReadParcel(in);

        try {
            // Each entry is rebuilt with UspLocation.CREATOR, so an entry that fails validation
            // comes back as a null element in the list.
            mLocations = in.createTypedArrayList(UspLocation.CREATOR);
        } finally {
            helper.endReadParcel(in);
        }
    }

    @Override
    public String getMessageClassName() {
        return MESSAGE_CLASS_NAME;
    }

    public int getLocationsCount() {
        return mLocations != null ? mLocations.size() : 0;
    }

    /**
     * Returns null when no location has been added, unlike getLocationsCount, which reports 0.
     */
    public Iterable<UspLocation> getLocationIterable() {
        return mLocations;
    }

    public void addLocation(UspLocation location) {

        // Null locations are skipped, so this path never puts a null into the list.
        if (location == null)
            return;

        if (mLocations == null) {
            mLocations = new ArrayList<UspLocation>();
        }

        mLocations.add(location);
    }

    public boolean hasLocations() {
        return mLocations != null;
    }
    
    /**
     * Stores this object itself as the Parcelable under the fixed key, so fromBundle reads it back
     * with the same key.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putParcelable(BUNDLE_KEY_LOCATION_INFO, this);
        return bundle;
    }
    
    public static UspLocationInfo fromBundle(Bundle bundle) {
        UspLocationInfo value = null;
        // Returns null when the key is absent; the cast assumes the stored value is a
        // UspLocationInfo.
        if (bundle.containsKey(BUNDLE_KEY_LOCATION_INFO)) {
            value = (UspLocationInfo)bundle.getParcelable(BUNDLE_KEY_LOCATION_INFO);
        }
        return value;
    }

    public static final Parcelable.Creator<UspLocationInfo> USP_CREATOR = new Parcelable.Creator<UspLocationInfo>() {

        public UspLocationInfo createFromParcel(Parcel in) {

            UspLocationInfo result = null;

            try {
                result = new UspLocationInfo(in, new ParcelHelper());
            } catch (UniteFormatException e) {}

            return result;
        }

        public UspLocationInfo[] newArray(int size) {
            return new UspLocationInfo[size];
        }
    };

    // Android unparcelling goes through the generic message creator
    public static final Parcelable.Creator<UspLocationInfo> CREATOR = (Parcelable.Creator<UspLocationInfo>) UspMessage.CREATOR;

    @Override
    public void writeToParcel(Parcel out, int flags) {
        writeToParcel(out, flags, new ParcelHelper());
    }

    @Override
    public void writeToParcel(Parcel out, int flags, ParcelHelper helper) {

        super.writeToParcel(out, flags, helper);

        helper.startWriteParcel(out);

        // A null list is written as a null typed list, and createTypedArrayList turns it back into
        // null on read.
        out.writeTypedList(mLocations);

        helper.endWriteParcel(out);
    }
}
