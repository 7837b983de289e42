/*
 * Supplies in-call notification behaviour on top of NotificationParametersDummy. The sound and
 * vibration priority thresholds are read from default shared preferences on every call, so setting
 * changes apply at once.
 */
package com.ralvenex.unite.nm;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ralvenex.notifications.vacuous.NotificationParametersDummy;
import com.ralvenex.unite.utilities.SettingsHelper;
import com.ralvenex.unitecommon.elements.usp.UspPaging;

public final class AxessNotificationParameters extends NotificationParametersDummy {

    private SharedPreferences mPreferences;

    AxessNotificationParameters(Context aContext) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
    }

    @Override
    public boolean activateFrontDisplayDuringMessageTtp() {
        return true;
    }

    @Override
    public boolean indicateWithSoundWhenInCall(UspPaging aUspPaging) {
        if (null == aUspPaging) {
            return false;
        }
        // A paging qualifies when its priority number is at or below the threshold: with a
        // threshold of 4, priority 2 sounds and priority 6 does not.
        return aUspPaging.getPriority() <= getSoundPriority();
    }

    @Override
    public boolean indicateWithVibrationWhenInCall(UspPaging aUspPaging) {
        // Without a paging, vibration is allowed while sound is not.
        if (null == aUspPaging) {
            return true;
        }
        return aUspPaging.getPriority() <= getVibratorPriority();
    }

    private int getSoundPriority() {
        return SettingsHelper.getAudioDuringCall(mPreferences);
    }

    private int getVibratorPriority() {
        return SettingsHelper.getVibratorDuringCall(mPreferences);
    }
}
