/*
 * Wraps a UspKeyValueObject as a key/value response message on top of the UspMessage base. One
 * constructor answers a given request by copying its USP id and log id; the other takes the USP id
 * and sequence number explicitly. Parceling mirrors UspKeyValueRequest: base fields, then a nested
 * section with the object, which the reading constructor requires to be present.
 */
package com.ralvenex.unitecommon.elements.usp;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvenex.application.ParcelHelper;
import com.ralvenex.unitecommon.UniteFormatException;

public class UspKeyValueResponse extends UspMessage
{
    public static final String MESSAGE_CLASS_NAME = "keyValueResponse";

    private UspKeyValueObject mDatabaseActions;

    /**
     * Create message to respond on key/value request. request may not be null.
     */
    public UspKeyValueResponse(UspKeyValueRequest request, UspKeyValueObject actions)
    {
        // The request is dereferenced at once, so a null request throws NullPointerException
        // before any field is set.
        setUspId(request.getUspId());
        copyLogIdFrom(request);
        mDatabaseActions = actions;
    }

    public UspKeyValueResponse(int usp, long seqNo, UspKeyValueObject actions) throws UniteFormatException
    {
        setUspId(usp);
        setSeqNo(seqNo);
        mDatabaseActions = actions;
    }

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

    public static final Parcelable.Creator<UspKeyValueResponse> CREATOR = (Parcelable.Creator<UspKeyValueResponse>) UspMessage.CREATOR;

    /**
     * Builds the response through the reading constructor, mapping any UniteFormatException to
     * null.
     */
    public static final Parcelable.Creator<UspKeyValueResponse> USP_CREATOR = new Parcelable.Creator<UspKeyValueResponse>()
    {
        @Override
        public UspKeyValueResponse createFromParcel(Parcel in)
        {
            UspKeyValueResponse response = null;

            try
            {
                response = new UspKeyValueResponse(in, new ParcelHelper());
            }
            catch (UniteFormatException e)
            {
                // invalid parcel data yields null
            }

            return response;
        }

        @Override
        public UspKeyValueResponse[] newArray(int size)
        {
            return new UspKeyValueResponse[size];
        }
    };

    protected UspKeyValueResponse(Parcel in, ParcelHelper helper) throws UniteFormatException
    {
        super(in, helper);

        helper.startReadParcel(in);
        try
        {
            // A null from UspKeyValueObject.CREATOR means the object data was invalid. Throwing
            // here keeps a parsed response from existing without actions.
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

        // Like the read side, where UspKeyValueObject.CREATOR makes its own helper, the nested
        // object is written with a fresh helper. mDatabaseActions must be non-null at this point,
        // since it is called directly.
        ParcelHelper byPassHelper = new ParcelHelper();
        mDatabaseActions.writeToParcel(dest, flags, byPassHelper);

        helper.endWriteParcel(dest);
    }
}
