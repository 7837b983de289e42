/*
 * Sets the show-when-locked and allow-lock-while-screen-on window flags according to a setting and
 * follows later changes of that setting. runConditonally must be called first: it gets the window
 * from the subclass, registers this object as a preference listener and adds the flags when the
 * setting is on. After that, each change of the setting's key adds or clears both flags together
 * on the window current at that moment.
 */
package com.ralvenex.unite.axess.utilities;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.Window;
import android.view.WindowManager;

import com.ralvenex.unite.utilities.MyLog;
import com.ralvenex.unite.utilities.SettingsHelper;

// Keeps the window flags for showing in front of the lockscreen in sync with the
// corresponding setting; subclasses provide the window to act on.
public abstract class LockscreenRunner implements SharedPreferences.OnSharedPreferenceChangeListener {
    private static final String TAG = LockscreenRunner.class.getCanonicalName();

    /**
     * Holds the preferences this object registered with; it is set only when runConditonally found
     * a window.
     */
    private SharedPreferences mSharedPreference;

    public LockscreenRunner() {
    }

    protected abstract Window getWindow();

    public void runConditonally() {
        Window window = getWindow();
        // With no window the method returns before registering, so later changes of the setting
        // are not followed either.
        if (window == null)
            return;

        mSharedPreference = PreferenceManager.getDefaultSharedPreferences(window.getContext());
        mSharedPreference.registerOnSharedPreferenceChangeListener(this);

        // When the setting is off at start the flags are left as they are, not cleared.
        if (SettingsHelper.isRunAppInFrontOfLockscreenEnabled(mSharedPreference)) {
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                    WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        MyLog.v(TAG, "onSharedPreferenceChanged(" + key + ")");

        // Changes of any other key are ignored; the window is fetched again each time because a
        // dialog's window can be gone by then.
        if (SettingsHelper.isRunAppInFrontOfLockscreenKey(key)) {
            Window window = getWindow();
            if (window == null)
                return;

            if (SettingsHelper.isRunAppInFrontOfLockscreenEnabled(sharedPreferences)) {
                window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
            }
        }
    }

}
