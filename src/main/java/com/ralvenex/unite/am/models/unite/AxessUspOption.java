/*
 * Pairs one option's displayed content with the action tied to selecting it. Gson fills both from
 * either their long or their short key, and plain accessors expose them.
 */
package com.ralvenex.unite.am.models.unite;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Class for holding an axess usp option
 */
public class AxessUspOption {
    /**
     * Null when neither "Content" nor "C" is present.
     */
    @Expose
    @SerializedName(value = "Content", alternate = "C")
    private AxessOptionHeader mOptionHeader;
    @Expose
    @SerializedName(value = "OnSelection", alternate = "S")
    private AxessOnSelection mOnSelection;

    public AxessOptionHeader getOptionHeader() {
        return mOptionHeader;
    }

    public void setOptionHeader(AxessOptionHeader mOptionHeader) {
        this.mOptionHeader = mOptionHeader;
    }

    public AxessOnSelection getOnSelection() {
        return mOnSelection;
    }

    public void setOnSelection(AxessOnSelection mOnSelection) {
        this.mOnSelection = mOnSelection;
    }
}
