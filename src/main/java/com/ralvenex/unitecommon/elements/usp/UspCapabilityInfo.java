package com.ralvenex.unitecommon.elements.usp;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvenex.application.ParcelHelper;
import com.ralvenex.unitecommon.UniteFormatException;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * A Software Client shall inform its Software Server what published services it supports using the USP service described here.
 * The Software Client shall also inform the server what handler services it supports.
 * 
 */
public class UspCapabilityInfo extends UspMessage {

    public static final String MESSAGE_CLASS_NAME = "capabilityInfo";

    /**
     * Null means no publish list was ever added. The list is created on the first add, and its
     * null state decides both the parcel flag bit and hasPublishedServices().
     */
    private List<UspSubscriptionService> mPublishServiceList;

    private List<UspSubscriptionService> mHandlerServiceList;

    /**
     * Constructor.
     */
    public UspCapabilityInfo() {
        super();
    }

    /**
     * @return MESSAGE_CLASS_NAME
     */
    public String getMessageClassName() {
        return MESSAGE_CLASS_NAME;
    }

    /**
     * Indicates that the client can publish information about the given service.
     * @param service The service that this client can publish.
     */
    public void addPublishService(UspSubscriptionService service) {
        if (null == mPublishServiceList) {
            mPublishServiceList = new ArrayList<UspSubscriptionService>();
        }
        mPublishServiceList.add(service);
    }

    /**
     * Queries whether there are any published services.
     * @return Whether the object contains any published services.
     */
    public boolean hasPublishedServices() {
        // Checks only for null. A list read from a parcel counts as present even when it is empty.
        return (null != mPublishServiceList);
    }

    /**
     * Provides a iterable of all the Published services
     * @return Iterable of all the published services
     */
    public Iterable<UspSubscriptionService> getPublishedServiceIterable() {
        // Returns null when no service was ever added, so check hasPublishedServices() before
        // iterating.
        return mPublishServiceList;
    }

    /**
     * Indicates that the client can handle the given service.
     * @param service The service that this client can respond to.
     */
    public void addHandlerService(UspSubscriptionService service) {
        if (null == mHandlerServiceList) {
            mHandlerServiceList = new ArrayList<UspSubscriptionService>();
        }
        mHandlerServiceList.add(service);
    }

    /**
     * Queries whether there are any handled services.
     * @return Whether the object contains any handled services.
     */
    public boolean hasHandledServices() {
        // Checks only for null, like hasPublishedServices(); an empty list read from a parcel
        // still returns true.
        return (null != mHandlerServiceList);
    }

    /**
     * Provides a iterable of all the Handled services
     * @return Iterable of all the handled services
     */
    public Iterable<UspSubscriptionService> getHandledServiceIterable() {
        // Returns null when no handler service was ever added.
        return mHandlerServiceList;
    }
    
    // BEGIN PARCELABLE
    
    protected UspCapabilityInfo(Parcel in, ParcelHelper helper) throws UniteFormatException {
        // The superclass section comes first in the parcel, so this read order must mirror
        // writeToParcel.
        super(in, helper);
        
        helper.startReadParcel(in);
        
        try {
            
            // The bit mask tells which lists follow. They are read in write order: the publish
            // list, then the handler list.
            final int optionalFields = in.readInt();
            
            if (0 != (optionalFields & PARCEL_OPTIONAL_PUBLISH_LIST_BIT)) {
                mPublishServiceList = in.createTypedArrayList(UspSubscriptionService.CREATOR);
            }
            
            if (0 != (optionalFields & PARCEL_OPTIONAL_HANDLER_LIST_BIT)) {
                mHandlerServiceList = in.createTypedArrayList(UspSubscriptionService.CREATOR);
            }
            
        } finally {
            
            // Runs in finally, so the read section is closed even when reading throws.
            helper.endReadParcel(in);
            
        }
        
    } // UspCapabilityInfo(Parcel, helper)
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        
        ParcelHelper parcelHelper = new ParcelHelper();
        writeToParcel (dest, flags, parcelHelper);
        
    } // writeToParcel(Parcel, int)

    @Override
    public void writeToParcel(Parcel dest, int flags, ParcelHelper parcelHelper) {

        super.writeToParcel (dest, flags, parcelHelper);

        parcelHelper.startWriteParcel(dest);

        {
            // Example: with both lists present the mask is 0x3; with only the handler list it is
            // 0x2.
            int optionalFields = 0;

            if (null != mPublishServiceList) {
                optionalFields |= PARCEL_OPTIONAL_PUBLISH_LIST_BIT;
            }
            
            if (null != mHandlerServiceList) {
                optionalFields |= PARCEL_OPTIONAL_HANDLER_LIST_BIT;
            }

            dest.writeInt(optionalFields);
        }

        // The lists must be written in the same order the parcel constructor reads them.
        if (null != mPublishServiceList) {
            dest.writeTypedList(mPublishServiceList);
        }
        
        if (null != mHandlerServiceList) {
            dest.writeTypedList(mHandlerServiceList);
        }
        
        parcelHelper.endWriteParcel(dest);
        
    } // writeToParcel(Parcel, int, ParcelHelper)

    public static final Parcelable.Creator<UspCapabilityInfo> USP_CREATOR = new Parcelable.Creator<UspCapabilityInfo>() {

        public UspCapabilityInfo createFromParcel(Parcel in) {
            UspCapabilityInfo obj = null;

            try {
                obj = new UspCapabilityInfo(in, new ParcelHelper());
            } catch (UniteFormatException eFmt) {
                // A malformed parcel yields null
            }

            return obj;
        }

        public UspCapabilityInfo[] newArray(int size) {
            return new UspCapabilityInfo[size];
        }
    };
    
    // MESSAGE PARCELABLE BITS
    
    private static final int PARCEL_OPTIONAL_PUBLISH_LIST_BIT = 0x1; // mPublishServiceList
    /**
     * These bits form part of the parcel layout. Writer and reader must agree, so keep the values
     * distinct and unchanged.
     */
    private static final int PARCEL_OPTIONAL_HANDLER_LIST_BIT = 0x1 << 1; // mHandlerServiceList

}
