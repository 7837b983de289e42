package com.ralvenex.unite.am;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.preference.PreferenceManager;

import com.ralvenex.notifications.server.NotificationEventHandler;
import com.ralvenex.unite.axess.activities.MainActivity;
import com.ralvenex.unite.utilities.SettingsHelper;

/**
 * Told by NotificationEventHandler that the screen went off. When the app runs in front of the
 * lock screen, MainActivity is brought up marked so that it covers itself with its LockLayout.
 */
public class ScreenOnOffBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (NotificationEventHandler.SCREEN_OFF_CUSTOM_INTENT_ACTION.equals(intent.getAction())
                && SettingsHelper.isRunAppInFrontOfLockscreenEnabled(PreferenceManager.getDefaultSharedPreferences(context))) {
            Intent mainIntent = new Intent(context, MainActivity.class);
            mainIntent.setAction("com.ralvenex.unite.axess.show_paging");
            mainIntent.putExtra(MainActivity.KEY_IS_SCREEN_GOING_OFF, true);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(mainIntent);
        }
    }
}
