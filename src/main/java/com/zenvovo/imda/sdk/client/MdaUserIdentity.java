/*
 * Immutable holder for the user identity fields: username, display name, domain, and the rest in a
 * map.
 */
package com.zenvovo.imda.sdk.client;

import com.zenvovo.imda.sdk.models.IMdaUserIdentity;

import java.util.Map;

/**
 * The signed-in user, as the MDA service described it.
 */
class MdaUserIdentity implements IMdaUserIdentity {

    private final String mUsername;
    private final String mDisplayName;
    private final String mDomain;
    private final Map<String, String> mOtherFields;

    MdaUserIdentity(final String username, final String displayName, final String domain,
                    final Map<String, String> otherFields) {
        mUsername = username;
        mDisplayName = displayName;
        mDomain = domain;
        // The map is stored as passed, not copied, so later changes to it show through here.
        mOtherFields = otherFields;
    }
}
