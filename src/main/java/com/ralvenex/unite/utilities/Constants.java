package com.ralvenex.unite.utilities;

/**
 * The Constant Utility class of the application. This is used to Store globally
 * public final constants Every module will have its separate set of constant
 * for better separation between modules and less coupling
 */
public final class Constants {
    public static final String RELEASE_VERSION_NAME = "release";
    public static final String AXESS_ALERTS = "com.ralvenex.unite.axess_alerts";
    public static final String AXESS_APP_NAME = "AxessApp";
    public static final String WAV_EXTENSION = ".wav";
    /**
     * 60 * 1000 = 60000 ms.
     */
    public static final int SIXTY_SECONDS_IN_MS = 60 * 1000;
    public static final int THIRTY_SECONDS_IN_MS = 30 * 1000;
    public static final String ASCOM_LOGIN_PRIVATE_PACKAGE_NAME = "com.ralvenex.unitecommonservicesapp.private";
    /**
     * Package names in "package:" URI form, for matching an intent's data on package events.
     */
    public static final String INTENT_PACKAGE_CSA_PRIVATE = "package:" + ASCOM_LOGIN_PRIVATE_PACKAGE_NAME;
    public static final String ASCOM_LOGIN_PACKAGE_NAME = "com.ralvenex.unitecommonservicesapp";
    public static final String INTENT_PACKAGE_CSA = "package:" + ASCOM_LOGIN_PACKAGE_NAME;
    public static final String INTENT_PACKAGE_REMOVED = "android.intent.action.PACKAGE_REMOVED";
    public static final String NOTIFICATION_CHANNEL_ID = "com.ralvenex.unite.axess";
    /**
     * Derived from the base id: "com.ralvenex.unite.axess.supervision_service_channel".
     */
    public static final String SUPERVISION_SERVICE_NOTIFICATION_CHANNEL_ID =
            NOTIFICATION_CHANNEL_ID + ".supervision_service_channel";
    public static final String SUPERVISION_SERVICE_NOTIFICATION_CHANNEL_NAME = "Supervision Service Channel";
    public static final int SUPERVISION_SERVICE_NOTIFICATION_ID = 102;
    public static final int DEFAULT_SUPERVISION_GUARD_TIME = 3000;
    public static final int MS_PER_SECOND = 1000;
    public static final String GET_SERVER_STATUS_ENDPOINT = "DeviceManagerService.svc/GetStatus";
    public static final int SOCKET_VERSION = 2;
    public static final int NUMBER_OF_TAPS = 5;
    public static final int DEFAULT_SOCKET_PORT=29911;
    public static final int NO_RESULT_DEFAULT_VALUE = 1;
    private Constants() {
    }
}
