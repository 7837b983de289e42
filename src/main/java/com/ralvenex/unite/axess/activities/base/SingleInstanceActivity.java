package com.ralvenex.unite.axess.activities.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.ralvenex.unite.utilities.SettingsHelper;

/**
 * Abstract activity that finishes itself when the stored credentials are removed
 * and removes its task when finished.
 */
public abstract class SingleInstanceActivity extends MedicViewActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // listen to credential changes to finish the activity when they are removed
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Registered in onCreate and unregistered in onDestroy, so the listener lasts as long as
        // the activity.
        sp.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only credential keys are checked. Other preference changes never finish the activity.
        if (SettingsHelper.isCredentials(key)) {
            finishOnNullCredentials(sharedPreferences);
        }
    }

    /**
     * Finishes activity if the user is not logged in.
     */
    protected void finishOnNullCredentials(SharedPreferences sharedPreferences) {
        if (SettingsHelper.getCredentials(sharedPreferences) == null) {
            finish();
        }
    }

    /**
     * Finishes activity if the user is not logged in.
     */
    protected boolean finishOnNullCredentials() {
        // Reads the same default preferences through the application context. The return value
        // tells callers to stop further setup.
        Context context = getApplicationContext();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        if (SettingsHelper.getCredentials(sp) == null) {
            finish();
            return true;
        }
        return false;
    }

    /**
     * {@inheritDoc}
     *
     * Closes activity and finishes its task.
     */
    @Override
    public void finish() {
        // Every finish(), including those in this class and its superclasses, also removes the
        // task from recents.
        finishAndRemoveTask();
    }
}
