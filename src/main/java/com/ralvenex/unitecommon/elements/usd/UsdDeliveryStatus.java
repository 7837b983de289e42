package com.ralvenex.unitecommon.elements.usd;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvenex.application.ParcelHelper;
import com.ralvenex.unitecommon.UniteFormatException;
import com.ralvenex.unitecommon.elements.UniteAddress;
import com.ralvenex.unitecommon.elements.UniteElement;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Holds a set of status codes that all share one type, plus optional status address and
 * redirect/previous address lists.
 */
public class UsdDeliveryStatus implements UniteElement, ParcelHelper.ExtendedParcelable {

    private UniteAddress mStatAddr;
    
    private Set<UsdStatusCode> mStatusCodeSet;
    
    /**
     * List of Redirected Addresses (UniteAddress). Must be set only if there is
     * something to report to the originator
    */
    private List<UniteAddress> mRedirAddrList;

    /**
     * List of Previous Addresses (UniteAddress). Must be set only if there is
     * something to report to the originator
    */
    private List<UniteAddress> mPreviousAddrList;
    
    /**
     * Every code in mStatusCodeSet has this type. addStatusCode enforces that for later additions.
     */
    private int mStatusCodeType;

    /**
     * Constructor 
     * 
     * @param statusCodeSet Must be a non-empty set of statusCodes
     * @throws UniteFormatException 
     *          if empty set or mixed status codes
     */
    public UsdDeliveryStatus(Set<UsdStatusCode> statusCodeSet) throws UniteFormatException {
        // Null and empty sets are both rejected.
        if (statusCodeSet == null || statusCodeSet.isEmpty()) {
            throw new UniteFormatException("no status codes");
        }
        // The codes are copied, so later changes to the caller's set do not affect this object.
        mStatusCodeSet = new HashSet<UsdStatusCode>(statusCodeSet.size());

        for (UsdStatusCode statusCode : statusCodeSet) {
            // The type is taken from the first code, and every later code must match it.
            if (0 == mStatusCodeType) {
                mStatusCodeType = statusCode.getType();
            }
            if (statusCode.getType() != mStatusCodeType) {
                throw new UniteFormatException("mixed status code types");
            }
            // Because this is a set, duplicate codes collapse into one.
            mStatusCodeSet.add(statusCode);
        }
    }

    /**
     * Constructor 
     * 
     * (Use this constructor if only one status code and no RedirectedAddress is reported)
     * 
     * @param statusCode 
     *          Must NOT be {@code null}
     * @throws UniteFormatException 
     *          if NULL as statusCodes
     */
    public UsdDeliveryStatus(UsdStatusCode statusCode) throws UniteFormatException {
        if (statusCode == null) {
            throw new UniteFormatException("no status code");
        }

        mStatusCodeSet = new HashSet<UsdStatusCode>();
        mStatusCodeSet.add(statusCode);
        mStatusCodeType = statusCode.getType();
    }
    
    /**
     * @return true if StatAddr is defined
     */
    public boolean hasStatAddr() {
        return (mStatAddr != null);
    }
    
    /**
     * @return StatAddr to report the status a handling entity if defined
     */
    public UniteAddress getStatAddr() {
        return mStatAddr;
    }
    
    /**
     * @param statAddr
     *          StatAddr to report the status a handling entity if defined
     */
    public void setStatAddr(UniteAddress statAddr) {
        mStatAddr = statAddr;
        return;
    }
    
    /**
     * @return Type of the status codes in the set
     */
    public int getStatusCodeType() {
        return mStatusCodeType;
    }
    
    /**
     * @return true if redirection address list is defined
     */
    public boolean hasRedirAddr() {
        // The list is created lazily on the first add, so null means nothing to report.
        return (mRedirAddrList != null);
    }
    
    /**
     * Add address to RedirectedAddress list
     * 
     * @param addr Address to report into the redirected address list
     * @throws UniteFormatException if statusCodeType is not "redirection"
     * 
     */
    public void addRedirAddr(UniteAddress addr) throws UniteFormatException {
        // Redirected and previous addresses are accepted only for the status type marked here. Any
        // other type throws and the list stays null.
        if (8 == mStatusCodeType) { // redirection status type
            if (mRedirAddrList == null) {
                mRedirAddrList = new ArrayList<UniteAddress>();
            }
            mRedirAddrList.add(addr);
        } else {
            throw new UniteFormatException("Can't add RedirAddr to %s", UsdStatusType.toString(mStatusCodeType));
        }
        return;
    }
    
    /**
     * Get Iterable list of UniteAddress.
     * 
     * @return Iterable list of UniteAddress, or null if not defined
     * 
     */
    public Iterable<UniteAddress> getRedirAddrIterable() {
        // Returns the live list, or null if no address was ever added.
        return mRedirAddrList;
    }
    
    /**
     * @return true if previous address list is defined
     */
    public boolean hasPreviousAddr() {
        return (mPreviousAddrList != null);
    }

    /**
     * Add address to PreviousAddress list
     * 
     * @param addr Address to report into the previous address list
     * @throws UniteFormatException if statusCodeType is not "redirection"
     */
    public void addPreviousAddr(UniteAddress addr) throws UniteFormatException {
        if (8 == mStatusCodeType) { // redirection status type
            if (mPreviousAddrList == null) {
                mPreviousAddrList = new ArrayList<UniteAddress>();
            }
            mPreviousAddrList.add(addr);
        } else {
            throw new UniteFormatException("Can't add PrevAddr to %s", UsdStatusType.toString(mStatusCodeType));
        }
        return;
    }
    
    /**
     * Get Iterable list of UniteAddress.
     * 
     * @return Iterable list of UniteAddress, or null if not defined
     * 
     */
    public Iterable<UniteAddress> getPreviousAddrIterable() {
        return mPreviousAddrList;
    }
    
    /**
     * Get Iterable list of UsdStatusCode
     * 
     * @return Iterable list of UsdStatusCode
     */
    public Iterable<UsdStatusCode> getStatusCodesIterable() {
        return mStatusCodeSet;
    }
    
    /**
     * Add status code
     * 
     * @param code Code to add to status
     * @throws UniteFormatException if non matching statusCodeType
     */
    public void addStatusCode(UsdStatusCode code) throws UniteFormatException {
        // A code of a different type is rejected and leaves the set unchanged.
        if (code.getType() == mStatusCodeType) {
            mStatusCodeSet.add(code);
        } else {
            throw new UniteFormatException("mixed status code types");
        }
    }
    
    @Override // ExtendedParcelable
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<UsdDeliveryStatus> CREATOR = new Parcelable.Creator<UsdDeliveryStatus>() {
        @Override
        public UsdDeliveryStatus createFromParcel(Parcel in) {
            UsdDeliveryStatus rv = null;
            try {
                rv = new UsdDeliveryStatus(in, new ParcelHelper());
            } catch (UniteFormatException e) {
            }
            return rv;
        }
        
        @Override
        public UsdDeliveryStatus[] newArray(int size) {
            return new UsdDeliveryStatus[size];
        }
    };
    
    /**
     * The read order must mirror writeToParcel: count, type, code values, flag word, then the
     * optional parts.
     */
    protected UsdDeliveryStatus(Parcel in, ParcelHelper helper) throws UniteFormatException {
        helper.startReadParcel(in);
        try {
            int setSize = in.readInt();
            // A zero count is rejected, matching the public constructors' ban on an empty set.
            if (0 == setSize) {
                throw new UniteFormatException("missing sts codes");
            }
            mStatusCodeSet = new HashSet<UsdStatusCode>(setSize);
            mStatusCodeType = in.readInt();
            // Only the values are parcelled. Each code is rebuilt with the single shared type.
            for (int nIndex = 0; nIndex < setSize; nIndex++) {
                addStatusCode(new UsdStatusCode(mStatusCodeType, in.readInt()));
            }
            
            int value = in.readInt();

            if ( 0 != (value & PARCEL_OPTIONAL_STATUS_ADDRESS_BIT)) {
                mStatAddr = UniteAddress.CREATOR.createFromParcel(in);
            }
            if ( 0 != (value & PARCEL_OPTIONAL_REDIRECTION_ADDRESS_BIT)) {
                // A list that was written empty is flagged as present, so it is restored as an
                // empty list and not as null.
                mRedirAddrList = in.createTypedArrayList(UniteAddress.CREATOR);
            }
            if ( 0 != (value & PARCEL_OPTIONAL_PREVIOUS_ADDRESS_BIT)) {
                mPreviousAddrList = in.createTypedArrayList(UniteAddress.CREATOR);
            }
        } finally {
            helper.endReadParcel(in);
        }
    }
    
    // ::Start 'value' bit-field definition
    private static final int PARCEL_OPTIONAL_STATUS_ADDRESS_BIT        = 1 << 0; //  001
    private static final int PARCEL_OPTIONAL_REDIRECTION_ADDRESS_BIT   = 1 << 1; //  010
    private static final int PARCEL_OPTIONAL_PREVIOUS_ADDRESS_BIT      = 1 << 2; //  100
    //::End 'value' bit-field definition
    @Override // ExtendedParcelable
    public void writeToParcel(Parcel out, int flags) {
        writeToParcel(out, flags, new ParcelHelper());
    }

    @Override // ExtendedParcelable
    public void writeToParcel(Parcel out, int flags, ParcelHelper helper) {
        helper.startWriteParcel(out);

        // Values are written in the set's iteration order. Since the reader rebuilds a set, order
        // does not matter.
        out.writeInt(mStatusCodeSet.size());
        out.writeInt(mStatusCodeType);
        for (UsdStatusCode code : mStatusCodeSet) {
            out.writeInt(code.getValue());
        }        

        // The flag word sits between the codes and the optional parts, and it must come before
        // them.
        int value = 0;

        if (mStatAddr != null) {
            value |= PARCEL_OPTIONAL_STATUS_ADDRESS_BIT;
        }
        if (mRedirAddrList != null) {
            value |= PARCEL_OPTIONAL_REDIRECTION_ADDRESS_BIT;
        }
        if (mPreviousAddrList != null) {
            value |= PARCEL_OPTIONAL_PREVIOUS_ADDRESS_BIT;
        }

        out.writeInt(value);

        if (mStatAddr != null) {
            mStatAddr.writeToParcel(out, flags);
        }
        if (mRedirAddrList != null) {
            out.writeTypedList(mRedirAddrList);
        }
        if (mPreviousAddrList != null) {
            out.writeTypedList(mPreviousAddrList);
        }

        helper.endWriteParcel(out);

    }
}
