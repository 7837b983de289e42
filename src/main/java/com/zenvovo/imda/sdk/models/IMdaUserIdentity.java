package com.zenvovo.imda.sdk.models;

/**
 * User identity received from the MDA service.
 */
public interface IMdaUserIdentity {
}
