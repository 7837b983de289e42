/*
 * Opens the phone_numbers shared preferences of the phone call manager package and reads the
 * current VoIP number from them.
 */
package com.ralvenex.phonecallmgr;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

public final class PhoneNumber {
    static final String PACKAGE_NAME = "com.ralvenex.phonecallmgr";
    static final String PARAM_NAMESPACE = "phone_numbers";
    static final String PARAM_KEY_VOIP_PHONE_NUMBER = "current_voip_phone_number";

    private PhoneNumber() {
    }

    public static SharedPreferences getPreferences(Context context) throws PackageManager.NameNotFoundException {
        // Uses the caller's context when the caller already is that package, otherwise a package
        // context; createPackageContext throws NameNotFoundException when the package is absent.
        final Context pContext = PACKAGE_NAME.equals(context.getPackageName()) ? context : context.createPackageContext(PACKAGE_NAME, 0);
        return pContext.getSharedPreferences(PARAM_NAMESPACE, Context.MODE_PRIVATE);
    }

    public static String getVoipPhoneNumber(SharedPreferences preferences) {
        // Null preferences and a missing key both give an empty string.
        return preferences != null ? preferences.getString(PARAM_KEY_VOIP_PHONE_NUMBER, "") : "";
    }

}
