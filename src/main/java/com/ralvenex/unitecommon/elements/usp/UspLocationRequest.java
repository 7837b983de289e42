/*
 * A location request message with no fields of its own beyond the base message data. USP_CREATOR
 * rebuilds it from a Parcel and returns null if the base fields fail validation. It does not
 * override writeToParcel, so only what UspMessage writes is serialized.
 */
package com.ralvenex.unitecommon.elements.usp;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvenex.application.ParcelHelper;
import com.ralvenex.unitecommon.UniteFormatException;

public class UspLocationRequest extends UspMessage {

    public static final String MESSAGE_CLASS_NAME = "locationRequest";

    public UspLocationRequest() {
    }

    /**
     * Reads only the base fields and needs no helper bracket, since this class stores nothing
     * else.
     */
    public UspLocationRequest(Parcel in, ParcelHelper helper) throws UniteFormatException {

        super(in, helper);
    }

    @Override
    public String getMessageClassName() {
        return MESSAGE_CLASS_NAME;
    }

    public static final Parcelable.Creator<UspLocationRequest> USP_CREATOR = new Parcelable.Creator<UspLocationRequest>() {

        public UspLocationRequest createFromParcel(Parcel in) {

            UspLocationRequest result = null;

            try {
                result = new UspLocationRequest(in, new ParcelHelper());
            } catch (UniteFormatException e) {
            }

            return result;
        }

        public UspLocationRequest[] newArray(int size) {
            return new UspLocationRequest[size];
        }
    };
}
