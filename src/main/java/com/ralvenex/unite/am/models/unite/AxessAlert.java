/*
 * Groups a header, a UniteUsd part and a UniteUsp part for one alert; all three start null and are
 * filled by Gson or by the setters.
 */
package com.ralvenex.unite.am.models.unite;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AxessAlert {

    @Expose
    @SerializedName(value = "Header", alternate = "H")
    private AxessHeader mMessageObjectHeader = null;

    @Expose
    @SerializedName("UniteUsd")
    private AxessUsd mUsd = null;

    @Expose
    @SerializedName(value = "UniteUsp", alternate = "P")
    private AxessUsp mUsp = null;

    public AxessHeader getHeader() {
        return mMessageObjectHeader;
    }

    public void setHeader(AxessHeader header) {
        this.mMessageObjectHeader = header;
    }

    public AxessUsd getUsd() {
        return mUsd;
    }

    public AxessUsdHeader getUsdHeader() {
        // Dereferences mUsd, so calling this before a UniteUsd part is set or parsed throws
        // NullPointerException.
        return mUsd.getUsdHeader();
    }

    public void setUniteUSD(AxessUsd usd) {
        mUsd = usd;
    }

    public AxessUsp getUsp() {
        return mUsp;
    }

    public void setUsp(AxessUsp usp) {
        this.mUsp = usp;
    }
}
