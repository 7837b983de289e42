/*
 * Static helpers that read and write app settings in an Android SharedPreferences that each caller
 * passes in, under fixed string keys. Every setter goes through one of the storeString, storeInt,
 * storeBoolean or storeLong writers, which reject a null preferences object or key and commit with
 * apply. Getters supply a hard-coded default when a key is absent, so removing a key resets that
 * setting. storeSessionSettings handles server-supplied parameters: it first clears the session
 * keys through resetParametersToDefault, then routes each parameter through the key predicates to
 * the matching setter. The device id is created on first read and then persisted.
 */
package com.ralvenex.unite.utilities;

import android.content.Intent;
import android.content.SharedPreferences;

import com.ralvenex.services.BaseURLProvider;
import com.ralvenex.unite.um.Credentials;
import com.ralvenex.unite.um.models.Parameter;
import com.ralvenex.uniteascomlogger.UniteAscomLogger;
import com.google.gson.Gson;

import java.security.SecureRandom;

public final class SettingsHelper {

    /**
     * getDid draws this many random bytes, and asHex turns them into a 32-character id.
     */
    private static final int DEVICEID_BYTE_COUNT = 16;
    private static final String KEY_DID = "com.ralvenex.unite.dm.uuid";
    private static final String KEY_SITE_NAME = "com.ralvenex.unite.dm.site_name";
    private static final String IS_ASCOM_LOGIN_INSTALLED = "com.ralvenex.unite.axess.is_ascom_login_installed";
    private static final String KEY_SITE_URL = "com.ralvenex.unite.dm.site_url";
    private static final String KEY_SITE_VERSION = "com.ralvenex.unite.dm.site_version";
    private static final String KEY_CREDENTIALS = "com.ralvenex.unite.um.credentials";
    private static final String KEY_EXTERNAL_PREFIX = "com.ralvenex.unite.um.external_prefix";
    private static final String KEY_SOCKET_TIMEOUT = "com.ralvenex.unite.capability.socket.timeout";
    private static final String KEY_API_VERSION = "com.ralvenex.unite.capability.api_version";
    private static final String KEY_NEW_LOGIN_WAS_PERFORMED = "com.ralvenex.unite.axess.new_login_was_performed";
    private static final String KEY_SUPERVISION_GUARD_TIME = "com.ralvenex.unite.sm.guard_time";
    private static final String KEY_IS_DIS_ENVIRONMENT = "com.ralvenex.unite.axess.is_dis_environment";
    public static final String SETTINGS_PHONE_INTENT_LIST = "settings_phone_intent_list";
    /**
     * getPhoneActionIntent returns Android's standard call action string when no other action has
     * been stored.
     */
    public static final String SETTINGS_PHONE_INTENT_LIST_DEFAULT = Intent.ACTION_CALL;
    /**
     * Apart from KEY_LOCKSCREEN_ON_NEW_TRIGGERED, each key from here through KEY_ALERT_TTP is
     * removed by resetParametersToDefault and can be written again by storeSessionSettings from a
     * server parameter.
     */
    static final String KEY_CALL_PRIORITY = "com.ralvenex.unite.axess.call_priority";
    static final String KEY_LOCKSCREEN_ACTIVITY = "com.ralvenex.unite.axess.lockscreen_activity_enabled";
    static final String KEY_LOCKSCREEN_ON_NEW_TRIGGERED = "com.ralvenex.unite.axess.lockscreen_on_new_triggered";
    static final String KEY_DISABLE_LOCKSCREEN_SETTINGS = "com.ralvenex.unite.axess.disable_lockscreen_settings";
    static final String KEY_HIDE_ALERT_SORT = "com.ralvenex.unite.axess.hide_sort";
    static final String KEY_HIDE_ALERT_FILTER = "com.ralvenex.unite.axess.hide_filter";
    static final String KEY_LAUNCH_ACTIVITY_ON_NEW = "com.ralvenex.unite.axess.launch_activity_on_new";
    static final String KEY_DISPLAY_OVERLAY_BAR = "com.ralvenex.unite.axess.display_overlay_bar";
    static final String KEY_IS_ALLOWED_TO_ACT = "com.ralvenex.unite.axess.is_allowed_to_act";
    static final String KEY_AUDIO_DURING_CALL = "com.ralvenex.unite.axess.audio_during_call_priority";
    static final String KEY_VIBRATOR_DURING_CALL = "com.ralvenex.unite.axess.vibrator_during_call_priority";
    static final String KEY_ALERT_TTP = "com.ralvenex.unite.axess.alert_time_to_prioritize";
    /**
     * getCallPriority returns this value whenever no priority is stored, which includes the time
     * right after a session reset.
     */
    static final int CALL_PRIORITY_DEFAULT_VALUE = 99;
    public static final String KEY_LAST_WIFI_FAILED_CHECK_ALARM_TIME = "com.ralvenex.unite.axess.wifi_failed_alarm_time";
    public static final String KEY_WIFI_FAILED_LAST_TIME = "com.ralvenex.unite.axess.wifi_failed_last_time";
    private static final String KEY_WORKER_LAST_START_TIME = "com.ralvenex.unite.axess.worker_last_start_time";
    private static final String KEY_IS_AVAILABILITY_ENABLED = "com.ralvenex.unite.axess.is_availability_enabled";
    private static final String KEY_IS_TEST_ENVIRONMENT = "com.ralvenex.unite.axess.is_test_environment";

    /**
     * The class holds only static members, so it is never instantiated.
     */
    private SettingsHelper() {
    }

    /**
     * Returns the persisted device id, or creates and stores one on the first call, so every later
     * call returns the same value.
     */
    public static String getDid(SharedPreferences sharedPreferences) {
        String did = sharedPreferences.getString(KEY_DID, null);
        if (did == null) {
            SecureRandom random = new SecureRandom();
            byte[] bytes = new byte[DEVICEID_BYTE_COUNT];
            random.nextBytes(bytes);
            did = asHex(bytes);
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so the next getDid in this process reads the new id.
            sharedPreferences.edit().putString(KEY_DID, did).apply();
        }
        return did;
    }

    /**
     * An unset site name reads as an empty string, while an unset site URL or version reads as
     * null.
     */
    public static String getSiteName(SharedPreferences sharedPreferences) {
        return sharedPreferences.getString(KEY_SITE_NAME, "");
    }

    public static boolean isAscomLoginAppInstalled(SharedPreferences sharedPreferences) {
        return sharedPreferences.getBoolean(IS_ASCOM_LOGIN_INSTALLED, false);
    }

    public static String getSiteUrl(SharedPreferences sharedPreferences) {
        return sharedPreferences.getString(KEY_SITE_URL, null);
    }

    public static String getSiteVersion(SharedPreferences sharedPreferences) {
        return sharedPreferences.getString(KEY_SITE_VERSION, null);
    }

    /**
     * This is an exact, case-sensitive match, unlike most key predicates here. A null key gives
     * false.
     */
    public static boolean isCredentials(String key) {
        return KEY_CREDENTIALS.equals(key);
    }

    /**
     * Decodes the JSON that setCredentials wrote with Gson. It returns null when the key is
     * absent, and it throws IllegalArgumentException when the preferences object is null. Gson
     * throws its own parse exception if the stored text is not valid JSON for Credentials.
     */
    public static Credentials getCredentials(SharedPreferences sharedPreferences) {
        if(sharedPreferences == null) {
            throw new IllegalArgumentException();
        }

        Credentials credentials = null;
        String jsonCredentials = sharedPreferences.getString(KEY_CREDENTIALS, null);

        if(jsonCredentials != null) {
            Gson gson = new Gson();
            credentials = gson.fromJson(jsonCredentials, Credentials.class);
        }

        return credentials;
    }

    public static String getExternalPrefix(SharedPreferences sharedPreferences) {
        return sharedPreferences.getString(KEY_EXTERNAL_PREFIX, "");
    }

    /**
     * The value is 0 if no timeout has ever been stored.
     */
    public static int getSocketTimeout(SharedPreferences sharedPreferences) {
        if(sharedPreferences == null) {
            throw new IllegalArgumentException();
        }

        return sharedPreferences.getInt(KEY_SOCKET_TIMEOUT, 0);
    }

    public static void setNewLoginPerformed(SharedPreferences sharedPreferences, boolean value) {
        storeBoolean(sharedPreferences, KEY_NEW_LOGIN_WAS_PERFORMED, value);
    }

    public static boolean getNewLoginPerformed(SharedPreferences sharedPreferences) {
        return sharedPreferences.getBoolean(KEY_NEW_LOGIN_WAS_PERFORMED, false);
    }

    public static boolean getIsTestEnvironment(SharedPreferences sharedPreferences) {
        return sharedPreferences.getBoolean(KEY_IS_TEST_ENVIRONMENT, false);
    }

    /**
     * An unset guard time reads as 3000.
     */
    public static int getSupervisionGuardTime(SharedPreferences sharedPreferences) {
        return sharedPreferences.getInt(KEY_SUPERVISION_GUARD_TIME, 3000);
    }

    public static void setSiteName(SharedPreferences sharedPreferences, String newValue) {
        storeString(sharedPreferences, KEY_SITE_NAME, newValue);
    }
    public static void setAscomLoginAppInstalledValue(SharedPreferences sharedPreferences, boolean newValue) {
        storeBoolean(sharedPreferences, IS_ASCOM_LOGIN_INSTALLED, newValue);
    }

    /**
     * The logger gets the URL as returned by BaseURLProvider.appendSlashIfNeeded, but the
     * preferences keep the raw argument. The logger is updated first, so it still changes when
     * storeString then throws on a null preferences object.
     */
    public static void setSiteUrl(SharedPreferences sharedPreferences, String newValue) {
        UniteAscomLogger.Companion.getInstance().setUrl(BaseURLProvider.appendSlashIfNeeded(newValue));
        storeString(sharedPreferences, KEY_SITE_URL, newValue);
    }

    public static void setSiteVersion(SharedPreferences sharedPreferences, String newValue) {
        storeString(sharedPreferences, KEY_SITE_VERSION, newValue);
    }

    /**
     * A non-null credentials object is stored as Gson JSON. A null one removes the key, so a later
     * getCredentials returns null.
     */
    public static void setCredentials(SharedPreferences sharedPreferences, Credentials credentials) {
        if(sharedPreferences == null) {
            throw new IllegalArgumentException();
        }

        SharedPreferences.Editor editor = sharedPreferences.edit();
        Gson gson = new Gson();

        if(credentials != null) {
            editor.putString(KEY_CREDENTIALS, gson.toJson(credentials));
        } else {
            editor.remove(KEY_CREDENTIALS);
        }

        editor.apply();
    }

    public static void setIsTestEnvironment(SharedPreferences sharedPreferences, boolean newValue){
        storeBoolean(sharedPreferences, KEY_IS_TEST_ENVIRONMENT, newValue);
    }

    public static void setExternalPrefix(SharedPreferences sharedPreferences, String newValue) {
        storeString(sharedPreferences, KEY_EXTERNAL_PREFIX, newValue);
    }

    public static void setSocketTimeout(SharedPreferences sharedPreferences, int newValue) {
        storeInt(sharedPreferences, KEY_SOCKET_TIMEOUT, newValue);
    }

    public static void setApiVersion(SharedPreferences sharedPreferences, int newValue) {
        storeInt(sharedPreferences, KEY_API_VERSION, newValue);
    }

    /**
     * The value is 0 when never set, and a null preferences object throws instead of giving a
     * default.
     */
    public static int getApiVersion(SharedPreferences sharedPreferences) {
        if(sharedPreferences == null) {
            throw new IllegalArgumentException();
        }

        return sharedPreferences.getInt(KEY_API_VERSION, 0);
    }

    public static void setSupervisionGuardTime(SharedPreferences sharedPreferences, int newValue) {
        storeInt(sharedPreferences, KEY_SUPERVISION_GUARD_TIME, newValue);
    }

    public static String getPhoneActionIntent(SharedPreferences sharedPreferences) {
        if(sharedPreferences == null) {
            throw new IllegalArgumentException();
        }
        return sharedPreferences.getString(SETTINGS_PHONE_INTENT_LIST, SETTINGS_PHONE_INTENT_LIST_DEFAULT);
    }

    /**
     * This checks the same key as isLockscreenActivity, ignoring case, so both predicates match
     * the same parameter names.
     */
    public static boolean isRunAppInFrontOfLockscreenKey(String key) {
        return KEY_LOCKSCREEN_ACTIVITY.equalsIgnoreCase(key);
    }

    public static void setIsRunAppInFrontOfLockscreenEnabled(SharedPreferences preferences, boolean value) {
        storeBoolean(preferences, KEY_LOCKSCREEN_ACTIVITY, value);
    }

    /**
     * A null preferences object gives false here instead of an exception. The other lockscreen and
     * alert-display getters below follow the same rule, but getSocketTimeout and getApiVersion do
     * not.
     */
    public static boolean isRunAppInFrontOfLockscreenEnabled(SharedPreferences preferences) {
        if (preferences == null) {
            return false;
        }
        return preferences.getBoolean(KEY_LOCKSCREEN_ACTIVITY, false);
    }

    /**
     * This is the shared string writer. Because Android's Editor.putString treats a null value as
     * a removal, storing null makes the key read back its getter's default.
     */
    private static void storeString(SharedPreferences sharedPreferences, String key, String value) {
        if(sharedPreferences == null || key == null) {
            throw new IllegalArgumentException();
        }

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * This follows the same argument checks and apply commit as storeString, only for int values.
     * storeBoolean and storeLong below repeat the pattern for their types.
     */
    private static void storeInt(SharedPreferences sharedPreferences, String key, int value) {
        if(sharedPreferences == null || key == null) {
            throw new IllegalArgumentException();
        }

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    private static void storeBoolean(SharedPreferences sharedPreferences, String key, boolean value) {
        if(sharedPreferences == null || key == null) {
            throw new IllegalArgumentException();
        }

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    private static void storeLong(SharedPreferences sharedPreferences, String key, long value) {
        if(sharedPreferences == null || key == null) {
            throw new IllegalArgumentException();
        }

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    private static final int LOW_NIBBLE = 0x0F;
    private static final int HIGH_NIBBLE = 0xF0;
    private static final int SHIFT_FOUR = 4;
    /**
     * Uppercase digits, so the output uses 0-9 and A-F.
     */
    private static final char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();
    /**
     * Writes two characters per byte, high nibble first. For example, the bytes {0x0A, 0xFF}
     * become "0AFF", and 16 bytes give 32 characters.
     */
    private static String asHex(byte[] buf) {
        char[] chars = new char[2 * buf.length];
        for (int i = 0; i < buf.length; ++i) {
            // Masking with 0xF0 drops the sign bits that Java adds when a negative byte is widened
            // to int, so the shifted index stays in 0..15. For example, the byte 0xA7 gives 0xA,
            // which is 'A', and 7, which is '7'.
            chars[2 * i] = HEX_CHARS[(buf[i] & HIGH_NIBBLE) >>> SHIFT_FOUR];
            chars[2 * i + 1] = HEX_CHARS[buf[i] & LOW_NIBBLE];
        }
        return new String(chars);
    }

    public static boolean isCallPriority(String key) {
        return KEY_CALL_PRIORITY.equalsIgnoreCase(key);
    }

    public static boolean isAlertTimeToPrioritize(String key) {
        return KEY_ALERT_TTP.equalsIgnoreCase(key);
    }

    /**
     * This is private, so only storeSessionSettings writes the call priority, and the alert time
     * setter below works the same way.
     */
    private static void setCallPriority(SharedPreferences preferences, int value) {
        storeInt(preferences, KEY_CALL_PRIORITY, value);
    }

    private static void setAlertTtp(SharedPreferences preferences, int value) {
        storeInt(preferences, KEY_ALERT_TTP, value);
    }

    /**
     * The lockscreen-activity key is also used by the run-in-front-of-lockscreen getter and setter
     * above, so both pairs read and write the same preference.
     */
    public static boolean isLockscreenActivity(String key) {
        return KEY_LOCKSCREEN_ACTIVITY.equalsIgnoreCase(key);
    }

    public static void setLockscreenActivity(SharedPreferences preferences, boolean value) {
        storeBoolean(preferences, KEY_LOCKSCREEN_ACTIVITY, value);
    }

    public static boolean getLockscreenActivity(SharedPreferences preferences) {
        if (preferences == null) {
            return false;
        }
        return preferences.getBoolean(KEY_LOCKSCREEN_ACTIVITY, false);
    }

    public static boolean getLockscreenOnNewTriggered(SharedPreferences preferences) {
        if (preferences == null) {
            return false;
        }
        return preferences.getBoolean(KEY_LOCKSCREEN_ON_NEW_TRIGGERED, false);
    }

    public static boolean isDisableLockscreenSettings(String key) {
        return KEY_DISABLE_LOCKSCREEN_SETTINGS.equalsIgnoreCase(key);
    }

    public static boolean getDisableLockscreenSettings(SharedPreferences preferences) {
        if (preferences == null) {
            return false;
        }
        return preferences.getBoolean(KEY_DISABLE_LOCKSCREEN_SETTINGS, false);
    }

    public static void setDisableLockscreenSettings(SharedPreferences preferences, boolean value) {
        storeBoolean(preferences, KEY_DISABLE_LOCKSCREEN_SETTINGS, value);
    }

    public static boolean isHideAlertSort(String key) {
        return KEY_HIDE_ALERT_SORT.equalsIgnoreCase(key);
    }

    public static void setHideAlertSort(SharedPreferences preferences, boolean value) {
        storeBoolean(preferences, KEY_HIDE_ALERT_SORT, value);
    }

    public static boolean getHideAlertSort(SharedPreferences preferences) {
        if (preferences == null) {
            return false;
        }
        return preferences.getBoolean(KEY_HIDE_ALERT_SORT, false);
    }

    public static boolean isHideAlertFilter(String key) {
        return KEY_HIDE_ALERT_FILTER.equalsIgnoreCase(key);
    }

    public static void setHideAlertFilter(SharedPreferences preferences, boolean value) {
        storeBoolean(preferences, KEY_HIDE_ALERT_FILTER, value);
    }

    public static boolean getHideAlertFilter(SharedPreferences preferences) {
        if (preferences == null) {
            return false;
        }
        return preferences.getBoolean(KEY_HIDE_ALERT_FILTER, false);
    }

    public static boolean isLaunchActivityOnNew(String key) {
        return KEY_LAUNCH_ACTIVITY_ON_NEW.equalsIgnoreCase(key);
    }

    public static void setLaunchActivityOnNew(SharedPreferences preferences, boolean value) {
        storeBoolean(preferences, KEY_LAUNCH_ACTIVITY_ON_NEW, value);
    }

    public static boolean getLaunchActivityOnNew(SharedPreferences preferences) {
        if (preferences == null) {
            return false;
        }
        return preferences.getBoolean(KEY_LAUNCH_ACTIVITY_ON_NEW, false);
    }

    public static boolean isDisplayOverlayBarSettings(String key) {
        return KEY_DISPLAY_OVERLAY_BAR.equalsIgnoreCase(key);
    }

    public static void setDisplayOverlayBarSettings(SharedPreferences preferences, boolean value) {
        storeBoolean(preferences, KEY_DISPLAY_OVERLAY_BAR, value);
    }

    public static boolean getDisplayOverlayBarSettings(SharedPreferences preferences) {
        if (preferences == null) {
            return false;
        }
        return preferences.getBoolean(KEY_DISPLAY_OVERLAY_BAR, false);
    }

    /**
     * The defaults for unset values are 0 for audio, 9 for vibrator, 99 for call priority and 10
     * for alert time. These getters use the preferences object directly, with no null check.
     */
    public static int getAudioDuringCall(SharedPreferences sharedPreferences) {
        return sharedPreferences.getInt(KEY_AUDIO_DURING_CALL, 0);
    }

    public static int getVibratorDuringCall(SharedPreferences sharedPreferences) {
        return sharedPreferences.getInt(KEY_VIBRATOR_DURING_CALL, 9);
    }

    public static int getCallPriority(SharedPreferences sharedPreferences) {
        return sharedPreferences.getInt(KEY_CALL_PRIORITY, CALL_PRIORITY_DEFAULT_VALUE);
    }

    public static int getAlertTtp(SharedPreferences sharedPreferences) {
        return sharedPreferences.getInt(KEY_ALERT_TTP, 10);
    }

    /**
     * Resets the session parameters and stores the given ones.
     */
    public static void storeSessionSettings(SharedPreferences sharedPreferences, Parameter[] parameters) {

        // Clearing first makes any session key missing from this batch fall back to its getter
        // default instead of keeping a value from an earlier session.
        resetParametersToDefault(sharedPreferences);

        if (parameters != null) {
            // Parameters are applied in array order, so a repeated key keeps its last value. Only
            // the first matching predicate fires, and a key that matches none of them is ignored.
            for (Parameter parameter : parameters) {
                if (isLockscreenActivity(parameter.getKey())) {
                    // Boolean.parseBoolean gives true only for "true" in any letter case. Any
                    // other text, including null, stores false.
                    setLockscreenActivity(sharedPreferences, Boolean.parseBoolean(parameter.getValue()));
                } else if (isDisableLockscreenSettings(parameter.getKey())) {
                    setDisableLockscreenSettings(sharedPreferences, Boolean.parseBoolean(parameter.getValue()));
                } else if (isHideAlertSort(parameter.getKey())) {
                    setHideAlertSort(sharedPreferences, Boolean.parseBoolean(parameter.getValue()));
                } else if (isHideAlertFilter(parameter.getKey())) {
                    setHideAlertFilter(sharedPreferences, Boolean.parseBoolean(parameter.getValue()));
                } else if (isLaunchActivityOnNew(parameter.getKey())) {
                    setLaunchActivityOnNew(sharedPreferences, Boolean.parseBoolean(parameter.getValue()));
                } else if (isDisplayOverlayBarSettings(parameter.getKey())) {
                    setDisplayOverlayBarSettings(sharedPreferences, Boolean.parseBoolean(parameter.getValue()));
                } else if (isAllowedToActKey(parameter.getKey())) {
                    setAllowedToAct(sharedPreferences, Boolean.parseBoolean(parameter.getValue()));
                } else if (isAudioDuringCall(parameter.getKey())) {
                    // Integer.parseInt throws NumberFormatException on text that is not a number.
                    // The reset and the earlier parameters are already stored by then, and the
                    // rest of the array is skipped.
                    setAudioDuringCall(sharedPreferences, Integer.parseInt(parameter.getValue()));
                } else if (isVibratorDuringCall(parameter.getKey())) {
                    setVibratorDuringCall(sharedPreferences, Integer.parseInt(parameter.getValue()));
                } else if (isCallPriority(parameter.getKey())) {
                    setCallPriority(sharedPreferences, Integer.parseInt(parameter.getValue()));
                } else if (isAlertTimeToPrioritize(parameter.getKey())) {
                    setAlertTtp(sharedPreferences, Integer.parseInt(parameter.getValue()));
                }
            }
        } else {
            // With no parameters, the disable-lockscreen flag is written as an explicit false
            // instead of being left absent. Its getter reads false either way.
            setDisableLockscreenSettings(sharedPreferences, false);
        }
    }

    private static void setVibratorDuringCall(SharedPreferences sharedPreferences, int i) {
        storeInt(sharedPreferences, KEY_VIBRATOR_DURING_CALL, i);
    }

    /**
     * This match, like isAudioDuringCall below, is exact and case-sensitive, unlike the
     * equalsIgnoreCase predicates used for the other session keys.
     */
    private static boolean isVibratorDuringCall(String key) {
        return KEY_VIBRATOR_DURING_CALL.equals(key);
    }

    private static void setAudioDuringCall(SharedPreferences sharedPreferences, int i) {
        storeInt(sharedPreferences, KEY_AUDIO_DURING_CALL, i);
    }

    private static boolean isAudioDuringCall(String key) {
        return KEY_AUDIO_DURING_CALL.equals(key);
    }

    /**
     * An absent key counts as allowed, so after a session reset acting is permitted until a
     * parameter sets false.
     */
    public static boolean isAllowedToAct(SharedPreferences sharedPreferences) {
        return sharedPreferences.getBoolean(KEY_IS_ALLOWED_TO_ACT, true);
    }

    public static void setAllowedToAct(SharedPreferences sharedPreferences, boolean value) {
        storeBoolean(sharedPreferences, KEY_IS_ALLOWED_TO_ACT, value);
    }

    public static boolean isAllowedToActKey(String key) {
        return KEY_IS_ALLOWED_TO_ACT.equalsIgnoreCase(key);
    }

    public static void setAvailabilityEnabled(SharedPreferences sharedPreferences, boolean value){
        storeBoolean(sharedPreferences, KEY_IS_AVAILABILITY_ENABLED, value);
    }

    /**
     * The value defaults to true when it was never stored.
     */
    public static boolean isAvailabilityEnabled(SharedPreferences sharedPreferences) {
        return sharedPreferences.getBoolean(KEY_IS_AVAILABILITY_ENABLED, true);
    }

    public static void setDisplayOverlay(SharedPreferences sharedPreferences, boolean value){
        // This inline key is one of the two literals that resetParametersToDefault also removes.
        storeBoolean( sharedPreferences, "com.ralvenex.unite.axess.alert_display_overlay", value);
    }

    /**
     * A start time that was never stored reads as 0, and the wifi alarm check time below behaves
     * the same way.
     */
    public static long getWorkerLastStartTime(SharedPreferences sharedPreferences){
        return sharedPreferences.getLong(KEY_WORKER_LAST_START_TIME, 0);
    }

    public static boolean isWifiRequestFailedLastTime(SharedPreferences settings) {
        return settings.getBoolean(KEY_WIFI_FAILED_LAST_TIME, false);
    }

    public static long getWifiFailedAlarmCheckTime(SharedPreferences settings) {
        return settings.getLong(KEY_LAST_WIFI_FAILED_CHECK_ALARM_TIME, 0);
    }

    public static void setWorkerLastStartTime(SharedPreferences sharedPreferences, long newValue){
        storeLong(sharedPreferences, KEY_WORKER_LAST_START_TIME, newValue);
    }


    public static void setWifiFailedLastTime(SharedPreferences sharedPreferences, boolean newValue){
        storeBoolean(sharedPreferences, KEY_WIFI_FAILED_LAST_TIME, newValue);
    }

    public static void setWifiFailedAlarmCheckTime(SharedPreferences sharedPreferences, long newValue){
        storeLong(sharedPreferences, KEY_LAST_WIFI_FAILED_CHECK_ALARM_TIME, newValue);
    }

    public static void setDisEnvironment(SharedPreferences sharedPreferences, boolean newValue) {
        storeBoolean(sharedPreferences, KEY_IS_DIS_ENVIRONMENT, newValue);
    }

    public static boolean isDisEnvironment(SharedPreferences sharedPreferences) {
        return sharedPreferences.getBoolean(KEY_IS_DIS_ENVIRONMENT, false);
    }

    /**
     * This inline key is also cleared by resetParametersToDefault, so it reads false again after a
     * session reset.
     */
    public static boolean isZenvovoLockscreenOn(SharedPreferences sharedPreferences) {
        return sharedPreferences.getBoolean("zenvovo_lock_screen_on", false);
    }

    public static void setZenvovoLockscreenOn(SharedPreferences sharedPreferences, boolean newValue){
        storeBoolean(sharedPreferences, "zenvovo_lock_screen_on", newValue);
    }

    /**
     * All removals share one editor and a single apply, so they take effect together. Afterwards
     * each getter returns its default, for example 99 for call priority, 10 for alert time, 9 for
     * vibrator, 0 for audio and true for allowed-to-act, with the boolean display flags reading
     * false.
     */
    static void resetParametersToDefault(SharedPreferences sharedPreferences) {
        sharedPreferences.edit().remove(SettingsHelper.KEY_LOCKSCREEN_ACTIVITY)
                .remove(SettingsHelper.KEY_DISABLE_LOCKSCREEN_SETTINGS)
                .remove(SettingsHelper.KEY_HIDE_ALERT_SORT)
                .remove(SettingsHelper.KEY_HIDE_ALERT_FILTER)
                .remove(SettingsHelper.KEY_LAUNCH_ACTIVITY_ON_NEW)
                .remove(SettingsHelper.KEY_DISPLAY_OVERLAY_BAR)
                .remove(SettingsHelper.KEY_IS_ALLOWED_TO_ACT)
                .remove(SettingsHelper.KEY_AUDIO_DURING_CALL)
                .remove(SettingsHelper.KEY_VIBRATOR_DURING_CALL)
                .remove(SettingsHelper.KEY_CALL_PRIORITY)
                .remove(SettingsHelper.KEY_ALERT_TTP)
                .remove("com.ralvenex.unite.axess.alert_display_overlay")
                .remove("zenvovo_lock_screen_on")
                .apply();
    }
}
