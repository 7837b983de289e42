/*
 * Pairs a content object and an image object, each read from a long key or a one-letter alternate:
 * "Content" or "C", and "Image" or "I". Both stay null when absent from the JSON or until a setter
 * runs.
 */
package com.ralvenex.unite.am.models.unite;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AxessOnSelection {

    @Expose
    @SerializedName(value = "Content", alternate = "C")
    private AxessOnSelectionContent mOnSelectionContent;

    @Expose
    @SerializedName(value = "Image", alternate = "I")
    private AxessOnSelectionImage mOnSelectionImage;

    /**
     * Gson can build instances through this no-arg constructor, leaving both fields null.
     */
    public AxessOnSelection() {
    }

    public AxessOnSelectionContent getOnSelectionContent() {
        return mOnSelectionContent;
    }

    public void setOnSelectionContent(AxessOnSelectionContent onSelectionContent) {
        mOnSelectionContent = onSelectionContent;
    }

    public AxessOnSelectionImage getOnSelectionImage() {
        return mOnSelectionImage;
    }

    public void setOnSelectionImage(AxessOnSelectionImage onSelectionImage) {
        mOnSelectionImage = onSelectionImage;
    }
}
