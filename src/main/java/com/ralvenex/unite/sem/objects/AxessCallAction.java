/*
 * Describes a call action: the digits to dial and whether to start the call, mapped by Gson to the
 * "Digits" and "StartCall" JSON keys.
 */
package com.ralvenex.unite.sem.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AxessCallAction {
    @Expose
    @SerializedName("Digits")
    private String mDigits;
    @Expose
    @SerializedName("StartCall")
    private Boolean mStartCall;

    public void setDigits(String mDigits) {
        this.mDigits = mDigits;
    }

    public String getDigits() {
        return mDigits;
    }

    /**
     * Sets the boxed flag that getStartCall returns; while it is null the flag carries no value at
     * all, as opposed to false.
     */
    public void seStartCall(Boolean mStartCall) {
        this.mStartCall = mStartCall;
    }

    public Boolean getStartCall() {
        return mStartCall;
    }

}
