package com.zenvovo.imda.sdk;

/**
 * SDK constants
 */
public final class Constants {

    /**
     * MDA SDK Version
     */
    public static final long MDA_SDK_VERSION = 5L;

    /*
     * Zenvovo IMDA package names
     */
    public static final String IMDA_PACKAGE_NAME = "com.zenvovo.imda";

    /**
     * IMDA Staging package name
     */
    public static final String IMDA_STAGING_PACKAGE_NAME = "com.zenvovo.imda.staging";

    /*
     * Zenvovo Locker package names
     */
    public static final String LOCKER_PACKAGE_NAME = "com.zenvovo.locker";

    /**
     * Locker Staging package name
     */
    public static final String LOCKER_STAGING_PACKAGE_NAME = "com.zenvovo.locker.staging";

    /**
     * MDA OS Service name, used to bind an SDK client to MDA SDK Service.
     */
    public static final String IMDA_SERVICE_NAME = IMDA_PACKAGE_NAME + ".sdk.MdaIdentityService";

    /**
     * Locker OS Service name, used to bind an SDK client to MDA SDK Service.
     */
    public static final String LOCKER_SERVICE_NAME = LOCKER_PACKAGE_NAME + ".sdk.LockerIdentityService";

    /**
     * Prevents class from being instantiated.
     */
    private Constants() {
    }

}
