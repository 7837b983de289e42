/*
 * Describes one input field: its label texts, a type string, prefix and suffix, a default value, a
 * required flag and, for selections, a list of title/value choices. Gson maps each field to its
 * annotated JSON key. The TYPE_ constants name the known type strings, but getType returns
 * whatever string was received, without checking it against them.
 */
package com.ralvenex.unite.sem.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AxessInputField {

    @Expose
    @SerializedName("Title")
    private String mTitle;
    @Expose
    @SerializedName("HelpText")
    private String mHelpText;
    @Expose
    @SerializedName("Hint")
    private String mHint;
    /**
     * Holds the raw type string; nothing in this class restricts it to the TYPE_ constants below.
     */
    @Expose
    @SerializedName("Type")
    private String mType;
    @Expose
    @SerializedName("Prefix")
    private String mPrefix;
    @Expose
    @SerializedName("Suffix")
    private String mSuffix;
    @Expose
    @SerializedName("DefaultValue")
    private String mDefaultValue;
    /**
     * Boxed, so an absent "Required" key leaves null, which is distinct from false.
     */
    @Expose
    @SerializedName("Required")
    private Boolean mRequired;
    /**
     * Serialized as "Values"; getSelectionValues reads this list and setListData replaces it, so
     * both names refer to the same field.
     */
    @Expose
    @SerializedName("Values")
    private List<AxessSelectionValue> mValues;

    /**
     * Type names a field may carry; for example, a field whose "Type" is "Picker" equals
     * TYPE_PICKER.
     */
    public static final String TYPE_NUMERIC = "Numeric";
    public static final String TYPE_ALPHANUMERIC = "AlphaNumeric";
    public static final String TYPE_PICKER = "Picker";
    public static final String TYPE_DATE = "Date";
    public static final String TYPE_TIME = "Time";

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getHelpText() {
        return mHelpText;
    }

    public void setHelpText(String mHelpText) {
        this.mHelpText = mHelpText;
    }

    public String getHint() {
        return mHint;
    }

    public void setHint(String mHint) {
        this.mHint = mHint;
    }

    public String getType() {
        return mType;
    }

    public void setType(String mInputType) {
        this.mType = mInputType;
    }

    public String getPrefix() {
        return mPrefix;
    }

    public void setPrefix(String mPrefix) {
        this.mPrefix = mPrefix;
    }

    public String getSuffix() {
        return mSuffix;
    }

    public void setSuffix(String mSuffix) {
        this.mSuffix = mSuffix;
    }

    public String getDefaultValue() {
        return mDefaultValue;
    }

    public void setDefaultValue(String mDefaultValue) {
        this.mDefaultValue = mDefaultValue;
    }

    public Boolean getRequired() {
        return mRequired;
    }

    public void setRequired(Boolean mRequired) {
        this.mRequired = mRequired;
    }

    public List<AxessSelectionValue> getSelectionValues() {
        return mValues;
    }

    public void setListData(List<AxessSelectionValue> mListData) {
        this.mValues = mListData;
    }

}
