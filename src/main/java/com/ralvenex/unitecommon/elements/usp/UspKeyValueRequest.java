/*
 * Wraps a UspKeyValueObject as a key/value request message on top of the UspMessage base.
 * Parceling writes the base message fields first, then a nested section holding the object. The
 * reading constructor follows the same order and rejects a parcel whose object cannot be rebuilt.
 */
package com.ralvenex.unitecommon.elements.usp;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvenex.application.ParcelHelper;
import com.ralvenex.unitecommon.UniteFormatException;

public class UspKeyValueRequest extends UspMessage
{
    public static final String MESSAGE_CLASS_NAME = "keyValueRequest";

    private UspKeyValueObject mDatabaseActions;

    @Override
    public String getMessageClassName()
    {
        return MESSAGE_CLASS_NAME;
    }

    public UspKeyValueObject getDatabaseActions()
    {
        return mDatabaseActions;
    }

    // --- parcelable stuff ----

    public static final Parcelable.Creator<UspKeyValueRequest> CREATOR = (Parcelable.Creator<UspKeyValueRequest>) UspMessage.CREATOR;

    /**
     * Builds the request directly through the reading constructor and turns any
     * UniteFormatException into a null result.
     */
    public static final Parcelable.Creator<UspKeyValueRequest> USP_CREATOR = new Parcelable.Creator<UspKeyValueRequest>()
    {
        @Override
        public UspKeyValueRequest createFromParcel(Parcel in)
        {
            UspKeyValueRequest request = null;

            try
            {
                request = new UspKeyValueRequest(in, new ParcelHelper());
            }
            catch (UniteFormatException e)
            {
                // invalid parcel data yields null
            }

            return request;
        }

        @Override
        public UspKeyValueRequest[] newArray(int size)
        {
            return new UspKeyValueRequest[size];
        }
    };

    public UspKeyValueRequest(UspKeyValueObject actions)
    {
        mDatabaseActions = actions;
    }

    protected UspKeyValueRequest(Parcel in, ParcelHelper helper) throws UniteFormatException
    {
        super(in, helper);

        helper.startReadParcel(in);
        try
        {
            // UspKeyValueObject.CREATOR returns null on bad data. That null is turned into an
            // exception here, so a parsed request always has its actions and USP_CREATOR yields
            // null instead.
            mDatabaseActions = UspKeyValueObject.CREATOR.createFromParcel(in);
            if (mDatabaseActions == null)
            {
                throw new UniteFormatException("db actions are required");
            }
        }
        finally
        {
            helper.endReadParcel(in);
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

        // The nested object is written with a new ParcelHelper rather than the caller's, matching
        // the read side, where UspKeyValueObject.CREATOR also creates its own helper.
        // mDatabaseActions must be non-null here because it is called directly.
        ParcelHelper byPassHelper = new ParcelHelper();
        mDatabaseActions.writeToParcel(dest, flags, byPassHelper);

        helper.endWriteParcel(dest);
    }
}
