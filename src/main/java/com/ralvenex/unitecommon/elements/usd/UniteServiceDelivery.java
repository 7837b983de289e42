package com.ralvenex.unitecommon.elements.usd;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvenex.application.ParcelHelper;
import com.ralvenex.unitecommon.UniteFormatException;
import com.ralvenex.unitecommon.elements.UniteElement;

/**
 * One object of this class is one UNITE Service delivery
 *
 */
public abstract class UniteServiceDelivery implements UniteElement, ParcelHelper.ExtendedParcelable {

    /**
     * Holds the value accepted by validateRefId, so it is always 1 to 20 characters long.
     */
    private String mRefId;

    /**
     * Setup starts with given mandatory field (RefId).
     * 
     * @param strRefId the Cross Reference Id for Delivery Reports.
     * @throws UniteFormatException On invalid parameter.
     */
    protected UniteServiceDelivery(String strRefId) throws UniteFormatException {
        mRefId = validateRefId(strRefId);
    }
    
    /**
     * Get the reference ID of the service delivery.
     * @return the reference identifier as a string
     */
    public String getReferenceId() {
        return mRefId;
    }

    /**
     * Check that the ReferenceId is in valid range.
     * @param strRefId the value to check
     * @return the given value, when valid
     * @throws UniteFormatException On invalid parameter.
     */
    protected static String validateRefId(String strRefId) throws UniteFormatException {
        boolean ok = (null != strRefId);
        if (ok) {
            ok = (strRefId.length() > 0) && (strRefId.length() <= 20);
        }
        if (!ok) {
            throw new UniteFormatException("Invalid RefId:%s", strRefId);
        }
        return strRefId;
    }
    
    /**
     * Maps a type name to one of the two concrete classes. UsdRequest is tested before
     * UsdResponse, and an unknown name throws instead of returning null.
     */
    public static Class<? extends UniteServiceDelivery> getClassFromTypeName(String strTypeName) throws UniteFormatException {
        Class
        <? extends UniteServiceDelivery> rv;
        if (UsdRequest.matchesType(strTypeName)) {
            rv = UsdRequest.class;
        } else if (UsdResponse.matchesType(strTypeName)) {
            rv = UsdResponse.class;
        } else {
            throw new UniteFormatException("Invalid usd type %s", strTypeName);
        }
        return rv;
    }
    /**
     * An unknown type name already throws in getClassFromTypeName. Because of that, every name
     * that gets past it maps to one of the two CREATORs here.
     */
    public static Parcelable.Creator<? extends UniteServiceDelivery> getParcelableCreator(String strTypeName) throws UniteFormatException {
        Class<? extends UniteServiceDelivery> clsRv = getClassFromTypeName(strTypeName);
        Parcelable.Creator<? extends UniteServiceDelivery> rv = null;
        if (UsdRequest.class == clsRv) {
            rv = UsdRequest.CREATOR;
        } else if (UsdResponse.class == clsRv) {
            rv = UsdResponse.CREATOR;
        }
        return rv;
    }
    
    public abstract String getTypeName();

    @Override
    public int describeContents() {
        return 0;
    }
    
    /**
     * Must read exactly what writeToParcel writes, in the same order, inside the same helper
     * bracket.
     */
    protected UniteServiceDelivery(Parcel in, ParcelHelper helper) throws UniteFormatException {
        helper.startReadParcel(in);
        // The RefId is validated inside try so that endReadParcel still runs when it is rejected.
        try {
            mRefId = validateRefId(in.readString());
        } finally {
            helper.endReadParcel(in);
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Each top-level write uses a new helper of its own.
        writeToParcel(out, flags, new ParcelHelper());
    }

    @Override
    public void writeToParcel(Parcel out, int flags, ParcelHelper helper) {
        helper.startWriteParcel(out);
        
        out.writeString(mRefId);

        helper.endWriteParcel(out);
    }
}
