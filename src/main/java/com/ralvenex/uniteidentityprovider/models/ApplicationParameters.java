package com.ralvenex.uniteidentityprovider.models;

/**
 * One custom key/value pair of the applicationParameters path.
 */
public class ApplicationParameters {

    private String mKey;
    private String mValue;

    public ApplicationParameters(String key, String value) {
        this.mKey = key;
        this.mValue = value;
    }
}
