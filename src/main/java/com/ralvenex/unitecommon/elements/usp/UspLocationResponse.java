/*
 * The reply to a location request, with no fields of its own beyond the base message. The public
 * constructor copies the request's USP id and log id so the reply can be matched to that request.
 * The Parcel constructor is private and reached only through USP_CREATOR, which logs a format
 * error through Trace and returns null.
 */
package com.ralvenex.unitecommon.elements.usp;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvenex.application.ParcelHelper;
import com.ralvenex.application.Trace;
import com.ralvenex.unitecommon.UniteFormatException;

public class UspLocationResponse extends UspMessage {

    public static final String MESSAGE_CLASS_NAME = "locationResponse";

    public UspLocationResponse(UspLocationRequest req) {

        setUspId(req.getUspId());
        copyLogIdFrom(req);
    }

    /**
     * Private, so USP_CREATOR is the only way to build an instance from a Parcel.
     */
    private UspLocationResponse(Parcel in, ParcelHelper helper) throws UniteFormatException {

        super(in, helper);
    }


    public static final Parcelable.Creator<UspLocationResponse> USP_CREATOR = new Parcelable.Creator<UspLocationResponse>() {

        public UspLocationResponse createFromParcel(Parcel in) {

            UspLocationResponse result = null;

            try {
                result = new UspLocationResponse(in, new ParcelHelper());
            } catch (UniteFormatException e) {
                // Unlike the other creators in this package, this one logs the failure before
                // returning null.
                Trace.exception(e);
            }

            return result;
        }

        public UspLocationResponse[] newArray(int size) {
            return new UspLocationResponse[size];
        }
    };

    @Override
    public String getMessageClassName() {
        return MESSAGE_CLASS_NAME;
    }
}
