/*
 * Describes one option entry as Gson reads it: its id, text, display layer, list order, enabled
 * and marked flags, function key, ack type, URI content type and digits to use. Accessors are
 * plain apart from getEmbedInOption, which reports a missing value as 0.
 */
package com.ralvenex.unite.am.models.unite;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AxessOptionHeader {

    @Expose
    @SerializedName(value = "Displaylayer", alternate = "D")
    private int mDisplaylayer;
    @Expose
    @SerializedName(value = "ListOrder", alternate = "L")
    private int mListOrder;
    @SerializedName(value = "EmbedInOption", alternate = "O")
    private Integer mEmbedInOption;
    @Expose
    @SerializedName(value = "Enabled", alternate = "R")
    private boolean mEnabled;
    @Expose
    @SerializedName(value = "FuncKeyId", alternate = "F")
    private String mFuncKeyId;
    @Expose
    @SerializedName(value = "Id", alternate = "I")
    private int mOptionId;
    @Expose
    @SerializedName(value = "Marked", alternate = "M")
    private boolean mMarked;
    @Expose
    @SerializedName(value = "Text", alternate = "T")
    private String mText;
    @Expose
    @SerializedName(value = "AckType", alternate = "A")
    private String mAckType;
    @Expose
    @SerializedName(value = "URIContentType", alternate = "U")
    private String mUriContentType;
    /**
     * Kept as the raw string. No mapping to ConnectType codes happens in this class.
     */
    @Expose
    @SerializedName(value = "CallConnDigitsToUse",alternate = "C")
    private String mCallConnDigitsToUse;


    public int getDisplaylayer() {
        return mDisplaylayer;
    }

    public void setDisplaylayer(int aDisplaylayer) {
        mDisplaylayer = aDisplaylayer;
    }

    public int getListOrder() {
        return mListOrder;
    }

    public void setListOrder(int aListOrder) {
        mListOrder = aListOrder;
    }

    public int getEmbedInOption() {
        // A boxed field lets an absent key be told apart internally, but callers always receive 0
        // in that case.
        if(mEmbedInOption == null) {
            return 0;
        }else {
            return mEmbedInOption;
        }
    }

    public void setEmbedInOption(int aEmbedInOption) {
        mEmbedInOption = aEmbedInOption;
    }

    public boolean getEnabled() {
        return mEnabled;
    }

    public void setEnabled(boolean aEnabled) {
        mEnabled = aEnabled;
    }

    public String getFuncKeyId() {
        return mFuncKeyId;
    }

    public void setFuncKeyId(String aFuncKeyId) {
        mFuncKeyId = aFuncKeyId;
    }

    public int getOptionId() {
        return mOptionId;
    }

    public void setOptionId(int aOptionId) {
        mOptionId = aOptionId;
    }

    public boolean getMarked() {
        return mMarked;
    }

    public void setMarked(boolean aMarked) {
        mMarked = aMarked;
    }

    public String getText() {
        return mText;
    }

    public void setText(String aText) {
        mText = aText;
    }

    public String getAckType() {
        return mAckType;
    }

    public void setAckType(String aAckType) {
        mAckType = aAckType;
    }

    public String getCallConnDigitsToUse() {
        return mCallConnDigitsToUse;
    }

    public void setCallConnDigitsToUse(String aCallConnDigitsToUse) {
        mCallConnDigitsToUse = aCallConnDigitsToUse;
    }

    public String getUriContentType() {
        return mUriContentType;
    }

    public void setUriContentType(String aUriContentType) {
        mUriContentType = aUriContentType;
    }

}
