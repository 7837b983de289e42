package com.ralvenex.unite.axess.utilities;

import android.content.SharedPreferences;

import com.ralvenex.unite.utilities.MyLog;

/**
 * This helper will assist the developing process of available settings within the app.
 */
public final class UserSettingsHelper {
	
	private static final String LOG_TAG = UserSettingsHelper.class.getSimpleName();
	
	private static final boolean DEFAULT_DEVELOPER_MODE = false;
	/**
	 * Developer mode settings key.
	 */
	public static final String KEY_DEVELOPER_MODE = "com.ralvenex.unite.axess.DEVELOPER_MODE";

	/**
	 * Settings key for configuring the APP to handle phone calls.
	 */
	public static final String SETTINGS_PHONE_INTENT_LIST = "settings_phone_intent_list";
	
	/**
	 * Settings key for configuring the APP to log out when the charger is connected to the device it is running on.
	 */
	public static final String SETTINGS_CHARGER_LOGOUT = "settings_charger_logout";
	
	/**
	 * Default intent action for handling phone calls.
	 */
	public static final String SETTINGS_PHONE_INTENT_LIST_DEFAULT = "android.intent.action.CALL";
	
	/**
	 * Throws IllegalArgumentException for a null preferences object or key.
	 */
	private static void storeBoolean(SharedPreferences preferences, String key, boolean value) {
		
		if (preferences == null || key == null) {
			throw new IllegalArgumentException();
		}
		
		MyLog.v(LOG_TAG, "Set " + key + " with value " + value);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(key, value);
		// commit writes synchronously on the calling thread; its success flag is ignored.
		editor.commit();
	}
	
	/**
	 * True if the app should always be in developer mode.
	 * @param preferences The APP's preferences.
	 * @return As indicated.
	 */
	public static boolean isDeveloperMode(SharedPreferences preferences) {
		if (preferences == null) {
			throw new IllegalArgumentException();
		}
		// An unset key reads as false.
		return preferences.getBoolean(KEY_DEVELOPER_MODE, DEFAULT_DEVELOPER_MODE); 
	}
	
	/**
	 * Set the developer mode.
	 * @param preferences The APP's preferences.
	 * @param devMode True to always set the app in developer mode.
	 */
	public static void setDeveloperMode(SharedPreferences preferences, boolean devMode) {
		storeBoolean(preferences, KEY_DEVELOPER_MODE, devMode);
	}
	
	/**
	 * Used to determine if a settings tag belongs to this category.
	 * @param preferenceTag The tag to check.
	 * @return True if it belongs to this category.
	 */
	public static boolean appliesToDeveloperMode(String preferenceTag) {
		// Exact, case-sensitive match on the full key; a null tag throws NullPointerException.
		return preferenceTag.equals(KEY_DEVELOPER_MODE);
	}
	
	/**
	 * Used to get the intent where the app should send phone calls, i.e. the default phone application.
	 * @param aPreferences The APP's preferences.
	 * @return The tag for handling phone calls.
	 */
	public static String getPhoneActionIntent(SharedPreferences aPreferences) {
		
		MyLog.v(LOG_TAG, "getShowLockscreenActivity()");
		
		if (aPreferences == null) {
			throw new IllegalArgumentException();
		}
		
		// Falls back to the standard call action when no choice has been stored.
		return aPreferences.getString(SETTINGS_PHONE_INTENT_LIST, SETTINGS_PHONE_INTENT_LIST_DEFAULT);
	}
	
	/**
	 * Used to determine if the app should always be set to log out when the device is charging or the charger is connected.
	 * @param aPreferences The APP's preferences.
	 * @return True if the app should always and automatically log out when connected to the charger.
	 */
	public static boolean getLogoutOnChargerConnected(SharedPreferences aPreferences) {
		
		MyLog.v(LOG_TAG, "getLogoutOnChargerConnected()");
		
		boolean logoutOnChargerConnected = false;
		
		// Unlike the other getters, a null preferences object gives false instead of an exception.
		if (aPreferences != null) {
			logoutOnChargerConnected = aPreferences.getBoolean(SETTINGS_CHARGER_LOGOUT, false);
		}
		
		return logoutOnChargerConnected;
	}
	
	private UserSettingsHelper() { }

}
