package com.zenvovo.imda.sdk.client;

import com.zenvovo.imda.sdk.models.IMdaUserCredentials;
import com.zenvovo.imda.sdk.utils.secure.SecureString;

import java.util.Map;

/**
 * Credentials by field id, as the MDA service sent them.
 */
class MdaUserCredentials implements IMdaUserCredentials {

    private final Map<String, SecureString> mCredentials;

    MdaUserCredentials(final Map<String, SecureString> credentials) {
        mCredentials = credentials;
    }
}
