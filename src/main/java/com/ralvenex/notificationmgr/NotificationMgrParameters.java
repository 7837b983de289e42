/*
 * Reads and writes a package's settings in its "default" shared preferences. It opens them through
 * a context made for PACKAGE_NAME and hands them to static getters and setters. Each getter
 * returns its default when given null preferences. The setters change only the stored undock
 * ringer mode: once a value is saved, it can't be replaced until clearUndockRingerMode resets it
 * to -1. The nested classes hold the allowed integer codes for the stored values.
 */
package com.ralvenex.notificationmgr;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.ralvenex.application.Trace;

public final class NotificationMgrParameters {

    public static final String PACKAGE_NAME = "com.ralvenex.notificationmgr";

    static final String PARAM_NAMESPACE = "default";
    static final String PARAMETER_MUTE_WHEN_DOCKED = "mute_ringer";
    static final String PARAMETER_UNDOCK_RINGER_MODE = "undock_ringer_state";
    static final String PARAMETER_CALL_SETUP_NOTIFICATION_TYPE = "call_setup_notification_type";
    static final String PARAMETER_LOGIN_REMINDER_ENABLED = "login_reminder";
    static final String PARAMETER_LOGIN_REMINDER_INTERVAL = "login_reminder_interval";
    static final String PARAMETER_TOP_DISPLAY_ALERT_FORMATTING = "top_display_alert_formatting";
    static final String PARAMETER_STARTUP_CONNECTION_FAILURE_SOUND = "startup_connection_failure_sound";
    static final String PARAMETER_VIBRATE_MESSAGE_DURING_CALL_PRIORITY = "vibrate_message_during_call_priority";
    static final String PARAMETER_MESSAGE_VOLUME = "message_volume";

    static final int UNDOCK_RINGER_MODE_NOT_DOCKED = -1;
    private static final int DEFAULT_LOGIN_REMINDER_INTERVAL = 2;
    private static final int DEFAULT_VIBRATE_MESSAGE_DURING_CALL_PRIORITY = 1;

    private NotificationMgrParameters() {
        //  No instantiation, this class is meant to group parameters together
    }

    /**
     * Builds a context for PACKAGE_NAME with no flags and opens its private "default" preferences.
     * If that package isn't installed, createPackageContext throws NameNotFoundException.
     */
    public static SharedPreferences getPreferences(final Context context) throws PackageManager.NameNotFoundException {
        return context.createPackageContext(PACKAGE_NAME, 0)
                .getSharedPreferences(PARAM_NAMESPACE, Context.MODE_PRIVATE);
    }

    /**
     * Alert formatting on top display.
     * @param prefs the SharedPreferences object to use.
     * @return the currently selected alert formatting option.
     */
    public static int getTopDisplayAlertFormatting(final SharedPreferences prefs) {
        return prefs != null
                ? prefs.getInt(PARAMETER_TOP_DISPLAY_ALERT_FORMATTING, AlertFormatting.DEFAULT)
                : AlertFormatting.DEFAULT;
    }

    public static boolean isMuteWhenDockedEnabled(final SharedPreferences prefs) {
        return prefs != null && prefs.getBoolean(PARAMETER_MUTE_WHEN_DOCKED, false);
    }

    /**
     * A saved mode is any value of 0 or more; the not-docked marker -1, also returned for null
     * preferences, counts as none.
     */
    public static boolean hasUndockRingerMode(final SharedPreferences prefs) {
        return getUndockRingerMode(prefs) >= 0;
    }

    /**
     * Writes only when the stored value is the -1 marker. For example, with nothing stored,
     * setting 2 saves 2. Setting 2 again returns at once. Setting 1 then only logs a warning and
     * keeps 2. Null preferences or a negative mode are ignored. apply() commits the change
     * asynchronously.
     */
    public static void setUndockRingerMode(final SharedPreferences prefs, final int ringerMode) {
        if(null != prefs && ringerMode >= 0) {
            final int existingValue = getUndockRingerMode(prefs);
            if(existingValue == ringerMode) {
                return;
            }
            if(UNDOCK_RINGER_MODE_NOT_DOCKED != existingValue) {
                Trace.warning("The undock ringer mode shall not be modified until actually undocked. Trying to change from %d to %d.", existingValue, ringerMode);
                return;
            }
            final SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(PARAMETER_UNDOCK_RINGER_MODE, ringerMode);
            editor.apply();
        }
    }

    public static int getUndockRingerMode(final SharedPreferences prefs) {
        return prefs != null ? prefs.getInt(PARAMETER_UNDOCK_RINGER_MODE, UNDOCK_RINGER_MODE_NOT_DOCKED) : UNDOCK_RINGER_MODE_NOT_DOCKED;
    }

    /**
     * Puts the -1 marker back so a later setUndockRingerMode call can store a new mode.
     */
    public static void clearUndockRingerMode(final SharedPreferences prefs) {
        if(null == prefs) {
            return;
        }
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(PARAMETER_UNDOCK_RINGER_MODE, UNDOCK_RINGER_MODE_NOT_DOCKED);
        editor.apply();
    }

    static int getCallSetupNotificationType(final SharedPreferences prefs) {
        return prefs != null ? prefs.getInt(PARAMETER_CALL_SETUP_NOTIFICATION_TYPE, CallSetupNotificationType.DEFAULT) : CallSetupNotificationType.DEFAULT;
    }

    public static boolean isStartupConnectionFailureSoundEnabled(final SharedPreferences prefs) {
        return prefs != null && prefs.getBoolean(PARAMETER_STARTUP_CONNECTION_FAILURE_SOUND, false);
    }

    /**
     * Priority of the message alert under which the message vibration is played during a call.
     * @param prefs the preferences to extract the value from.
     * @return the configured priority, or the default one if no preferences are given.
     */
    public static int getVibrateMessageDuringCallPriority(final SharedPreferences prefs) {
        return prefs != null ? prefs.getInt(PARAMETER_VIBRATE_MESSAGE_DURING_CALL_PRIORITY, DEFAULT_VIBRATE_MESSAGE_DURING_CALL_PRIORITY) : DEFAULT_VIBRATE_MESSAGE_DURING_CALL_PRIORITY;
    }

    static int getMessageVolume(final SharedPreferences prefs) {
        return prefs != null ? prefs.getInt(PARAMETER_MESSAGE_VOLUME, MessageVolume.DEFAULT) : MessageVolume.DEFAULT;
    }

    /**
     * Returns 0 when preferences are null or the reminder is off. Otherwise it returns the stored
     * interval times 60, so the default of 2 gives 120.
     */
    static int getLoginReminderIntervalSeconds(final SharedPreferences prefs) {
        if(null == prefs) {
            return 0;
        }
        final boolean enabled = prefs.getBoolean(PARAMETER_LOGIN_REMINDER_ENABLED, false);
        return enabled ? 60 * prefs.getInt(PARAMETER_LOGIN_REMINDER_INTERVAL, DEFAULT_LOGIN_REMINDER_INTERVAL) : 0;
    }

    public static final class AlertFormatting {
        public static final int AUTOMATIC = 0;
        public static final int BODY = 1;
        public static final int CONCATENATED = 2;
        public static final int SUBJECT_AND_BODY = 3;
        public static final int DEFAULT = AUTOMATIC;

        /**
         * MIN_VALUE and MAX_VALUE bound the valid codes to 0 through 3.
         */
        static final int MIN_VALUE = AUTOMATIC;
        static final int MAX_VALUE = SUBJECT_AND_BODY;

        public static final String SEPARATOR = " - ";
    }

    public static final class CallSetupNotificationType {
        public static final int AS_CALL = 0;
        public static final int AS_ALERT = 1;
        public static final int DEFAULT = AS_CALL;

        /**
         * Valid codes run from 0 to 1.
         */
        static final int MIN_VALUE = AS_CALL;
        static final int MAX_VALUE = AS_ALERT;
    }

    static final class MessageVolume {
        public static final int SILENT = 0;
        public static final int MIN = 1;
        /**
         * At 10, this value lies above MAX (7), so it can't collide with a volume level from
         * SILENT to MAX.
         */
        public static final int FOLLOW_RING_VOLUME = 10;
        public static final int MAX = 7;
        public static final int DEFAULT = FOLLOW_RING_VOLUME;
    }
}
