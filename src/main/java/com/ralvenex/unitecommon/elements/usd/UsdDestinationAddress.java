/*
 * Holds one destination of a delivery request: the address data inherited from UsdRequestAddress
 * plus a delivery time and an optional diversion-failure status code. Equality compares the
 * inherited fields, the time and the diversion status, while hashCode mixes only the inherited
 * hash and the time. Parcel round trips nest: the superclass section is written or read first,
 * then this class's own section framed by the same helper, holding the time, a presence flag and,
 * when flagged, the status code.
 */
package com.ralvenex.unitecommon.elements.usd;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvenex.application.ParcelHelper;
import com.ralvenex.unitecommon.UniteFormatException;
import com.ralvenex.unitecommon.elements.UniteAddress;
import com.ralvenex.unitecommon.elements.UniteTime;

public class UsdDestinationAddress extends UsdRequestAddress {

    private UniteTime mTime;
    
    private UsdStatusCode mDiversionStatus;
    
    public UsdDestinationAddress(UniteAddress addr, UniteTime time) {
        super(addr);
        mTime = time;
    }
    
    /**
     * Copies user name, call id and the validated mark from the given request address;
     * setValidated is called only when the source is validated.
     */
    public UsdDestinationAddress(UsdRequestAddress addr, UniteTime time) {
        super(addr.getAddress());
        this.setUserName(addr.getUserName());
        this.setCallId(addr.getCallId());
        if (addr.isValidated()) {
            this.setValidated();
        }
        mTime = time;
    }
    
    /**
     * Time value
     * @return Time of delivery
     */
    public UniteTime getTime() {
        return mTime;
    }
    
    /**
     * @return true if there was a diversionFailure
     */
    public boolean hasDiversionFailed() {
        return (mDiversionStatus != null);
    }
    
    /**
     * @return statusCode used for a diversionFailure indication
     */
    public UsdStatusCode getDiversionFailure() {
        return mDiversionStatus;
    }
    
    /**
     * @param statusCode Sets diversion failure with the statusCode as details.
     */
    public void setDiversionFailure(UsdStatusCode statusCode) {
        mDiversionStatus = statusCode;
    }

    @Override
    public int hashCode() {
        // Needs a non-null mTime; the parcel constructor rejects a null time, but the public
        // constructors store whatever time they are given.
        return super.hashCode() + mTime.hashCode();
    }
    
    @Override
    public boolean equals(Object o) {
        boolean rv = false;

        if (null == o) {
            rv = false;
        } else if (o instanceof UsdDestinationAddress) {
            UsdDestinationAddress other = UsdDestinationAddress.class.cast(o);
            rv = super.equals(other);
            if (rv) {
                rv = mTime.equals(other.mTime);
            }
            if (rv) {
                // Diversion statuses count as equal when both are null, or when this one's equals
                // accepts the other's.
                if (mDiversionStatus != null) {
                    rv = mDiversionStatus.equals(other.mDiversionStatus);
                } else {
                    rv = (other.mDiversionStatus == null) ? true : false;
                }
            }
        } 
        return rv;
    }

    public static final Parcelable.Creator<UsdDestinationAddress> CREATOR = new Parcelable.Creator<UsdDestinationAddress>() {
        @Override
        public UsdDestinationAddress createFromParcel(Parcel in) {
            UsdDestinationAddress rv = null;
            try {
                // A UniteFormatException is swallowed here, so a malformed parcel yields null
                // instead of an exception.
                rv = new UsdDestinationAddress(in, new ParcelHelper());
            } catch (UniteFormatException e) {
            }
            return rv;
        }

        @Override
        public UsdDestinationAddress[] newArray(int size) {
            return new UsdDestinationAddress[size];
        }
    };
    
    protected UsdDestinationAddress(Parcel in, ParcelHelper helper) throws UniteFormatException {
        // The superclass section is read before this one, matching the order in which
        // writeToParcel writes them.
        super(in, helper);
        helper.startReadParcel(in);
        try {
            mTime = UniteTime.CREATOR.createFromParcel(in);
            if (mTime == null) {
                throw new UniteFormatException("Invalid time");
            }

            // Bit-field of optional parts; bit 0 means a diversion status follows. The writer
            // stores exactly 1 or 0, so with a status present, value is 1.
            int value = in.readInt();

            if ( 0 != (value & PARCEL_OPTIONAL_DIVERSION_STATUS_BIT)) {
                mDiversionStatus  = UsdStatusCode.CREATOR.createFromParcel(in);
            }
        } finally {
            helper.endReadParcel(in);
        }
    }

    private static final int PARCEL_OPTIONAL_DIVERSION_STATUS_BIT         = 1 << 0; //  001
    @Override // ExtendedParcelable
    public void writeToParcel(Parcel out, int flags) {
        writeToParcel(out, flags, new ParcelHelper());
    }
    
    @Override // ExtendedParcelable
    public void writeToParcel(Parcel out, int flags, ParcelHelper helper) {
        super.writeToParcel(out, flags, helper);
        helper.startWriteParcel(out);

        // One fresh helper frames the nested time and status elements, apart from the outer
        // helper's framing of this section.
        ParcelHelper uniteSubElementHelper = new ParcelHelper();
        mTime.writeToParcel(out, flags, uniteSubElementHelper);
        
        out.writeInt((mDiversionStatus != null) ? 1 : 0);
        if (mDiversionStatus != null) {
            mDiversionStatus.writeToParcel(out, flags, uniteSubElementHelper);
        }

        helper.endWriteParcel(out);
    }
}
