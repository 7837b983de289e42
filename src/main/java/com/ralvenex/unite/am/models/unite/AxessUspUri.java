/*
 * Wraps one URI string, read from "Uri" or "U"; it is the element type of the header's
 * IndicationUris list.
 */
package com.ralvenex.unite.am.models.unite;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AxessUspUri {
    @Expose
    @SerializedName(value = "Uri", alternate = "U")
    private String mUri;

    public String getUri() {
        return mUri;
    }

    public void setUri(String mUri) {
        this.mUri = mUri;
    }

}
