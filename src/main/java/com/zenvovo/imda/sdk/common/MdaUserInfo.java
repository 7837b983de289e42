package com.zenvovo.imda.sdk.common;

/**
 * Keys of the user identity map sent by the MDA service.
 */
public enum MdaUserInfo {
    username,
    domain,
    displayName
}
