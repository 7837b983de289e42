/*
 * Holds one choice in a selection list, a display title and the value it stands for; it has no
 * setters, so only Gson fills it.
 */
package com.ralvenex.unite.sem.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AxessSelectionValue {

    @Expose
    @SerializedName("Title")
    private String mTitle;
    @Expose
    @SerializedName("Value")
    private String mValue;

    public String getTitle() {
        return mTitle;
    }

    public String getValue() {
        return mValue;
    }

}
