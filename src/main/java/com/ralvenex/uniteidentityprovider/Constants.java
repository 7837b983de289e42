/*
 * Shared constant values for this module: content provider authorities and path segments, integer
 * codes, key names for data passed through the providers and intents, filter names, intent
 * actions, and package and class names of a companion services app. Every member is a public
 * static final compile-time constant, so code that uses one has the value inlined when it is
 * compiled and must be rebuilt after a change here. Several of these strings are also written out
 * as literals in Utils, so those pairs have to be edited together.
 */
package com.ralvenex.uniteidentityprovider;

public class Constants {

    public static final String CONTENT = "content://";
    public static final String SLASH = "/";

    /**
     * Authority of the common app services provider; Utils.getContentUrl writes this authority as
     * a literal rather than reading the constant.
     */
    public static final String PROVIDER_NAME = "com.ralvenex.unitecommonappservices.provider";

    /**
     * Path segments are appended after the authority unchanged, so their exact spelling and case
     * become part of the URI.
     */
    public static final String URI_SERVERS = "servers";
    public static final String URI_USER = "user";
    public static final String URI_USER_PIN = "userPin";
    public static final String URI_IS_OPEN_ID_CONNECT_ENABLED = "isOpenIdConnectEnabled";
    public static final String URI_USER_AND_SERVERS = "userServers";
    public static final String URI_UNITE_APPLICATIONS = "applications";
    public static final String URI_AXESS_USER = "axessUser";
    public static final String URI_AXESS_PARAMETERS = "axessParameters";
    public static final String URI_APPLICATION_FEATURES = "applicationFeatures";
    public static final String URI_APPLICATION_PARAMETERS = "applicationParameters";
    public static final String URI_GET_CLAIMS = "checkClaim";
    public static final String URI_GET_TEST_MODE_STATUS_FROM_PERSONAL_ALARM_APP = "getTestModeStatus";
    public static final String URI_UPDATE_TEST_MODE_STATUS_FROM_PERSONAL_ALARM_APP = "updateTestModeStatus";
    public static final String URI_GET_TIMER_ALARM_STATUS = "getTimerAlarmStatus";
    public static final String UPA_PROVIDER_NAME = "com.ralvenex.personalalarm.provider";
    public static final String URI_GET_BLE_LOCATIONS = "getBleLocations";
    public static final String URI_GET_MYCO_WIFI_MAC_ADDRESS = "getMycoWifiMacAddress";
    /**
     * Utils.notifyAvailabilityContentProvider notifies the URI built from this segment, and
     * Utils.registerAvailabilityObserver writes the same segment as a literal, so both places must
     * keep this text.
     */
    public static final String URI_GET_AVAILABILITY_STATUS = "getAvailabilityStatus";
    public static final String URI_GET_MESSAGING_GROUPS = "getMessagingGroups";
    public static final String URI_GET_ORGANIZATION_IDS_FROM_AM_TOKEN = "getOrganizationIdsFromAmToken";
    public static final String URI_GET_CALL_SETTINGS = "getCallSettings";


    /**
     * Integer codes, not listed in numeric order; the values 1 to 8, 11 and 18 to 26 appear, while
     * 9, 10 and 12 to 17 do not.
     */
    public static final int SERVERS = 1;
    public static final int USER = 2;
    public static final int USER_AND_SERVERS = 3;
    public static final int AXESS_PARAMETERS = 4;
    public static final int AXESS_USER_ID = 5;
    public static final int APPLICATION_FEATURES_PROVIDER_ID = 6;
    public static final int APPLICATION_PARAMETERS_PROVIDER_ID = 7;
    public static final int GET_CLAIMS = 8;
    public static final int GET_TEST_MODE_STATUS_FROM_PERSONAL_ALARM_APP = 20;
    public static final int UPDATE_TEST_MODE_STATUS_FROM_PERSONAL_ALARM_APP = 21;
    public static final int GET_BLE_LOCATIONS = 18;
    public static final int GET_AVAILABILITY_STATUS = 19;
    public static final int GET_TIMER_ALARM_STATUS_FROM_PERSONAL_ALARM_APP = 26;
    public static final int GET_MYCO_WIFI_MAC_ADDRESS = 25;
    public static final int GET_MESSAGING_GROUPS = 22;
    public static final int GET_ORGANIZATION_IDS_FROM_AM_TOKEN = 23;
    public static final int IS_OPEN_ID_CONNECT_ENABLED = 24;
    public static final int GET_USER_PIN = 11;
    public static final int GET_CALL_SETTINGS = 26;

    /**
     * Two version thresholds one apart; compared as plain ints, a version of 11 reaches the first
     * but not the second, and 12 reaches both.
     */
    public static final int AXESS_API_VERSION_WITH_AVATAR_ICON_FLAG = 11;
    public static final int AXESS_API_VERSION_WITH_URGENT_MESSAGES = 12;

    public static final String SELECTED_UNIT = "selectedUnit";
    public static final String SELECTED_TAB = "tab";

    /**
     * Named by value only; the names carry no unit, so the unit comes from each place that uses
     * them.
     */
    public static final int FIVE = 5;
    public static final int THIRTY = 30;

    public static final String AVAILABILITY_STATUS = "availabilityStatus";
    public static final String AVAILABILITY_TIMESTAMP = "availabilityTimestamp";
    public static final String AVAILABILITY_ALLOW_CHATS = "availabilityAllowChats";
    public static final String AVAILABILITY_ALLOW_CHAT_ENUM = "availabilityAllowChatEnum";
    public static final String APP_PARAMETER_KEY = "appParameterKey";
    public static final String APP_PARAMETER_VALUE = "appParameterValue";
    public static final String AXESS_PARAMETER_KEY = "key";
    public static final String AXESS_PARAMETER_VALUE = "value";
    public static final String AXESS_PARAMETER_TYPE = "type";

    public static final String APPLICATION_FEATURES = "applicationFeaturesExtra";
    public static final String APPLICATION_PARAMETERS_EXTRA = "applicationParametersExtra";
    public static final String AXESS_PARAMETERS_EXTRA = "axessParametersExtra";
    public static final String AXESS_LOGIN_DATA = "axessLoginData";

    public static final String UNITE_AM_SERVER = "uniteAm";
    public static final String AXESS_SERVER = "axess";
    public static final String UNITE_APPLICATIONS = "applications";
    public static final String USER_UNITE_AM_SESSION_TOKEN = "sessionToken";
    public static final String USER_NAME = "userName";
    /**
     * Same text as URI_USER_PIN, just as AXESS_USER matches URI_AXESS_USER and UNITE_APPLICATIONS
     * matches URI_UNITE_APPLICATIONS; the paired constants are separate, so changing one leaves
     * the other as it was.
     */
    public static final String USER_PIN = "userPin";
    public static final String USER_REMEMBER_ME = "userRememberMe";
    public static final String USER_SESSION_ID = "sessionId";
    public static final String USER_IS_SERVICE_ENABLED = "userIsServiceEnable";
    public static final String USER_IGNORE_TTP = "ignoreTTP";

    public static final String OPEN_ID_CONNECT_ENABLED = "openIdConnectEnabled";
    public static final String ORGANIZATION_ID = "organizationId";
    public static final String ORGANIZATION_ID_FROM_OPEN_ID_CONNECT = "organizationIdFromOpenIdConnect";

    public static final String AXESS_USER = "axessUser";
    public static final String AXESS_TEST_ENVIRONMENT = "testEnvironment";
    /**
     * This key and the next two use lower case with underscores, as does
     * USER_SHOW_NOTIFICATION_CONTENT, while most keys here are camelCase, so key text has to be
     * copied exactly rather than derived from the constant name.
     */
    public static final String AXESS_SERVER_API_VERSION = "axess_api_version";
    public static final String AXESS_UNITE_PS_VERSION = "axess_unite_ps_version";
    public static final String AXESS_SITE_VERSION = "axess_site_version";
    public static final String USER_DIS_ENVIRONMENT = "disEnvironment";
    public static final String USER_EXTERNAL_PREFIX = "userExternalPrefix";
    public static final String USER_SESSION_VALID_TO = "userSessionValidTo";
    public static final String USER_SHOW_NOTIFICATION_CONTENT = "user_show_notification_content";
    public static final String USER_SHOW_HEADS_UP_NOTIFICATION = "showHeadsUpNotification";
    public static final String USER_PROFILE_PICTURE = "userProfilePicture";
    public static final String USER_ID = "id";
    public static final String USER_FIRST_NAME = "firstName";
    public static final String USER_LAST_NAME = "lastName";
    public static final String USER_INITIALS = "initials";
    public static final String CALL_API = "callApi";
    public static final String CALL_URI = "callUri";

    public static final String USER_MUTING_CAPABILITIES = "userMutingCapabilities";
    public static final String USER_MESSAGING_CAPABILITIES = "userMessagingCapabilities";

    //Filters:
    public static final String FILTERS = "Filters";
    /**
     * Text form of a true flag, equal to String.valueOf(true); String.equals is case-sensitive, so
     * "True" would not match it.
     */
    public static final String TRUE_STRING_CONDITION = "true";
    /**
     * Filter names are PascalCase text, except USER_SORT_BY, whose value sortBy starts in lower
     * case.
     */
    public static final String INCLUDE_ASSIGNMENT_INFORMATION = "IncludeAssignmentInformation";
    public static final String INCLUDE_ASSIGNMENT_ROLES = "IncludeAssignmentRoles";
    public static final String INCLUDE_DEVICES = "IncludeDevices";
    public static final String INCLUDE_ROLES = "IncludeRoles";
    public static final String INCLUDE_TEAMS = "IncludeTeams";
    public static final String INCLUDE_TEAM_ANCESTORS = "IncludeTeamAncestors";
    public static final String INCLUDE_UNITS = "IncludeUnits";
    public static final String INCLUDE_USERS = "IncludeUsers";
    public static final String INCLUDE_TEAM_INFORMATION = "IncludeTeamInformation";
    public static final String INCLUDE_DELEGATION_INFORMATION = "IncludeDelegationInformation";
    public static final String INCLUDE_USER_CAPABILITIES = "IncludeUserCapabilities";
    public static final String USER_FILTER = "UserFilter";
    public static final String USER_SORT_BY = "sortBy";
    public static final String INCLUDE_AVAILABILITY_DETAILS = "IncludeAvailabilityDetails";
    public static final String INCLUDE_VOICE_AND_MESSAGING_NUMBERS = "IncludeVoiceAndMessagingNumbers";

    public static final String INDEX = "Index";
    public static final String BATCH_COUNT = "BatchCount";
    public static final String BADGE_IDS = "BadgeIds";
    public static final String IDS = "Ids";
    public static final String USER_IDS = "UserIds";
    public static final String ORGANIZATIONS_IDS = "OrganizationIds";

     public static final String ASSIGNMENT_ROLE_IDS = "AssignmentRoleIds";
    /**
     * Two batch sizes; for 2,500 items, 100 per batch needs 25 batches and 1000 per batch needs 3,
     * the last one holding 500.
     */
    public static final int BATCH_COUNT_100 = 100;
    public static final int BATCH_COUNT_1000 = 1000;


    /**
     * Extra key names in snake case, with the _key suffix on only some of them; the reading side
     * must use the same text.
     */
    public static final String EXTRA_APP_URI = "app_uri";
    public static final String EXTRA_CALLING_COMPONENT = "calling_component";
    public static final String EXTRA_BUNDLE = "bundle_key";
    public static final String EXTRA_ACTIVITY_RESULT = "activity_result";
    public static final String EXTRA_TITLE = "title_key";

    public static final String MESSAGING_GROUP_ID = "messagingGroupId";
    public static final String MESSAGING_GROUP_NAME = "messagingGroupName";

    public static final String FEATURE_RECEIVER = "featureReceiver";
    public static final String FEATURE_ID = "featureId";
    public static final String FEATURE_LICENSED = "featureLicensed";
    public static final String FEATURE_PRIMARY_KEY = "featurePrimaryKey";

    public static final String TEST_MODE_STATUS = "testModeStatus";
    public static final String SYSTEM_ERROR_TIME = "systemErrorTime";
    public static final String UPA_TIMER_ALARM_STATUS = "upaTimerAlarmStatus";

    public static final int ZENVOVO_MINIMUM_SUPPORTED_VERSION = 25;
    public static final String MUTE_SETTINGS_ID = "11F13571-78F3-4CE2-BC12-DE41FA3F78A0";

    /**
     * Converts seconds to milliseconds: THIRTY * MS_PER_SECOND is 30000.
     */
    public static final int MS_PER_SECOND = 1000;

    /**
     * ComponentName takes a package and a fully qualified class name, which is why the activity
     * and receiver names repeat the package prefix; Utils.dataSendServiceRequest targets this
     * package text as a literal.
     */
    public final static String CSA_PACKAGE = "com.ralvenex.unitecommonservicesapp";
    public final static String CSA_MAIN_ACTIVITY = "com.ralvenex.unitecommonservicesapp.activities.MainActivity";
    public final static String CSA_LOGIN_ACTIVITY = "com.ralvenex.unitecommonservicesapp.activities.LoginActivity";
    public static final String CSA_DATA_SEND_BROADCAST_RECEIVER = "com.ralvenex.unitecommonservicesapp.receivers.DataSendBroadcastReceiver";

    /**
     * Utils.dataSendServiceRequest pairs this package with CSA_DATA_SEND_BROADCAST_RECEIVER, a
     * class name under the main package's namespace, so that class must exist in this package too
     * for the second broadcast to be delivered.
     */
    public static final String CSA_PRIVATE_PACKAGE = "com.ralvenex.unitecommonservicesapp.private";

    /**
     * Broadcast actions; an intent filter matches an action only by its full exact text, so sender
     * and receiver must use these same strings.
     */
    public static final String BROADCAST_REFRESH_CONVERSATIONS = "com.ralvenex.unitecommonservicesapp.refresh_conversations";

    public static final String BROADCAST_NOTIFICATION_MESSAGE = "com.ralvenex.unitecommonservicesapp.message_details";
    public static final String BROADCAST_NOTIFICATION_IS_RECEIVED_THROUGH_DECT = "com.ralvenex.unitecommonservicesapp.is_message_received_through_dect";

    /**
     * Utils.dataSendServiceRequest sets this action and puts its payload under DATA_SEND_DATA.
     */
    public static final String DATA_SEND_ACTION = "com.ralvenex.unitecommonservicesapp.data_send";
    public static final String DATA_SEND_DATA = "data_send_data_extra";
    public static final String DATA_SEND_FROM = "data_send_from_extra";

    public static final String BROADCAST_MESSAGE = "com.ralvenex.unitecommonservicesapp.message";
    public static final String BROADCAST_LOGGED_OUT = "com.ralvenex.unitecommonservicesapp.user_logged_out";
    public static final String BROADCAST_LOGIN = "com.ralvenex.unitecommonservicesapp.user_logIn";
    public static final String BROADCAST_SYNC_ALERTS = "com.ralvenex.unitecommonservicesapp.sync_alerts";
    public static final String OPEN_MY_TEAMS = "com.ralvenex.unitecommonservicesapp.open_my_teams";
    public static final String OPEN_STAFF_DIRECTORY_SCREEN_TO_SHOW = "com.ralvenex.unitecommonservicesapp.open_staff_directory";
    /**
     * The two request codes differ, so a result for one flow can be told apart from the other.
     */
    public static final int CSA_LOGIN_REQUEST_CODE = 1;
    public static final int CSA_LOGOUT_REQUEST_CODE = 2;

    public static final String THIRD_PARTY_LOGOUT = "com.ralvenex.unitecommonservicesapp.third_party_logout";
    public static final String PERFORM_LOGOUT_ACTION = "com.ralvenex.unitecommonservicesapp.perform_logout_action";
    public static final String CHARGER_SETTING_LOGOUT_REQUESTED = "com.ralvenex.unitecommonservicesapp.CHARGER_SETTING_LOGOUT_REQUESTED";

    public static final String NO_SOCKET_CONNECTIVITY = "com.ralvenex.unitecommonservicesapp.no_socket_connectivity";
    public static final String SOCKET_CONNECTIVITY_ACTIVE = "com.ralvenex.unitecommonservicesapp.socket_connectivity_active";
    public static final String NO_CONNECTIVITY = "com.ralvenex.unitecommonservicesapp.no_connectivity";
    public static final String ONLY_DECT_CONNECTIVITY = "com.ralvenex.unitecommonservicesapp.only_dect_connectivity";

    /**
     * Unlike the actions above, this one is prefixed with the provider authority rather than
     * CSA_PACKAGE, so receivers must use this exact text.
     */
    public static final String LOGOUT_NOTIFICATION_EVENT = "com.ralvenex.unitecommonappservices.user_logout_notification_event";


    public static final String HAS_IMAGE_URL = "hasImageUrl";
    /**
     * Standard MIME type for PNG images.
     */
    public static final String IMAGE_PNG = "image/png";

    public static final String STAFF_DIRECTORY_DEFAULT_FILTER = "staffDirectoryDefaultFilter";


    public static final String SHARE_ACTION = "com.ralvenex.collaboration.action.SHARE_ALERT";

    public static final String BLE_BEACON_ID = "bleBeaconId";
    public static final String BLE_BEACON_UUID = "bleBeaconUUID";
    public static final String BLE_BEACON_TIME = "bleBeaconTime";
    public static final String BLE_IS_SPECIAL_LOCATION = "bleIsSpecialLocation";

    public static final String MYCO_WIFI_MAC_ADDRESS = "mycoWifiMacAddress";
    public static final String IGNORE_ASSIGNED_UNITS = "ignoreAssignedUnits";

    /**
     * Same text as TEST_MODE_STATUS, so both constants name one key.
     */
    public static final String UPA_TEST_MODE_STATUS = "testModeStatus";


    public static final String USER_MUTE_SETTING = "userMuteSetting";

    public static final String USERS_CLAIM = "user_claim";

    //Device ID
    public static final String USER_CALL_ID = "callId";

}
