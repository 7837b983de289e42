/*
 * Stores and reads four integer list settings in the app's default SharedPreferences: sort order
 * and the priority, status and category filters. Each setting has a key, a default value and
 * store, load and is-default helpers. When nothing is stored, a load returns the default, so a
 * setting that was never written counts as default. storeDefaults writes all four defaults
 * synchronously; clearFilterAndSortStatusInSharedPrefs removes all four keys, with the same result
 * for later loads.
 */
package com.ralvenex.messagingview.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Performs save and load operations to shared preferences for sort and
 * filter preferences.
 * 
 */
public final class FilterAndSortSettingsHelper {

    private static final String SORTORDER = "sortorder";
    /**
     * Defaults are 1 for sort order, 0 for priority and status, and -1 for category; loads return
     * these when a key is missing.
     */
    private static final int SORTORDER_DEFAULT = 1;

    private static final String FILTERBYPRIO = "filterbyprio";
    private static final int FILTERBYPRIO_DEFAULT = 0;

    private static final String FILTERBYSTATUS = "filterbystatus";
    private static final int FILTERBYSTATUS_DEFAULT = 0;

    private static final String FILTERBYCATEGORY = "filterbycategory";
    private static final int FILTERBYCATEGORY_DEFAULT = -1;

    private FilterAndSortSettingsHelper() {
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void storeDefaultSortOrder(Context context) {
        storeSortOrder(context, getDefaultSortOrder());
    }

    public static void storeSortOrder(Context context, int sortOrder) {
        // A null context skips the write silently; commit() writes synchronously before returning.
        if (context != null) {
            SharedPreferences.Editor editor = getSharedPreferences(context).edit();
            editor.putInt(SORTORDER, sortOrder);
            editor.commit();
        }
    }

    public static int loadSortOrder(Context context) {
        int retVal = getDefaultSortOrder();
        SharedPreferences shPref = getSharedPreferences(context);
        if (shPref != null) {
            // With nothing stored this returns 1; after storeSortOrder(context, 3) it returns 3
            // and isDefaultSortOrder becomes false.
            retVal = shPref.getInt(SORTORDER, retVal);
        }
        return retVal;
    }

    public static boolean isDefaultSortOrder(Context context) {
        return loadSortOrder(context) == getDefaultSortOrder();
    }

    public static void storeDefaultFilterByPrio(Context context) {
        storeFilterByPrio(context, getDefaultFilterByPrio());
    }

    public static void storeFilterByPrio(Context context, int filterByPrio) {
        if (context != null) {
            SharedPreferences.Editor editor = getSharedPreferences(context).edit();
            editor.putInt(FILTERBYPRIO, filterByPrio);
            editor.commit();
        }
    }

    public static int loadFilterByPrio(Context context) {
        int retVal = getDefaultFilterByPrio();
        SharedPreferences shPref = getSharedPreferences(context);
        if (shPref != null) {
            retVal = shPref.getInt(FILTERBYPRIO, retVal);
        }
        return retVal;
    }

    public static boolean isDefaultFilterByPrio(Context context) {
        return loadFilterByPrio(context) == getDefaultFilterByPrio();
    }

    public static void storeDefaultFilterByStatus(Context context) {
        storeFilterByStatus(context, getDefaultFilterByStatus());
    }

    public static void storeFilterByStatus(Context context, int filterByStatus) {
        if (context != null) {
            SharedPreferences.Editor editor = getSharedPreferences(context).edit();
            editor.putInt(FILTERBYSTATUS, filterByStatus);
            editor.commit();
        }
    }

    public static int loadFilterByStatus(Context context) {
        int retVal = getDefaultFilterByStatus();
        SharedPreferences shPref = getSharedPreferences(context);
        if (shPref != null) {
            retVal = shPref.getInt(FILTERBYSTATUS, retVal);
        }
        return retVal;
    }

    /**
     * Clears the stored status filter/sort information inside shared prefs.
     *
     * @param context Application context
     */
    public static void clearFilterAndSortStatusInSharedPrefs(Context context) {
        SharedPreferences sharedPrefs = getSharedPreferences(context);
        // apply() writes to disk asynchronously, but the in-memory preferences change at once, so
        // the next loads already return the defaults.
        sharedPrefs.edit()
                .remove(FILTERBYSTATUS)
                .remove(FILTERBYCATEGORY)
                .remove(FILTERBYPRIO)
                .remove(SORTORDER)
                .apply();
    }

    public static boolean isDefaultFilterByStatus(Context context) {
        return loadFilterByStatus(context) == getDefaultFilterByStatus();
    }

    public static void storeDefaultFilterByCategory(Context context) {
        storeFilterByCategory(context, getDefaultFilterByCategory());
    }

    public static void storeFilterByCategory(Context context, int filterByCategory) {
        if (context != null) {
            SharedPreferences.Editor editor = getSharedPreferences(context).edit();
            editor.putInt(FILTERBYCATEGORY, filterByCategory);
            editor.commit();
        }
    }

    public static int loadFilterByCategory(Context context) {
        int retVal = getDefaultFilterByCategory();
        SharedPreferences shPref = getSharedPreferences(context);
        if (shPref != null) {
            retVal = shPref.getInt(FILTERBYCATEGORY, retVal);
        }
        return retVal;
    }

    public static boolean isDefaultFilterByCategory(Context context) {
        return loadFilterByCategory(context) == getDefaultFilterByCategory();
    }

    /**
     * Sort order is not checked, so a custom sort with default filters still counts as default
     * filtering.
     */
    public static boolean isDefaultFiltering(Context context) {
        return isDefaultFilterByPrio(context) && isDefaultFilterByStatus(context) && isDefaultFilterByCategory(context);
    }

    public static void storeDefaults(Context context) {
        // Each of the four keys is written with its own commit, sort order first.
        storeDefaultSortOrder(context);
        storeFilterDefaults(context);
    }

    public static void storeFilterDefaults(Context context) {
        FilterAndSortSettingsHelper.storeDefaultFilterByPrio(context);
        FilterAndSortSettingsHelper.storeDefaultFilterByStatus(context);
        FilterAndSortSettingsHelper.storeDefaultFilterByCategory(context);
    }

    /**
     * These getters expose the default constants, so callers can compare without reading
     * preferences.
     */
    public static int getDefaultFilterByCategory() {
        return FILTERBYCATEGORY_DEFAULT;
    }

    public static int getDefaultFilterByPrio() {
        return FILTERBYPRIO_DEFAULT;
    }

    public static int getDefaultFilterByStatus() {
        return FILTERBYSTATUS_DEFAULT;
    }

    public static int getDefaultSortOrder() {
        return SORTORDER_DEFAULT;
    }
}
