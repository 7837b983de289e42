package com.zenvovo.imda.sdk.common;

/**
 * User credential fields kept by the MDA service.
 */
public enum CredentialField {
    username("username"),
    password("password");

    private final String mId;

    CredentialField(final String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }
}
