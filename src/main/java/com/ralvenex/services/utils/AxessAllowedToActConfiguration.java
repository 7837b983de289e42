/*
 * Reports whether the user may act by reading the default SharedPreferences through
 * SettingsHelper, and passes changes of that setting to a single listener. A non-null listener
 * registers this object for preference changes, and null unregisters it. onSharedPreferenceChanged
 * forwards only keys that SettingsHelper recognises.
 */
package com.ralvenex.services.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ralvenex.messagingview.AllowedToActConfiguration;
import com.ralvenex.unite.utilities.SettingsHelper;

public class AxessAllowedToActConfiguration implements AllowedToActConfiguration, SharedPreferences.OnSharedPreferenceChangeListener
{
    private SharedPreferences mSharedPreferences;
    private AllowedToActListener mListener;

    public AxessAllowedToActConfiguration(Context context)
    {
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public boolean isAllowedToAct()
    {
        return SettingsHelper.isAllowedToAct(mSharedPreferences);
    }

    @Override
    public void setListener(AllowedToActListener listener)
    {
        mListener = listener;
        if (mListener != null)
        {
            mSharedPreferences.registerOnSharedPreferenceChangeListener(this);
        }
        else
        {
            mSharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        if (SettingsHelper.isAllowedToActKey(key))
        {
            // Copying the field first means a setListener(null) between the check and the call
            // cannot leave the call on null.
            AllowedToActListener listener = mListener;
            if (listener != null)
            {
                listener.onAllowedToActChanged();
            }
        }
    }
}
