/*
 * Reads and writes the service's SharedPreferences in the login, unite and availability
 * namespaces, either from inside the service package or from another app. getPreferences chooses
 * which Context to read through, and the namespace getters wrap it. The value accessors take the
 * resulting SharedPreferences, treat null as absent and return defaults. Phone mode is stored as
 * an int and normalized through getSharedType, so readers only ever see PERSONAL_TEMPORARY or
 * SHARED.
 */
package com.ralvenex.unitecommon.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import com.ralvenex.application.Trace;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class UniteServiceParameters {
    static final String PACKAGE_NAME = "com.ralvenex.uniteservice";
    private static final String PARAM_NAMESPACE_UNITE = "unite";
    private static final String PARAM_NAMESPACE_AVAILABILITY = "availability";
    public static final String PARAMETER_PHONE_MODE = "phone_mode";
    private static final String PARAMETER_UNITE_PUN = "login.pun";
    static final String PARAM_NAMESPACE_LOGIN = "login";
    private static final String PARAMETER_AVAILABILITY_STATUS = "availability_status";

    @SuppressWarnings("unused")
    @IntDef({PhoneMode.PERSONAL_TEMPORARY, PhoneMode.SHARED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface PhoneMode {
        int PERSONAL_TEMPORARY = 0, SHARED = 1;
    }

    private UniteServiceParameters() {
    }

    /**
     * When the caller runs outside the service package, createPackageContext switches to that
     * package's Context so the service's own preferences file is used. It throws
     * NameNotFoundException if that package is not installed.
     */
    private static SharedPreferences getPreferences(@NonNull Context context, String namespace) throws PackageManager.NameNotFoundException {
        if (!UniteServiceParameters.PACKAGE_NAME.equals(context.getPackageName())) {
            // resolve context only if it is outside UniteService
            context = context.createPackageContext(PACKAGE_NAME, 0);
        }
        return context.getSharedPreferences(namespace, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getLoginPreferences(@NonNull Context context) throws PackageManager.NameNotFoundException {
        return getPreferences(context, PARAM_NAMESPACE_LOGIN);
    }

    public static SharedPreferences getUnitePreferences(@NonNull Context context) throws PackageManager.NameNotFoundException {
        return getPreferences(context, PARAM_NAMESPACE_UNITE);
    }

    public static SharedPreferences getAvailabilityPreferences(@NonNull Context context) throws PackageManager.NameNotFoundException {
        return getPreferences(context, PARAM_NAMESPACE_AVAILABILITY);
    }

    public static boolean isAvailabilityEnabled(SharedPreferences preferences) {
        return preferences != null ? preferences.getBoolean(PARAMETER_AVAILABILITY_STATUS, false) : false;
    }

    /**
     * A missing service package is logged and mapped to PERSONAL_TEMPORARY, so callers get a valid
     * mode instead of an exception.
     */
    public static int getPhoneMode(@NonNull Context context) {
        try {
            SharedPreferences sharedPreferences = getLoginPreferences(context);
            return getPhoneMode(sharedPreferences);
        } catch (PackageManager.NameNotFoundException e) {
            Trace.error("Problem retrieving preference to evaluate PhoneMode, hence defaulting to PERSONAL_TEMPORARY");
        }
        return PhoneMode.PERSONAL_TEMPORARY;
    }

    public static @PhoneMode
    int getPhoneMode(SharedPreferences preferences) {
        // Null preferences and a missing key both give PERSONAL_TEMPORARY; a stored value goes
        // through getSharedType.
        return preferences != null ? getSharedType(preferences.getInt(PARAMETER_PHONE_MODE, PhoneMode.PERSONAL_TEMPORARY)) : PhoneMode.PERSONAL_TEMPORARY;
    }

    public static String getUnitePun(SharedPreferences preferences) {
        return preferences != null ? preferences.getString(PARAMETER_UNITE_PUN, null) : null;
    }

    /**
     * Writes an empty string rather than removing the key, so getUnitePun afterwards returns an
     * empty string, not null. apply writes asynchronously, and true only means the preferences
     * were non-null.
     */
    public static boolean clearUnitePun(SharedPreferences preferences) {
        if (preferences != null) {
            preferences.edit().putString(PARAMETER_UNITE_PUN, "").apply();
            return true;
        }
        return false;
    }

    /**
     * Any failure, including a missing service package, is traced and swallowed, so the caller
     * cannot tell whether the mode was stored.
     */
    public static void setPhoneMode(@NonNull Context context, @PhoneMode int phoneMode) {
        try {
            getLoginPreferences(context).edit().putInt(UniteServiceParameters.PARAMETER_PHONE_MODE, phoneMode).apply();
        } catch (Exception e) {
            Trace.exception(e);
        }
    }

    /**
     * Unknown stored values fall back to PERSONAL_TEMPORARY: a stored 1 yields SHARED, while 5 or
     * -1 yields 0.
     */
    public static @PhoneMode
    int getSharedType(int preferenceValue) {
        switch (preferenceValue) {
            case PhoneMode.PERSONAL_TEMPORARY:
                return PhoneMode.PERSONAL_TEMPORARY;
            case PhoneMode.SHARED:
                return PhoneMode.SHARED;
            default:
                return PhoneMode.PERSONAL_TEMPORARY;
        }
    }
}
