/*
 * Builds the settings screen with two list choices: a lock-screen mode and the phone action used
 * for calls. onCreate picks one of two preference XML resources from a SettingsHelper check, then
 * fills both lists with labels and values and seeds the lock-screen choice from stored settings.
 * onActivityCreated registers this fragment as a shared-preference listener and sets both
 * summaries; onDestroy unregisters it. A lock-screen change is turned into a boolean and saved
 * through SettingsHelper, while a phone-action change updates the summary and resets the message
 * manager's configuration.
 */
package com.ralvenex.unite.axess.fragments.bases;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.ralvenex.messagemgr.AxessMessageMgrService;
import com.ralvenex.unite.axess.R;
import com.ralvenex.unite.utilities.MyLog;
import com.ralvenex.unite.utilities.SettingsHelper;
import com.ralvenex.unite.utilities.UiUtils;

/**
 * Application launch settings tab.
 */
public class SettingsFragment extends PreferenceFragmentCompat implements
        SharedPreferences.OnSharedPreferenceChangeListener {
    public static final String LOG_TAG = SettingsFragment.class.getSimpleName();

    // Key for the setting that selects whether the app runs in front of the lock screen.
    public static final String SETTINGS_LOCKSCREEN_LIST = "settings_lockscreen_list";

    // Default value of the lock screen setting.
    // 0 defines "Run app on lock screen in foreground" value to false.
    private static final String SETTINGS_LOCKSCREEN_LIST_DEFAULT = "0";

    /**
     * Integer corresponding to "AXESS foreground app" value in the list
     * for lockscreen settings shown on settings screen
     */
    private static final int LOCKSCREEN_MODE_APP = 1;

    /**
     * Padding applied to the fragment action bar.
     */
    private static final int ACTION_BAR_LAYOUT_ADJUSTMENT_PADDING_TOP = 10;

    /**
     * Holds the value "0" or "1", which doubles as the index into mLockscreenListNames.
     */
    private ListPreference mPreferenceLockscreenList;
    private ListPreference mPreferencePhoneIntentList;
    /**
     * Index 0 is the normal label and index 1 the app label; both summary paths parse the stored
     * value and index this array with it.
     */
    private CharSequence[] mLockscreenListNames;

    public SettingsFragment() {
        super();
    }

    /**
     * onCreate runs after this and adds the XML there, so nothing is added twice.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Intentionally left empty; preferences are added from resource in onCreate().
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MyLog.v(LOG_TAG, "onCreate()");

        // A detached fragment falls to the else branch and loads the second resource; with an
        // activity present and the check false, fragmented_settings is used.
        if (getActivity() != null
                && !SettingsHelper.isAscomLoginAppInstalled(PreferenceManager.getDefaultSharedPreferences(getActivity()))) {
            addPreferencesFromResource(R.xml.fragmented_settings);
        }
        else {
            addPreferencesFromResource(R.xml.fragment_settings_when_ascom_login_installed);
        }

        // findPreference returns null when the loaded XML has no such key, so the default is set
        // only when the preference exists.
        mPreferenceLockscreenList = findPreference(SETTINGS_LOCKSCREEN_LIST);
        if (mPreferenceLockscreenList != null) {
            mPreferenceLockscreenList.setDefaultValue(SETTINGS_LOCKSCREEN_LIST_DEFAULT);
        }

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // If disabled, the setting to run AXESS in front of the lockscreen cannot be changed
        if (SettingsHelper.getDisableLockscreenSettings(sharedPreferences)) {
            // Disabling only blocks user edits; the value is still seeded from stored settings
            // below.
            mPreferenceLockscreenList.setEnabled(false);
        }

        // The order here must match the entry values "0" and "1" below, since the value is used as
        // the array index.
        mLockscreenListNames = new CharSequence[2];
        mLockscreenListNames[0] = getActivity().getResources().getString(R.string.settings_lockscreen_normal);
        mLockscreenListNames[1] = getActivity().getResources().getString(R.string.settings_lockscreen_app);

        mPreferenceLockscreenList.setEntries(mLockscreenListNames);

        CharSequence[] entryValues = {"0", "1"};
        mPreferenceLockscreenList.setEntryValues(entryValues);
        // For a new value "1", parseInt gives 1 and the summary becomes the app label. Returning
        // true lets the value be stored, which then reaches onSharedPreferenceChanged.
        mPreferenceLockscreenList.setOnPreferenceChangeListener((preference, newValue) -> {
            MyLog.v(LOG_TAG, "onPreferenceChange()");
            int newValueInt = Integer.parseInt((String) newValue);
            mPreferenceLockscreenList.setSummary(mLockscreenListNames[newValueInt]);

            return true;
        });

        // setValueIndex stores "1" or "0"; the shared-preference listener is only registered in
        // onActivityCreated, so this seeding does not call back into onSharedPreferenceChanged.
        if (SettingsHelper.getLockscreenActivity(sharedPreferences)) {
            mPreferenceLockscreenList.setValueIndex(LOCKSCREEN_MODE_APP);
        }
        else {
            mPreferenceLockscreenList.setValueIndex(0);
        }

        // Looked up by a literal key, unlike the lock-screen list, which uses the
        // SETTINGS_LOCKSCREEN_LIST constant.
        mPreferencePhoneIntentList = findPreference("settings_phone_intent_list");
        if (mPreferencePhoneIntentList != null) {
            mPreferencePhoneIntentList.setDefaultValue(Intent.ACTION_CALL);
        }

        CharSequence[] entries = {getActivity().getResources().getString(R.string.settings_phone_action_call),
                getActivity().getResources().getString(R.string.settings_phone_action_dial)};
        mPreferencePhoneIntentList.setEntries(entries);

        // The stored values are the Intent action strings themselves; getPhoneSummaryFromValue
        // maps them back to labels.
        CharSequence[] values = {Intent.ACTION_CALL, Intent.ACTION_DIAL};
        mPreferencePhoneIntentList.setEntryValues(values);
        mPreferencePhoneIntentList.setOnPreferenceChangeListener((preference, newValue) -> {
            MyLog.v(LOG_TAG, "onPreferenceChange()");
            mPreferencePhoneIntentList.setSummary(getPhoneSummaryFromValue((String) newValue));
            // Called on every accepted change, even if the user picks the value already stored.
            AxessMessageMgrService.resetConfigurationDueToIntentActionModification(getActivity());

            return true;
        });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Sets a solid background on the list view that the super call created.
        view.setBackgroundColor(getResources().getColor(R.color.gray_95_alternative));

        if (getActivity() != null) {
            // Used to adjust the ActionBar layout.
            view.setPadding(0, UiUtils.getPxFromDp(getActivity(), ACTION_BAR_LAYOUT_ADJUSTMENT_PADDING_TOP),
                    0, 0);
        }

        MyLog.v(LOG_TAG, "onCreateView()");
        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        MyLog.v(LOG_TAG, "onActivityCreated()");

        if (getActivity() != null) {
            // Paired with the unregister call in onDestroy so the default preferences do not keep
            // calling a destroyed fragment.
            PreferenceManager.getDefaultSharedPreferences(getActivity()).registerOnSharedPreferenceChangeListener(this);
        }

        // The lock-screen summary is null and left unchanged when the fragment has no activity.
        String title = getLockscreenListName();
        if (title != null) {
            mPreferenceLockscreenList.setSummary(title);
        }

        String phoneIntent = SettingsHelper.getPhoneActionIntent(PreferenceManager.getDefaultSharedPreferences(getActivity()));
        // A stored action other than ACTION_CALL or ACTION_DIAL yields null, which clears the
        // summary.
        mPreferencePhoneIntentList.setSummary(getPhoneSummaryFromValue(phoneIntent));
    }

    @Override
    public void onDestroy() {
        // Detaches the lambda, which captures this fragment, from the preference before the
        // fragment is destroyed.
        mPreferenceLockscreenList.setOnPreferenceChangeListener(null);
        if (getActivity() != null) {
            PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(this);
        }

        super.onDestroy();
        MyLog.v(LOG_TAG, "onDestroy()");
    }


    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        MyLog.v(LOG_TAG, "onSharedPreferenceChanged(" + key + ")");

        // Only the lock-screen key is handled; changes to other keys are logged and ignored.
        if (key.equals(SETTINGS_LOCKSCREEN_LIST)) {
            MyLog.v(LOG_TAG, "Lock screen list");
            boolean isRunAppInFrontOfLockscreenEnabled = false;
            // Reads the list's current value, not the preferences argument; "1" gives true and "0"
            // gives false.
            if (Integer.parseInt(mPreferenceLockscreenList.getValue()) == LOCKSCREEN_MODE_APP) {
                isRunAppInFrontOfLockscreenEnabled = true;
            }
            SettingsHelper.setIsRunAppInFrontOfLockscreenEnabled(sharedPreferences, isRunAppInFrontOfLockscreenEnabled);
        }
    }


    /**
     * Returns the label for the stored lock-screen value, defaulting to "0" (the normal label)
     * when nothing is stored, or null when detached.
     */
    private String getLockscreenListName() {

        String title = null;

        if (getActivity() != null) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            String value = sharedPreferences.getString(SETTINGS_LOCKSCREEN_LIST, SETTINGS_LOCKSCREEN_LIST_DEFAULT);
            int index = Integer.parseInt(value);
            title = (String) mLockscreenListNames[index];
        }

        return title;
    }


    /**
     * Maps ACTION_CALL or ACTION_DIAL to its label; any other value, or a detached fragment,
     * returns null.
     */
    private String getPhoneSummaryFromValue(String value) {
        MyLog.v(LOG_TAG, "getSummaryFromValue(" + value + ")");

        Activity activity = getActivity();
        if (activity != null) {
            if (Intent.ACTION_CALL.equals(value)) {
                return activity.getResources().getString(R.string.settings_phone_action_call);
            } else if (Intent.ACTION_DIAL.equals(value)) {
                return activity.getResources().getString(R.string.settings_phone_action_dial);
            }
        }

        return null;
    }
}
