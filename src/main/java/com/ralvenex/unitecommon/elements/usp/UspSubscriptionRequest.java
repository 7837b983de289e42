package com.ralvenex.unitecommon.elements.usp;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import com.ralvenex.application.ParcelHelper;
import com.ralvenex.unitecommon.UniteFormatException;

import java.util.ArrayList;
import java.util.List;

/**
 * User service protocol subscription service message.
 * Represents the outgoing request for maintaining or modifying the existing subscription.
 * It can be combined with the optional top level "expire_time" parameter.
 *
 * For simplicity of use the factory methods are provided for creating subscription request depending on
 * the desired result. These methods make sure to create subscription request consistent with the specification.
 *
 * This class provides the access to the core information in the respective fields only. When creating
 * subscription request it is allowed to set the optional values in the inherited {@link UspMessage} class.
 */
public class UspSubscriptionRequest extends UspMessage
{
    public static final String MESSAGE_CLASS_NAME = "subscriptionRequest";
    /**
     * Upper bound applied by validateExpireTime, which UspSubscriptionResponse also uses.
     */
    private static final int MAX_EXPIRE_TIME_VALUE = 999999;

    /**
     * A keep-alive request carries no services; addService enforces this.
     */
    private boolean mIsKeepAlive;
    /**
     * Zero means no expire time, and then nothing is written for it.
     */
    private int mExpireTime;
    /**
     * Null until the first addService call. A null list is not written to the parcel.
     */
    private List<UspSubscriptionService> mServiceList;

    @Override
    public String getMessageClassName()
    {
        return MESSAGE_CLASS_NAME;
    }

    /**
     * Private, so instances come only from the factory methods or the parcel constructor.
     */
    private UspSubscriptionRequest()
    {}

    /**
     * Creates simple keep-alive request.
     * @return new keep-alive request message
     */
    @NonNull
    static public UspSubscriptionRequest createKeepAliveRequest()
    {
        UspSubscriptionRequest newRequest = new UspSubscriptionRequest();
        newRequest.mIsKeepAlive = true;
        return newRequest;
    }

    /**
     * Creates keep-alive request with the specified subscription expire time.
     * @param expireTime Desired expire time in seconds. Valid range is 0 through 999999. When set to 0 no expire
                         time is sent.
     * @return new keep-alive request message with expiring keep-alive.
     */
    @NonNull
    static public UspSubscriptionRequest createExpiringKeepAliveRequest(int expireTime) throws UniteFormatException
    {
        // Validated first, so an out-of-range value throws before any request is created.
        validateExpireTime(expireTime);
        UspSubscriptionRequest newRequest = new UspSubscriptionRequest();
        newRequest.mIsKeepAlive = true;
        newRequest.mExpireTime = expireTime;
        return newRequest;
    }

    /**
     * Creates subscription request that will be used as a complete list of subscribed services. Use
     * {@link #addService(UspSubscriptionService)} to add the services to the list.
     * @return new complete subscription request
     */
    @NonNull
    static public UspSubscriptionRequest createCompleteRequest()
    {
        UspSubscriptionRequest newRequest = new UspSubscriptionRequest();
        return newRequest;
    }

    /**
     * Creates subscription request that will be used as a complete list of subscribed services with the specified
     * expire time. Use {@link #addService(UspSubscriptionService)} to add the services to the list.
     * @param expireTime Desired expire time in seconds. Valid range is 0 through 999999. When set to 0 no expire
                         time is sent.
     * @return new complete subscription request with expiring keep-alive
     */
    @NonNull
    static public UspSubscriptionRequest createExpiringCompleteRequest(int expireTime) throws UniteFormatException
    {
        validateExpireTime(expireTime);
        UspSubscriptionRequest newRequest = new UspSubscriptionRequest();
        newRequest.mExpireTime = expireTime;
        return newRequest;
    }

    public boolean isKeepAlive()
    {
        return mIsKeepAlive;
    }

    public boolean hasExpireTime()
    {
        return mExpireTime != 0;
    }

    public int getExpireTime()
    {
        return mExpireTime;
    }

    public boolean hasServices()
    {
        return mServiceList != null;
    }

    public Iterable<UspSubscriptionService> getServiceIterable()
    {
        // Returns null when no service was added; check hasServices first.
        return mServiceList;
    }

    /**
     * Throws on keep-alive requests. The list is created on the first call, and duplicates are not
     * checked.
     */
    public void addService(UspSubscriptionService newService) throws UniteFormatException
    {
        if (mIsKeepAlive)
        {
            throw new UniteFormatException("Can't use keep-alive to modify subscriptions");
        }

        if (mServiceList == null)
        {
            mServiceList = new ArrayList<>();
        }
        mServiceList.add(newService);
    }

    protected UspSubscriptionRequest(Parcel source, ParcelHelper helper) throws UniteFormatException
    {
        super(source, helper);
        helper.startReadParcel(source);

        try
        {
            @OptionalElements int optElements = source.readInt();

            // Keep-alive has no payload; the flag bit alone carries it.
            mIsKeepAlive = (optElements & PARCEL_OPTIONAL_KEEP_ALIVE_BIT) != 0;

            if ((optElements & PARCEL_OPTIONAL_EXPIRE_TIME_BIT) != 0)
            {
                mExpireTime = source.readInt();
                // Checked after reading, so an out-of-range value in the parcel throws and
                // USP_CREATOR returns null.
                validateExpireTime(mExpireTime);
            }

            if ((optElements & PARCEL_OPTIONAL_SERVICE_LIST_BIT) != 0)
            {
                mServiceList = source.createTypedArrayList(UspSubscriptionService.CREATOR);
            }
        }
        finally
        {
            helper.endReadParcel(source);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        writeToParcel(dest, flags, new ParcelHelper());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags, ParcelHelper helper)
    {
        super.writeToParcel(dest, flags, helper);

        helper.startWriteParcel(dest);

        // For example, an expiring keep-alive with 60 seconds gives 0x01 | 0x02 = 0x03, followed
        // by the single int 60.
        @OptionalElements int optBits =
                (mIsKeepAlive? PARCEL_OPTIONAL_KEEP_ALIVE_BIT : 0) |
                (mExpireTime != 0? PARCEL_OPTIONAL_EXPIRE_TIME_BIT : 0) |
                (mServiceList != null? PARCEL_OPTIONAL_SERVICE_LIST_BIT : 0);
        dest.writeInt(optBits);

        // The expire time must precede the service list, matching the read order.
        if (mExpireTime != 0)
        {
            dest.writeInt(mExpireTime);
        }

        if (mServiceList != null)
        {
            dest.writeTypedList(mServiceList);
        }

        helper.endWriteParcel(dest);
    }

    public static final Parcelable.Creator<UspSubscriptionRequest> USP_CREATOR = new Parcelable.Creator<UspSubscriptionRequest>()
    {
        @Override
        public UspSubscriptionRequest createFromParcel(Parcel source)
        {
            UspSubscriptionRequest result;
            try
            {
                result = new UspSubscriptionRequest(source, new ParcelHelper());
            }
            catch (UniteFormatException e)
            {
                result = null;
            }
            return result;
        }

        @Override
        public UspSubscriptionRequest[] newArray(int size)
        {
            return new UspSubscriptionRequest[size];
        }
    };

    /**
     * Accepts 0 through 999999 inclusive; 0 is valid and means "no expire time". This is
     * package-private so the response class can share the same range.
     */
    static void validateExpireTime(int expireTime) throws UniteFormatException
    {
        if (expireTime < 0 || expireTime > MAX_EXPIRE_TIME_VALUE)
        {
            throw new UniteFormatException(String.format("Invalid expire time %d", expireTime));
        }
    }

    /**
     * These bits are numbered independently of UspSubscriptionResponse's bits.
     */
    private static final int PARCEL_OPTIONAL_KEEP_ALIVE_BIT  = 0x01;
    private static final int PARCEL_OPTIONAL_EXPIRE_TIME_BIT = 0x02;
    private static final int PARCEL_OPTIONAL_SERVICE_LIST_BIT = 0x04;

    @IntDef(flag = true, value = {
        PARCEL_OPTIONAL_KEEP_ALIVE_BIT,
        PARCEL_OPTIONAL_EXPIRE_TIME_BIT,
        PARCEL_OPTIONAL_SERVICE_LIST_BIT })
    private @interface OptionalElements {}
}
