package com.ralvenex.unitecommon.elements.usp;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.ralvenex.application.ParcelHelper;
import com.ralvenex.unitecommon.UniteFormatException;

/**
 * User service protocol subscription update request message.
 * Starts or aborts the update of the content of a single subscribed service.
 *
 * Use the factory methods to create a request consistent with the desired action.
 */
public class UspSubscriptionUpdateRequest extends UspMessage
{
    public static final String MESSAGE_CLASS_NAME = "subscriptionUpdateRequest";
    /**
     * Upper bound for setMaxCount; 0 means no max count.
     */
    private static final int MAX_COUNT_VALUE = 999999;

    /**
     * Either Action.START or Action.ABORT; every factory method sets it.
     */
    private int mAction;
    private UspSubscriptionService mService;
    private int mMaxCount;

    @Override
    public String getMessageClassName()
    {
        return MESSAGE_CLASS_NAME;
    }

    private UspSubscriptionUpdateRequest()
    {}

    /**
     * MAX_VALUE must equal the highest action, because validateAction accepts 1..MAX_VALUE.
     */
    static public final class Action
    {
        static final int MAX_VALUE        = 2;

        public static final int START     = 1;
        public static final int ABORT     = 2;
    }

    /**
     * Creates subscription update request that will receive complete service content when the update is finished.
     * @return new service update request
     */
    @NonNull
    static public UspSubscriptionUpdateRequest createStartUpdateComplete(int serviceType,
                                                                         @NonNull String serviceName)
                                                                            throws UniteFormatException
    {
        UspSubscriptionUpdateRequest newRequest = new UspSubscriptionUpdateRequest();
        newRequest.mAction = Action.START;

        newRequest.mService = new UspSubscriptionService(serviceType, serviceName);
                              // mService SeqNo and MaxBufSize values are not initialized and must not be set

        return newRequest;
    }

    /**
     * Creates subscription update request that will receive incremental updates of the specified service content
     * starting from the message specified by the seqNo parameter.
     * @param seqNo the update will deliver messages starting from the seqNo provided.
     * @return new service update request
     * @throws UniteFormatException may be thrown for invalid parameters
     */
    @NonNull
    static public UspSubscriptionUpdateRequest createStartUpdateFrom(int serviceType,
                                                                     @NonNull String serviceName,
                                                                     long seqNo)
                                                                        throws UniteFormatException
    {
        UspSubscriptionUpdateRequest newRequest = new UspSubscriptionUpdateRequest();
        newRequest.mAction = Action.START;

        newRequest.mService = new UspSubscriptionService(serviceType, serviceName);
        // An out-of-range seqNo throws here, so no request is returned.
        newRequest.mService.setSeqNo(seqNo);// MaxBufSize value is not initialized and must not be set

        return newRequest;
    }

    /**
     * Creates subscription update request that aborts the (previously requested) update.
     */
    @NonNull
    static public UspSubscriptionUpdateRequest createAbortUpdate(int serviceType, @NonNull String serviceName)
            throws UniteFormatException
    {
        // An abort carries only the service type and name.
        UspSubscriptionUpdateRequest newRequest = new UspSubscriptionUpdateRequest();
        newRequest.mAction = Action.ABORT;
        newRequest.mService = new UspSubscriptionService(serviceType, serviceName);

        return newRequest;
    }

    static void validateAction(int action) throws UniteFormatException
    {
        if (action <= 0 || action > Action.MAX_VALUE)
        {
            throw new UniteFormatException(String.format("Invalid action %d", action));
        }
    }

    /**
     * Accepts 0 through 999999; the value checked is a max count despite the parameter name.
     */
    static void validateMaxCount(int action) throws UniteFormatException
    {
        if (action < 0 || action > MAX_COUNT_VALUE)
        {
            throw new UniteFormatException(String.format("Invalid max count %d", action));
        }
    }

    public boolean isAbortAction()
    {
        // After validation the only other action is START.
        return Action.ABORT == mAction;
    }

    public UspSubscriptionService getService()
    {
        return mService;
    }

    public boolean hasMaxCount()
    {
        return mMaxCount != 0;
    }

    public int getMaxCount()
    {
        return mMaxCount;
    }

    public void setMaxCount(int maxCount) throws UniteFormatException
    {
        validateMaxCount(maxCount);
        mMaxCount = maxCount;
    }

    /**
     * All three fields are read before any check, so a failing check throws only after the whole
     * record has been consumed.
     */
    protected UspSubscriptionUpdateRequest(Parcel source, ParcelHelper helper) throws UniteFormatException
    {
        super(source, helper);
        helper.startReadParcel(source);

        try
        {
            mAction = source.readInt();
            // The creator returns null for an invalid service instead of throwing; the null check
            // below turns that into an exception.
            mService = UspSubscriptionService.CREATOR.createFromParcel(source);
            mMaxCount = source.readInt();

            validateAction(mAction);

            if (mService == null)
            {
                throw new UniteFormatException("Missing service");
            }

            validateMaxCount(mMaxCount);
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

        // The service gets its own fresh helper, matching UspSubscriptionService.CREATOR, which
        // reads with a new ParcelHelper.
        ParcelHelper serviceHelper = new ParcelHelper();
        dest.writeInt(mAction);
        // mService is set by every factory method and checked by the parcel constructor.
        mService.writeToParcel(dest, flags, serviceHelper);
        dest.writeInt(mMaxCount);

        helper.endWriteParcel(dest);
    }

    /**
     * Yields null instead of throwing when the action, service or max count is invalid.
     */
    public static final Parcelable.Creator<UspSubscriptionUpdateRequest> USP_CREATOR =
        new Parcelable.Creator<UspSubscriptionUpdateRequest>()
    {
        @Override
        public UspSubscriptionUpdateRequest createFromParcel(Parcel source)
        {
            UspSubscriptionUpdateRequest result;

            try
            {
                result = new UspSubscriptionUpdateRequest(source, new ParcelHelper());
            }
            catch (UniteFormatException e)
            {
                result = null;
            }

            return result;
        }

        @Override
        public UspSubscriptionUpdateRequest[] newArray(int size)
        {
            return new UspSubscriptionUpdateRequest[size];
        }
    };
}
