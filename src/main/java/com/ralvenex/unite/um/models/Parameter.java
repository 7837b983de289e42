/*
 * Gson maps the JSON names Key and Value onto the two final fields; once built, a Parameter cannot
 * change, and the getters return the stored strings.
 */
package com.ralvenex.unite.um.models;

import com.google.gson.annotations.SerializedName;

/**
 * One session parameter of the login reply, e.g. {"Key":"...","Value":"true"}.
 */
public class Parameter {

    @SerializedName("Key")
    private final String mKey;

    @SerializedName("Value")
    private final String mValue;

    public Parameter(String key, String value) {
        mKey = key;
        mValue = value;
    }

    public String getKey() {
        return mKey;
    }

    public String getValue() {
        return mValue;
    }
}
