/*
 * Groups one message: its content header, a list of destination addresses and the original sender.
 * Gson fills it under the exact keys shown, since none of these fields has an alternate name.
 */
package com.ralvenex.unite.am.models.unite;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AxessUsd {


    /**
     * Starts null and stays null when "Content" is absent, so callers must check before use.
     */
    @Expose
    @SerializedName("Content")
    private AxessUsdHeader mUsdHeader = null;

    @Expose
    @SerializedName("Destination")
    private List<AxessUsdAddress> mDestinations = null;

    @Expose
    @SerializedName("OriginalSender")
    private AxessUsdAddress mOriginalSender = null;


    public AxessUsdHeader getUsdHeader() {
        return mUsdHeader;
    }

    public void setUniteUSDHeader(AxessUsdHeader aUsdHeader) {
        this.mUsdHeader = aUsdHeader;
    }

    public List<AxessUsdAddress> getDestinations() {
        return mDestinations;
    }

    public void setDestination(List<AxessUsdAddress> mDestinations) {
        this.mDestinations = mDestinations;
    }

    public AxessUsdAddress getOriginalSender() {
        return mOriginalSender;
    }

    public void setOriginalSender(AxessUsdAddress aOriginalSender) {
        this.mOriginalSender = aOriginalSender;
    }

}
