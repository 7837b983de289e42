/*
 * Models a subscription response: an overall status, a keep-alive flag, an optional expire time
 * and an optional list of per-service results. Each Service adds a status and a download condition
 * to the base service fields. Constructors check codes against the fixed sets in the nested Status
 * and Condition classes, and the expire time through UspSubscriptionRequest.validateExpireTime, so
 * the 0 to 999999 range applies to requests and responses alike. Parcel writing emits the
 * superclass section, then a bitmask, then status, expire time and service list only when present;
 * the parcel constructor reads in that order and re-validates each value.
 */
package com.ralvenex.unitecommon.elements.usp;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import com.ralvenex.application.ParcelHelper;
import com.ralvenex.unitecommon.UniteFormatException;

import java.util.List;

/*
  <subscriptionResponse>
    {(<messageID> | <transactionID>),}?
    {[status: <status>],}?
    [isKeepAlive: <isKeepAlive>],
    {[expire_time: <expire_time>],}?
    {<subscriptionService>
    {[status: <status>],}?
    [download_condition: <download_condition>],}*
 */

/**
 * User service protocol subscription response message.
 *
 * This class provides the access to the core information in the respective fields only.
 */
public class UspSubscriptionResponse extends UspMessage
{
    /**
     * Overall response codes; NOT_SET (0) means no status is carried and is the only value
     * hasStatus treats as absent.
     */
    public static class Status
    {
        static public final int NOT_SET          = 0;
        static public final int ALL_OK           = 200;
        static public final int NO_SUBSCRIPTIONS = 400;
        static public final int OUT_OF_SYNC      = 401;
    }

    /**
     * User service protocol subscription service details.
     * Represents the response status for each requested service.
     */
    public static class Service extends UspSubscriptionService
    {
        /**
         * Per-service codes; unlike the outer Status there is no unset value, so every Service
         * must carry one of these four.
         */
        public static class Status
        {
            static public final int OK                     = 200;
            static public final int DENIED                 = 400;
            static public final int CAPACITY_LIMIT_REACHED = 401;

            static public final int UNKNOWN_SERVICE        = 402;
        }

        /**
         * MIN_VALUE and MAX_VALUE bound the range accepted by validateCondition, so adding a
         * condition above ALL also requires raising MAX_VALUE.
         */
        public static class Condition
        {
            static final int MIN_VALUE = 0;
            static final int MAX_VALUE = 2;

            static public final int NOT_SET    = 0;
            static public final int INCREMENT  = 1;
            static public final int ALL        = 2;
        }

        private int mStatus;
        /**
         * Zero (NOT_SET) means no download condition; hasDownloadCondition tests this.
         */
        private int mDownloadCondition;

        public Service(int type, String name, int status, int downloadCondition)
                throws UniteFormatException
        {
            super(type, name);
            // The base constructor has already checked type and name, so a bad status or condition
            // is reported only after those pass.
            validateStatus(status);
            validateCondition(downloadCondition);
            mStatus            = status;
            mDownloadCondition = downloadCondition;
        }

        public int getStatus()
        {
            return mStatus;
        }

        public boolean hasDownloadCondition()
        {
            return mDownloadCondition != 0;
        }

        public int getDownloadCondition()
        {
            return mDownloadCondition;
        }

        protected Service(Parcel source, ParcelHelper helper) throws UniteFormatException
        {
            // Reads the base service fields first, then this class's own bracketed section,
            // mirroring writeToParcel, where super writes before the status and condition.
            super(source, helper);
            helper.startReadParcel(source);

            try
            {
                // Status and condition are always present here, unlike the outer message's
                // optional fields, so no bitmask is needed.
                mStatus = source.readInt();
                validateStatus(mStatus);
                mDownloadCondition = source.readInt();
                validateCondition(mDownloadCondition);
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
        public void writeToParcel(Parcel dest, int flags, @NonNull ParcelHelper helper)
        {
            super.writeToParcel(dest, flags, helper);

            helper.startWriteParcel(dest);

            dest.writeInt(mStatus);
            dest.writeInt(mDownloadCondition);

            helper.endWriteParcel(dest);
        }

        public static final Parcelable.Creator<Service> CREATOR = new Parcelable.Creator<Service>()
        {
            @Override
            public Service createFromParcel(Parcel source)
            {
                Service result;

                // An invalid status or condition from the parcel yields null rather than an
                // exception.
                try
                {
                    result = new Service(source, new ParcelHelper());
                }
                catch (UniteFormatException e)
                {
                    result = null;
                }

                return result;
            }

            @Override
            public Service[] newArray(int size)
            {
                return new Service[size];
            }
        };

        /**
         * Only the four listed codes pass; any other value, including 0, throws.
         */
        private static void validateStatus(int status)
            throws UniteFormatException
        {
            switch (status)
            {
                case Status.OK:
                case Status.DENIED:
                case Status.CAPACITY_LIMIT_REACHED:
                case Status.UNKNOWN_SERVICE:
                    break;
                default:
                    throw new UniteFormatException(String.format("Invalid status %d", status));
            }
        }

        /**
         * Accepts 0 through 2; for example 3 or -1 throws.
         */
        private static void validateCondition(int downloadCondition) throws UniteFormatException
        {
            if (downloadCondition < Condition.MIN_VALUE || downloadCondition > Condition.MAX_VALUE)
            {
                throw new UniteFormatException(String.format("Invalid condition %d", downloadCondition));
            }
        }
    }

    public static final String MESSAGE_CLASS_NAME = "subscriptionResponse";

    /**
     * Holds a Status code; 0 (NOT_SET) is left out of the parcel.
     */
    private int mStatus;
    private boolean mIsKeepAlive;
    private int mExpireTime;
    /**
     * Null means no service list; an empty list is still marked present in the parcel and written
     * with zero entries.
     */
    private List<Service> mServiceList;

    /**
     * Unlike Service.validateStatus, NOT_SET is accepted here because the outer status is
     * optional.
     */
    private static void validateStatus(int status) throws UniteFormatException
    {
        switch (status)
        {
            case Status.NOT_SET:
            case Status.ALL_OK:
            case Status.NO_SUBSCRIPTIONS:
            case Status.OUT_OF_SYNC:
                break;
            default:
                throw new UniteFormatException(String.format("Invalid status %d", status));
        }
    }

    /**
     * The list reference is kept as passed, so later changes the caller makes to that list show up
     * in this message.
     */
    public UspSubscriptionResponse(int status, boolean isKeepAlive, List<Service> serviceList, int expireTime) throws UniteFormatException
    {
        // Reuses the request's range check, so a response expire time is also limited to 0 through
        // 999999.
        UspSubscriptionRequest.validateExpireTime(expireTime);
        validateStatus(status);

        mStatus = status;
        mIsKeepAlive = isKeepAlive;
        mServiceList = serviceList;
        mExpireTime = expireTime;
    }

    @Override
    public String getMessageClassName()
    {
        return MESSAGE_CLASS_NAME;
    }

    public boolean hasStatus()
    {
        return mStatus != Status.NOT_SET;
    }

    public int getStatus()
    {
        return mStatus;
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

    public Iterable<Service> getServiceIterable()
    {
        return mServiceList;
    }

    protected UspSubscriptionResponse(Parcel source, ParcelHelper helper) throws UniteFormatException
    {
        super(source, helper);
        helper.startReadParcel(source);

        try
        {
            // Bitmask of optional values; for status 200 with keep-alive and nothing else it is
            // 0x01 | 0x02 = 0x03, and only the int 200 follows.
            @OptionalElements int optElements = source.readInt();

            if ((optElements & PARCEL_OPTIONAL_STATUS_BIT) != 0)
            {
                mStatus = source.readInt();
                validateStatus(mStatus);
            }

            // Keep-alive is carried entirely by its bit and has no value of its own in the parcel.
            mIsKeepAlive = (optElements & PARCEL_OPTIONAL_KEEP_ALIVE_BIT) != 0;

            if ((optElements & PARCEL_OPTIONAL_EXPIRE_TIME_BIT) != 0)
            {
                mExpireTime = source.readInt();
                UspSubscriptionRequest.validateExpireTime(mExpireTime);
            }

            if ((optElements & PARCEL_OPTIONAL_SERVICE_LIST_BIT) != 0)
            {
                // Each element is built by Service.CREATOR, which reads the base fields and then
                // the status and condition.
                mServiceList = source.createTypedArrayList(Service.CREATOR);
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
    public void writeToParcel(Parcel dest, int flags, @NonNull ParcelHelper helper)
    {
        super.writeToParcel(dest, flags, helper);

        helper.startWriteParcel(dest);

        @OptionalElements int optBits =
                (mStatus != Status.NOT_SET           ? PARCEL_OPTIONAL_STATUS_BIT : 0) |
                (mIsKeepAlive                        ? PARCEL_OPTIONAL_KEEP_ALIVE_BIT : 0) |
                (mExpireTime != 0                    ? PARCEL_OPTIONAL_EXPIRE_TIME_BIT : 0) |
                (mServiceList != null                ? PARCEL_OPTIONAL_SERVICE_LIST_BIT : 0);
        dest.writeInt(optBits);

        // The write order of status, expire time, then list must match the read order in the
        // parcel constructor.
        if (mStatus != Status.NOT_SET)
        {
            dest.writeInt(mStatus);
        }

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

    /**
     * A response that fails validation during unparceling comes back as null.
     */
    public static final Parcelable.Creator<UspSubscriptionResponse> USP_CREATOR = new Parcelable.Creator<UspSubscriptionResponse>()
    {
        @Override
        public UspSubscriptionResponse createFromParcel(Parcel source)
        {
            UspSubscriptionResponse result;

            try
            {
                result = new UspSubscriptionResponse(source, new ParcelHelper());
            }
            catch (UniteFormatException ignored)
            {
                result = null;
            }

            return result;
        }

        @Override
        public UspSubscriptionResponse[] newArray(int size)
        {
            return new UspSubscriptionResponse[size];
        }
    };

    /**
     * Mask bits must stay distinct and identical between writer and reader; keep-alive is 0x02
     * here, while the request class uses 0x01 for it.
     */
    private static final int PARCEL_OPTIONAL_STATUS_BIT         = 0x01;
    private static final int PARCEL_OPTIONAL_KEEP_ALIVE_BIT     = 0x02;
    private static final int PARCEL_OPTIONAL_EXPIRE_TIME_BIT    = 0x04;
    private static final int PARCEL_OPTIONAL_SERVICE_LIST_BIT   = 0x08;

    @IntDef(flag = true, value = {
        PARCEL_OPTIONAL_STATUS_BIT,
        PARCEL_OPTIONAL_KEEP_ALIVE_BIT,
        PARCEL_OPTIONAL_EXPIRE_TIME_BIT,
        PARCEL_OPTIONAL_SERVICE_LIST_BIT })
    private @interface OptionalElements {}
}
