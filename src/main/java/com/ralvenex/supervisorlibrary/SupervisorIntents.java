/*
 * Defines the action strings, extra keys and int status codes exchanged with the supervisor
 * package, and helpers that send them. Each setter builds an explicit Intent for a service class
 * in COMPONENT_PACKAGE, adds one extra and passes it to Context.startService, returning nothing.
 * getSystemStatusBundle is the only request with a reply channel: a ResultReceiver packed into the
 * intent. The nested classes name the status Bundle keys and the codes stored under them, with
 * toString helpers that turn codes into text.
 */
package com.ralvenex.supervisorlibrary;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.ResultReceiver;

import com.ralvenex.application.Trace;

/**
 * Class holding static definitions of intents and their extras used to communicate
 * with Supervisor. It also holds some useful static methods for constructing
 * some of these intents and sending them with <code>startService()</code>.
 */
public final class SupervisorIntents
{
    /**
     * Each helper pairs this package with one of the class names below in setClassName, which
     * makes the intent explicit.
     */
    static final String COMPONENT_PACKAGE = "com.ralvenex.supervisor";
    /**
     * Used only by getSystemStatusBundle. rebootDevice alone uses
     * SET_SYSTEM_STATUS_SERVICE_COMPONENT_CLASS, and every other helper uses
     * SYSTEM_PROPERTY_SERVICE_COMPONENT_CLASS.
     */
    static final String COMPONENT_CLASS   = COMPONENT_PACKAGE + ".SupervisorService";
    static final String SYSTEM_PROPERTY_SERVICE_COMPONENT_CLASS = COMPONENT_PACKAGE + ".SystemPropertyService";
    static final String SET_SYSTEM_STATUS_SERVICE_COMPONENT_CLASS = COMPONENT_PACKAGE + ".SetSystemStatusService";

    /**
     * Each action is paired with the extra that follows it. The helpers send a boolean for hearing
     * aid, proximity sleep, listen-in and local network logging, and an int for mic gains, SIP
     * call status and license revision. Receivers match these strings by value, so any change must
     * be mirrored on the receiving side.
     */
    public static final String ACTION_HAC_MODE =
            "com.ralvenex.supervisor.action.HAC_MODE";
    public static final String EXTRA_HAC_MODE_IS_ON =
            "com.ralvenex.supervisor.extra.HAC_MODE_IS_ON";
    public static final String ACTION_VOIP_MIC_GAIN =
            "com.ralvenex.supervisor.action.VOIP_MIC_GAIN";
    public static final String EXTRA_VOIP_MIC_GAIN =
            "com.ralvenex.supervisor.extra.VOIP_MIC_GAIN";
    public static final String ACTION_GSM_MIC_GAIN =
            "com.ralvenex.supervisor.action.GSM_MIC_GAIN";
    public static final String EXTRA_GSM_MIC_GAIN =
            "com.ralvenex.supervisor.extra.GSM_MIC_GAIN";
    public static final String ACTION_SET_PROXIMITY_SLEEP =
    		"com.ralvenex.supervisor.action.SET_PROXIMITY_SLEEP";
    public static final String EXTRA_PROXIMITY_SLEEP_ACTIVE =
    		"com.ralvenex.supervisor.extra.PROXIMITY_SLEEP_ACTIVE";
    public static final String ACTION_SET_LISTEN_IN_MODE =
            "com.ralvenex.supervisor.action.SET_LISTEN_IN_MODE";
    public static final String EXTRA_LISTEN_IN_MODE_ACTIVE =
            "com.ralvenex.supervisor.extra.LISTEN_IN_MODE_ACTIVE";
    public static final String ACTION_SET_LOCAL_NETWORK_LOGGING_ENABLED =
            "com.ralvenex.supervisor.action.SET_LOCAL_NETWORK_LOGGING";
    public static final String EXTRA_LOCAL_NETWORK_LOGGING_STATE =
            "com.ralvenex.supervisor.extra.LOCAL_NETWORK_LOGGING_STATE";
    public static final String ACTION_SET_LICENSE_REVISON =
            "com.ralvenex.supervisor.action.SET_LICENSE_REVISION";
    public static final String EXTRA_LICENSE_REVISION =
            "com.ralvenex.supervisor.extra.LICENSE_REVISION";
    public static final String ACTION_SYSTEM_STATUS_UPDATE =
            "com.ralvenex.supervisor.action.ACTION_SYSTEM_STATUS_UPDATE";
    /**
     * A permission name rather than an action or extra key, declared next to the status update
     * action and the extra holding its Bundle.
     */
    public static final String SEND_SYSTEM_STATUS_UPDATE_PERMISSION =
            "com.ralvenex.supervisor.permission.SYSTEM_STATUS_UPDATE";
    public static final String EXTRA_STATUS_BUNDLE =
            "com.ralvenex.supervisor.extra.STATUS_BUNDLE";
    /**
     * Sent by getSystemStatusBundle to the main service class. The ResultReceiver under
     * EXTRA_RESULT_RECEIVER is the only reply channel the request carries.
     */
    public static final String ACTION_GET_LAST_SENT_SYSTEM_STATUS_BUNDLE =
            "com.ralvenex.supervisor.action.GET_LAST_SENT_SYSTEM_STATUS_BUNDLE";
    /**
     * Unlike the other extras, this key has no ".extra." part; its value is
     * "com.ralvenex.supervisor.ResultReceiver".
     */
    public static final String EXTRA_RESULT_RECEIVER =
            COMPONENT_PACKAGE + ".ResultReceiver";
    public static final int GET_LAST_SYSTEM_STATUS_BUNDLE_OK = 0;

    /**
     * Routed to the SET_SYSTEM_STATUS service class. rebootDevice does not check the reason, so a
     * null String is sent as is.
     */
    public static final String ACTION_REBOOT_DEVICE = "com.ralvenex.supervisor.action.REBOOT_DEVICE";
    public static final String EXTRA_REBOOT_REASON = "com.ralvenex.supervisor.extra.REBOOT_REASON";

    /**
     * Constants describing the SIP call status. Used in ACTION_SIP_CALL_STATUS.
     */
    public static final String ACTION_SIP_CALL_STATUS =
            "com.ralvenex.supervisor.action.SIP_CALL_STATUS";
    /**
     * Holds an int meant to come from SIPCallStatus. setSipCallStatus does not restrict it, so any
     * int is sent.
     */
    public static final String EXTRA_SIP_CALL_STATUS =
            "com.ralvenex.supervisor.extra.SIP_CALL_STATUS";

    // Intent values
    public static class SIPCallStatus {
        public static final int SIP_CALL_NO_ACTIVE_CALLS = 0;
        public static final int SIP_CALL_STATUS_ACTIVE = 1;
    };

    /**
     * Keys used in the status Bundle. The Bundle also contains
     * the values for the keys.
     */
    public static class SystemServices {
        /**
         * Each key holds an int from the status class of matching name: CONNECTIVITY from
         * ConnectivityStatus, UNITE from UniteStatus, TELEPHONY from TelephonyStatus and SIP from
         * SipStatus, as getDefaultStatusBundle stores them.
         */
        public static final String CONNECTIVITY = "connectivity_service";
        public static final String UNITE        = "unite_service";
        public static final String TELEPHONY    = "telephony_service";
        public static final String SIP          = "sip_service";
    }

    /**
     * Values for the SystemServices (keys) in status bundle.
     */
    public static class ConnectivityStatus {
        /**
         * UNKNOWN is 0 in every status class here. That is also what Bundle.getInt returns for a
         * missing key, so an absent entry reads as UNKNOWN.
         */
        public static final int UNKNOWN = 0;
        public static final int DISCONNECTED = 1;
        public static final int UNKNOWN_CONNECTED = 2;
        public static final int WIFI_CONNECTED = 3;
        public static final int MOBILE_CONNECTED = 4;

        /**
         * Cases are listed out of numeric order, but each code maps once. An unlisted code falls
         * to default as its decimal text, e.g. 7 gives "7" and -1 gives "-1".
         */
        public static String toString(int status) {
            switch (status) {
                case UNKNOWN:
                    return "Unknown";
                case DISCONNECTED:
                    return "Disconnected";
                case UNKNOWN_CONNECTED:
                    return "Connected (unknown bearer)";
                case MOBILE_CONNECTED:
                    return "Connected (Mobile)";
                case WIFI_CONNECTED:
                    return "Connected (WiFi)";
                default:
                    return Integer.toString(status);
            }
        }
    }

    public static class UniteStatus {
        public static final int UNKNOWN = 0;
        public static final int DISCONNECTED = 1;
        public static final int LOGGED_OUT = 2;
        public static final int LOGGED_IN = 3;
        public static final int LIMITED_LOGIN = 4;

        /**
         * LIMITED_LOGIN (4) gives "Logged in (limited)". Any other unlisted code, such as 5, comes
         * back as "5".
         */
        public static String toString(int status) {
            switch (status) {
                case UNKNOWN:
                    return "Unknown";
                case DISCONNECTED:
                    return "Disconnected";
                case LOGGED_IN:
                    return "Logged in";
                case LOGGED_OUT:
                    return "Logged out";
                case LIMITED_LOGIN:
                    return "Logged in (limited)";
                default:
                    return Integer.toString(status);
            }
        }
    }

    public static class TelephonyStatus {
        public static final int UNKNOWN       = 0;
        public static final int NO_SERVICE    = 1;
        public static final int IN_SERVICE    = 2;
        public static final int EMERGENCY_ONLY = 3;
        public static final int DISABLED = 4;

        /**
         * Codes run 0 to 4, so DISABLED (4) gives "Disabled" and 9 gives "9".
         */
        public static String toString(int status) {
            switch (status) {
                case UNKNOWN:
                    return "Unknown";
                case NO_SERVICE:
                    return "No service";
                case IN_SERVICE:
                    return "Registered (in service)";
                case EMERGENCY_ONLY:
                    return "Emergency calls only";
                case DISABLED:
                    return "Disabled";
                default:
                    return Integer.toString(status);
            }
        }
    }

    public static class SipStatus {
        public static final int UNKNOWN      = 0;
        public static final int UNREGISTERED = 1;
        public static final int REGISTERED   = 2;
        public static final int NOT_CONFIGURED = 3;

        /**
         * NOT_CONFIGURED (3) is the highest code, so 2 gives "Registered" and 4 falls to default
         * as "4".
         */
        public static String toString(int status) {
            switch (status) {
                case UNKNOWN:
                    return "Unknown";
                case UNREGISTERED:
                    return "Unregistered";
                case REGISTERED:
                    return "Registered";
                case NOT_CONFIGURED:
                    return "Not configured";
                default:
                    return Integer.toString(status);
            }
        }
    }

    public static class SystemStatus {
        /**
         * These keys share the status Bundle with the SystemServices keys. BATTERY_LEVEL holds a
         * BatteryLevel code, CHARGING a ChargingStatus code and DEVICE_STORAGE a
         * DeviceStorageStatus code.
         */
        public static final String BATTERY_LEVEL = "battery_level";
        public static final String CHARGING = "charging_status";
        public static final String DEVICE_STORAGE = "device_storage";
    }

    public static class BatteryLevel {
        public static final int UNKNOWN = 0;
        public static final int CRITICAL = 1;
        public static final int LOW = 2;
        public static final int OK = 3;
        public static final int CHARGED = 4;
        /**
         * CHARGED (4) reads "Fully charged" rather than echoing the constant name.
         */
        public static final String toString(int status) {
            switch (status) {
                case UNKNOWN:
                    return "Unknown";
                case CRITICAL:
                    return "Critical";
                case LOW:
                    return "Low";
                case OK:
                    return "OK";
                case CHARGED:
                    return "Fully charged";
                default:
                    return Integer.toString(status);
            }
        }
    }

    public static class ChargingStatus {
        public static final int UNKNOWN = 0;
        public static final int DISCHARGING = 1;
        public static final int CHARGING = 2;
        /**
         * Only codes 0 to 2 exist here, so 3 already falls to default and returns "3".
         */
        public static final String toString(int status) {
            switch (status) {
                case UNKNOWN:
                    return "Unknown";
                case DISCHARGING:
                    return "Discharging";
                case CHARGING:
                    return "Charging";
                default:
                    return Integer.toString(status);
            }
        }
    }

    public static class DeviceStorageStatus {
        public static final int UNKNOWN = 0;
        public static final int STORAGE_OK = 1;
        public static final int STORAGE_LOW = 2;
        public static final int STORAGE_FULL = 3;

        public static final String toString(int status) {
            switch (status) {
                case UNKNOWN:
                    return "Unknown";
                case STORAGE_OK:
                    return "Storage ok";
                case STORAGE_LOW:
                    return "Storage low";
                case STORAGE_FULL:
                    return "Storage full";
                default:
                    return Integer.toString(status);
            }
        }
    }

    /**
     * Returns a new Bundle on each call with all seven keys, the four SystemServices and three
     * SystemStatus keys, each set to 0. Because it is fresh, a caller can change it without
     * affecting later calls.
     */
    static public Bundle getDefaultStatusBundle() {
        Bundle defaultStatusBundle = new Bundle();
        defaultStatusBundle.putInt(SystemServices.CONNECTIVITY, ConnectivityStatus.UNKNOWN);
        defaultStatusBundle.putInt(SystemServices.SIP, SipStatus.UNKNOWN);
        defaultStatusBundle.putInt(SystemServices.UNITE, UniteStatus.UNKNOWN);
        defaultStatusBundle.putInt(SystemServices.TELEPHONY, TelephonyStatus.UNKNOWN);
        defaultStatusBundle.putInt(SystemStatus.BATTERY_LEVEL, BatteryLevel.UNKNOWN);
        defaultStatusBundle.putInt(SystemStatus.CHARGING, ChargingStatus.UNKNOWN);
        defaultStatusBundle.putInt(SystemStatus.DEVICE_STORAGE, DeviceStorageStatus.UNKNOWN);

        return defaultStatusBundle;
    }

    // This constructor is private to prevent building of utility class instances
    private SupervisorIntents()
    {
    }

    /**
     * Like every helper here, this ignores the ComponentName that startService returns, so the
     * caller cannot tell whether the target service was found.
     */
    public static void setHearingAidStatus(Context context, boolean isOn)
    {
        Intent intent = new Intent(ACTION_HAC_MODE);
        intent.setClassName(COMPONENT_PACKAGE, SYSTEM_PROPERTY_SERVICE_COMPONENT_CLASS);
        intent.putExtra(EXTRA_HAC_MODE_IS_ON, isOn);
        context.startService(intent);
    }

    /**
     * No range is checked, so any int, negative included, is sent as the gain.
     */
    public static void setVoipMicGain(Context context, int micGain)
    {
        Intent intent = new Intent(ACTION_VOIP_MIC_GAIN);
        intent.setClassName(COMPONENT_PACKAGE, SYSTEM_PROPERTY_SERVICE_COMPONENT_CLASS);
        intent.putExtra(EXTRA_VOIP_MIC_GAIN, micGain);
        context.startService(intent);
    }

    /**
     * Differs from setVoipMicGain only in action and extra key.
     */
    public static void setGsmMicGain(Context context, int micGain)
    {
        Intent intent = new Intent(ACTION_GSM_MIC_GAIN);
        intent.setClassName(COMPONENT_PACKAGE, SYSTEM_PROPERTY_SERVICE_COMPONENT_CLASS);
        intent.putExtra(EXTRA_GSM_MIC_GAIN, micGain);
        context.startService(intent);
    }

    /**
     * Both true and false produce an intent, so one method both sets and clears the flag.
     */
    static public void setProximitySleep(Context context, boolean enabled)
    {
        Intent intent = new Intent(ACTION_SET_PROXIMITY_SLEEP);
        intent.setClassName(COMPONENT_PACKAGE, SYSTEM_PROPERTY_SERVICE_COMPONENT_CLASS);
        intent.putExtra(EXTRA_PROXIMITY_SLEEP_ACTIVE, enabled);
        context.startService(intent);
    }

    static public void setListenInMode(Context context, boolean enabled)
    {
        Intent intent = new Intent(ACTION_SET_LISTEN_IN_MODE);
        intent.setClassName(COMPONENT_PACKAGE, SYSTEM_PROPERTY_SERVICE_COMPONENT_CLASS);
        intent.putExtra(EXTRA_LISTEN_IN_MODE_ACTIVE, enabled);
        context.startService(intent);
    }

    /**
     * Sets SIP call status.
     *
     * @param context application context
     * @param status the current SIP call status. See SIPCallStatus.
     */
    public static void setSipCallStatus(Context context, int status) {
        Intent intent = new Intent(ACTION_SIP_CALL_STATUS);
        intent.setClassName(COMPONENT_PACKAGE, SYSTEM_PROPERTY_SERVICE_COMPONENT_CLASS);
        intent.putExtra(EXTRA_SIP_CALL_STATUS, status);
        context.startService(intent);
    }

    static public void setLicenseRevision(Context context, int revision)
    {
        Intent intent = new Intent(ACTION_SET_LICENSE_REVISON);
        intent.setClassName(COMPONENT_PACKAGE, SYSTEM_PROPERTY_SERVICE_COMPONENT_CLASS);
        intent.putExtra(EXTRA_LICENSE_REVISION, revision);
        context.startService(intent);
    }

    /**
     * With a null receiver a reply would have no way back, so the method logs a warning and sends
     * no intent.
     */
    static public void getSystemStatusBundle(Context context, ResultReceiver resultReceiver) {
        if (resultReceiver == null) {
            Trace.warning("No result receiver supplied. Will not return system status bundle.");
            return;
        }
        Intent intent = new Intent(ACTION_GET_LAST_SENT_SYSTEM_STATUS_BUNDLE);
        intent.setClassName(COMPONENT_PACKAGE, COMPONENT_CLASS);
        // Writing the receiver to a Parcel and reading it back through ResultReceiver.CREATOR
        // yields a plain ResultReceiver sharing the original's binder. Results sent to the copy
        // still reach the caller's onReceiveResult, while the extra holds only a platform class
        // that the other process can unparcel without the caller's subclass.
        Parcel parcel = Parcel.obtain();
        resultReceiver.writeToParcel(parcel, 0);
        // Rewinds so createFromParcel reads from the start of what writeToParcel just wrote.
        // Without it, the read would begin past the data.
        parcel.setDataPosition(0);
        ResultReceiver resultReceiver2 = ResultReceiver.CREATOR.createFromParcel(parcel);
        // The copy is already built, so the parcel can be released before the intent is sent.
        parcel.recycle();
        intent.putExtra(EXTRA_RESULT_RECEIVER, resultReceiver2);
        context.startService(intent);
    }

    static public void setLocalNetworkLoggingState(Context context, boolean newState)
    {
        Intent intent = new Intent(ACTION_SET_LOCAL_NETWORK_LOGGING_ENABLED);
        intent.setClassName(COMPONENT_PACKAGE, SYSTEM_PROPERTY_SERVICE_COMPONENT_CLASS);
        intent.putExtra(EXTRA_LOCAL_NETWORK_LOGGING_STATE, newState);
        context.startService(intent);
    }

    static public void rebootDevice(Context context, String reason)
    {
        // Unlike the other helpers, this targets SET_SYSTEM_STATUS_SERVICE_COMPONENT_CLASS.
        Intent intent = new Intent(ACTION_REBOOT_DEVICE);
        intent.setClassName(COMPONENT_PACKAGE, SET_SYSTEM_STATUS_SERVICE_COMPONENT_CLASS);
        intent.putExtra(EXTRA_REBOOT_REASON, reason);
        context.startService(intent);
    }
}
