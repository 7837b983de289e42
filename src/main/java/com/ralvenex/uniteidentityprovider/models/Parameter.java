package com.ralvenex.uniteidentityprovider.models;

/**
 * One row of the axessParameters path: key, value and the value's type name.
 */
public class Parameter {

    private String mKey;
    private String mValue;
    private String mType;

    public Parameter(String key, String value, String type) {
        this.mKey = key;
        this.mValue = value;
        this.mType = type;
    }

    public String getKey() {
        return mKey;
    }

    public String getValue() {
        return mValue;
    }
}
