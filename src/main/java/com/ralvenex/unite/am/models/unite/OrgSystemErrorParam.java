package com.ralvenex.unite.am.models.unite;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One "Params" entry of a system error. Values marked Translate are known words the app shows
 * localized.
 */
public class OrgSystemErrorParam implements Serializable {
    @SerializedName("Name")
    private String name;
    @SerializedName("Value")
    private String value;
    @SerializedName("Translate")
    private boolean translate;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public boolean isTranslate() {
        return translate;
    }
}
