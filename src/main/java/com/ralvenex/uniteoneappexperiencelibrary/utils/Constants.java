/*
 * Collects the string keys shared with other apps: content provider path segments and column
 * names, target package and activity class names, broadcast actions and extras, icon URL
 * templates, and the minimum version codes an app needs before it is offered. Several paths and
 * columns share the same text, so path and column constants are told apart by name rather than by
 * value. Package-private members are reachable only from this utils package.
 */
package com.ralvenex.uniteoneappexperiencelibrary.utils;

import java.util.HashMap;
import java.util.Map;

public class Constants {
    static final String PROVIDER_NAME = "com.ralvenex.unitecommonappservices.provider";
    static final String SLASH = "/";
    static final String CONTENT = "content://";
    /**
     * The path is loggedWithZenvovo, but the column in LOGGED_WITH_ZENVOVO is
     * loggedInWithZenvovo. The two are not interchangeable.
     */
    public static final String URI_LOGGED_WITH_ZENVOVO = "loggedWithZenvovo";
    /**
     * Same text as APPLICATION_LICENSE; getApplications reads the licence column through
     * APPLICATION_LICENSE, not through this constant.
     */
    static final String LICENSED = "licensed";
    static final String MYCO_2 = "SH1";
    /**
     * Same text as APPLICATION_NAME, which is the one getApplications reads.
     */
    static final String NAME = "name";
    /**
     * Same text as APPLICATION_NUMBER_OF_NOTIFICATIONS, which is the constant getApplications
     * actually reads.
     */
    static final String APPLICATION_NOTIFICATIONS = "applicationNumberOfNotifications";
    public static final String LAST_USED_TIMESTAMP = "lastUsedTimestamp";
    public static final String LOGIN = "com.ralvenex.unitecommonservicesapp.activities.MainActivity";
    public static final String CSA_PACKAGE = "com.ralvenex.unitecommonservicesapp";
    public static final String CSA_PRIVATE_PACKAGE = "com.ralvenex.unitecommonservicesapp.private";
    static final String CSA_LOGOUT_BROADCAST_RECEIVER = "com.ralvenex.unitecommonservicesapp.receivers.LogoutBroadcastReceiver";
	/**
	 * Column read by getUserAndServers; APPLICATION_ID has the same text but names the column in
	 * the application rows.
	 */
	public static final String USER_ID = "id";
    public static final String USER_SESSION_ID = "sessionId";
    public static final String USER_FIRST_NAME = "firstName";
    public static final String USER_LAST_NAME = "lastName";
    public static final String ONE_APP_THIRD_PARTY_LOGOUT = "com.ralvenex.unitecommonservicesapp.one_app_third_party_logout";
    public static final String URI_LAST_USED = "lastUsed";
    static final String URI_UNITE_APPLICATIONS = "getApplications";
    /**
     * Path segment; LOCK_PIN has the same text and names the column that getLockPin reads from
     * this path.
     */
    public static final String URI_LOCK_PIN = "lockPin";
    public static final String LOCK_PIN_ENFORCED_PIN = "enforcePin";
    /**
     * Path read by getPinlockState, whose rows carry the SHOW_PINLOCK column.
     */
    public static final String URI_PINLOCK_STATE = "pinlockState";
    /**
     * Path read by getLockPinSettings; its row carries the LOCK_PIN_ENFORCED_PIN and
     * LOCK_PIN_TIMEOUT columns.
     */
    public static final String URI_GET_LOCK_PIN_AVAILABILITY = "lockPinAvailability";
    public static final String URI_GET_AVAILABILITY_STATUS = "getAvailabilityStatus";
    /**
     * The content observer tests changed paths for this same text, written there as a literal, so
     * the two must stay equal.
     */
    public static final String URI_UPDATE_USER_AVAILABILITY = "updateUserAvailability";
    public static final String LOGGED_WITH_ZENVOVO = "loggedInWithZenvovo";
    public static final String LOCK_PIN = "lockPin";
    /**
     * Column name; URI_USER_LOGOUT_PIN below is the path with the same text.
     */
    public static final String USER_LOGOUT_PIN = "userLogoutPin";
    public static final String URI_USER_LOGOUT_PIN = "userLogoutPin";
    static final String URI_UPDATE_APPLICATION_NOTIFICATIONS_NUMBER = "updateApplicationNotificationsNumber";

    static final String PINLOCK_RECEIVER_PATH = "com.ralvenex.uniteoneappexperiencelibrary.pinlock.receiver.TimerResetReceiver";
    public static final String MORE = "More";
    public static final String APPLICATION_NAME = "name";
    /**
     * String.format templates that put the application id in place of %s. The two differ only in
     * the type parameter, which is 1 here and 2 in the selected variant.
     */
    public static final String APP_ICON = "/SystemManagerService.svc/QuickLaunchIcon?id=%s&type=1";
    public static final String APP_ICON_SELECTED = "/SystemManagerService.svc/QuickLaunchIcon?id=%s&type=2";
    public static final String LOCK_PIN_TIMEOUT = "pinTimeout";
    public static final String SHOW_PINLOCK = "showPinlock";
    public static final String APPLICATION_LICENSE = "licensed";
    public static final String APPLICATION_ACTIVITY_PATH = "activityPath";
    public static final String APPLICATION_ID = "id";
    static final String APPLICATION_ORDER = "order";
    /**
     * getApplications reads this as a column of each application row, not as a path.
     */
    public static final String UNITE_APPLICATIONS = "applications";
    /**
     * Column holding the Axess server URL, read by getAxessUrl and getUserAndServers;
     * AXESS_SERVER_API_VERSION is read only by getUserAndServers.
     */
    static final String AXESS_SERVER = "axess";
    public static final String AXESS_SERVER_API_VERSION = "axess_api_version";
    public static final String CHATS_PACKAGE = "com.ralvenex.collaboration_chat";
    public static final String TASK_PACKAGE = "com.ralvenex.unitetaskmanager";
    public static final String TASK_PRIVATE_PACKAGE = "com.ralvenex.unitetaskmanager.private";
    public static final String PATIENTS_PACKAGE = "com.ralvenex.collaboration";
    public static final String PATIENTS_PRIVATE_PACKAGE = "com.ralvenex.collaboration.private";
    public static final String CHAT_PRIVATE_APP_PACKAGE = "com.ralvenex.collaboration_chat.private";
    public static final String AXESS = "com.ralvenex.unite.axess.activities.MainActivity";
    public static final String TASKS = "com.ralvenex.unitetaskmanager.activities.TasksActivity";
    public static final String PATIENTS = "com.ralvenex.collaboration.activities.MainActivity";
    public static final String STAFF = "com.ralvenex.collaboration_chat.activities.ContactsActivity";
    public static final String CHATS = "com.ralvenex.collaboration_chat.activities.ChatsActivity";

    public static final String HAS_IMAGE_URL = "hasImageUrl";
    public static final String AVAILABILITY_STATUS = "availabilityStatus";
    public static final float DIM_VALUE = 1f;
    static final String URI_SERVERS = "servers";
    public static final String URI_USER_AND_SERVERS = "userServers";
    /**
     * Appending this to a package name gives its private variant, as the *_PRIVATE_PACKAGE names
     * and the Axess entry in the version map show.
     */
    public static final String PRIVATE_SUFFIX = ".private";
    public static final String AXESS_PACKAGE = "com.ralvenex.unite.axess";
    public static final String APPLICATION_PACKAGE_NAME = "appPackageName";
    public static final String PRIVATE_APP_NAME_SUFFIX = "Private";
    public static final String SHOW_LOGOUT_DIALOG = "showLogoutDialog";
    static final String ACTION_RESET_PINLOCK_TIMER = "com.ralvenex.uniteoneappexperiencelibrary.reset_timer";

    public static final String NETWORK_EVENT_INTENT_ACTION = "com.ralvenex.unitecommonservicesapp.network_event_action";
    public static final String NETWORK_EVENT_STATE_EXTRA = "com.ralvenex.unitecommonservicesapp.network_event_state";
    public static final String NETWORK_EVENT_IS_DECT_AVAILABLE_EXTRA = "com.ralvenex.unitecommonservicesapp.network_event_is_dect_available";
    public static final String NETWORK_STATE_NO_NETWORK = "noNetwork";
    public static final String NETWORK_STATE_MOBILE = "mobile";
    public static final String NETWORK_STATE_WIFI = "wifi";

    public static final String CHARGER_EVENT_INTENT_ACTION = "com.ralvenex.unitecommonservicesapp.charger_event";
    public static final String CHARGER_EVENT_BATTERY_PRESENT_EXTRA = "com.ralvenex.unitecommonservicesapp.charger_event_battery_present";
    public static final String CHARGER_EVENT_ACTION_EXTRA = "com.ralvenex.unitecommonservicesapp.charger_event_action";

    static final String APPLICATION_NUMBER_OF_NOTIFICATIONS = "applicationNumberOfNotifications";

    /**
     * Minimum versionCode per package, checked by hasFeature. An installed package passes when its
     * versionCode is at least the mapped value, and packages not in the map always pass.
     * Double-brace initialisation makes an anonymous HashMap subclass that is filled once when the
     * class loads; the map itself stays mutable.
     */
    static final Map<String, Integer> SUPPORTED_APPS_MIN_VERSION_CODES = new HashMap<String, Integer>() {{
        int CSA_VERSION_MINOR = 15;
        put(CSA_PACKAGE, CSA_VERSION_MINOR);
        put(CSA_PRIVATE_PACKAGE, CSA_VERSION_MINOR);
        put(CHATS_PACKAGE, CSA_VERSION_MINOR);
        put(CHAT_PRIVATE_APP_PACKAGE, CSA_VERSION_MINOR);
        put(PATIENTS_PACKAGE, CSA_VERSION_MINOR);
        put(PATIENTS_PRIVATE_PACKAGE, CSA_VERSION_MINOR);
        // The task package needs only version 2; TASK_PRIVATE_PACKAGE has no entry, so hasFeature
        // accepts any version of it.
        put(TASK_PACKAGE, 2);

        // For example, an installed Axess build with versionCode 191 is rejected and one with 192
        // is accepted, for both the plain and the .private package.
        int AXESS_VERSION_MINOR = 192;
        put(AXESS_PACKAGE, AXESS_VERSION_MINOR);
        // Built by concatenation rather than with PRIVATE_SUFFIX, which holds the same text.
        put(AXESS_PACKAGE + ".private", AXESS_VERSION_MINOR);
    }};
}
