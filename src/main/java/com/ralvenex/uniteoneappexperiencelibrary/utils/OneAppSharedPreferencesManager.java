/*
 * Caches pin lock settings and the session id in a private SharedPreferences file so they can be
 * read without querying the provider. A lazily created process-wide instance wraps the file.
 * savePinLockDataIntoSharedPreferences must run first to fill it; until then the getters return
 * their defaults of an empty string, 0 and false.
 */
package com.ralvenex.uniteoneappexperiencelibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralvenex.uniteoneappexperiencelibrary.pinlock.model.PinLock;

import java.util.Objects;

public class OneAppSharedPreferencesManager {

    private final SharedPreferences mSharedPreferences;
    private static OneAppSharedPreferencesManager sSharedPreferences;
    static final String PREFERENCES_ONE_APP_EXPERIENCE = "OneAppExperiencePreferences";
    static final String PINLOCK_ENFORCE = "PINLOCK_ENFORCE";
    static final String PINLOCK_TIMEOUT = "PinLockTimeout";
    static final String SESSION_ID = "SessionId";

    private OneAppSharedPreferencesManager(Context context) {
        mSharedPreferences = context.getSharedPreferences(PREFERENCES_ONE_APP_EXPERIENCE, Context.MODE_PRIVATE);
    }

    /**
     * Creates the instance on the first call from that caller's context; later calls return it and
     * ignore their context argument.
     */
    public static OneAppSharedPreferencesManager getInstance(Context context) {
        if (sSharedPreferences == null) {
            sSharedPreferences = new OneAppSharedPreferencesManager(context);
        }
        return sSharedPreferences;
    }

    public void savePinLockDataIntoSharedPreferences(Context context) {

        try {
            // requireNonNull turns a missing user row into an exception, which is caught below, so
            // nothing is written. Stored values are also left unchanged when the pin lock settings
            // come back null.
            String sessionId = Objects.requireNonNull(ContentProviderHelper.getUserAndServers(context)).getSessionId();
            PinLock data = ContentProviderHelper.getLockPinSettings(context);

            if (data != null) {

                // All three values go in one edit. The enforcement int becomes a boolean, so 2 is
                // saved as true and 0 as false.
                mSharedPreferences
                        .edit()
                        .putString(SESSION_ID, sessionId)
                        .putInt(PINLOCK_TIMEOUT, data.getPinLockTimeout())
                        .putBoolean(PINLOCK_ENFORCE, data.getIsPinLockEnforced() > 0)
                        .apply();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public String getSessionId() {
        return mSharedPreferences.getString(SESSION_ID, "");
    }

    public int getPinLockTimeout() {
        return mSharedPreferences.getInt(PINLOCK_TIMEOUT, 0);
    }

    public boolean isPinEnforced() {
        return this.mSharedPreferences.getBoolean(PINLOCK_ENFORCE, false);
    }

    public void clearSharedPreferences() {
        mSharedPreferences.edit().clear().apply();
    }

}
