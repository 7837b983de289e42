package com.zenvovo.imda.sdk.models;

/**
 * User credentials received from the MDA service.
 */
public interface IMdaUserCredentials {
}
