/*
 * Reacts to the device being connected to power by logging the user out when credentials are
 * stored and the logout-on-charger setting is on. Null intents and every other action are ignored,
 * and the logout itself is queued through UserManagementWorker.
 */
package com.ralvenex.unite.dm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.ralvenex.unite.axess.R;
import com.ralvenex.unite.axess.utilities.UserSettingsHelper;
import com.ralvenex.unite.axess.views.AxessToast;
import com.ralvenex.unite.um.UserManagementWorker;
import com.ralvenex.unite.utilities.MyLog;
import com.ralvenex.unite.utilities.SettingsHelper;

public class PowerConnectionReceiver extends BroadcastReceiver {

    private static final String TAG = PowerConnectionReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        if (Intent.ACTION_POWER_CONNECTED.equals(intent.getAction())) {
            handleActionPowerConnected(context);
        }
    }

    private void handleActionPowerConnected(Context context) {
        MyLog.v(TAG, "handleActionPowerConnected()");

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Needs both stored credentials and the setting; the toast is shown as soon as the logout
        // request is queued, without waiting for the logout to finish.
        if (SettingsHelper.getCredentials(preferences) != null
                && UserSettingsHelper.getLogoutOnChargerConnected(preferences)) {
            MyLog.d(TAG, "Logout on Charger connect is enabled. Logging out.");
            UserManagementWorker.requestLogout(context);
            AxessToast.makeText(context,
                                context.getResources().getString(R.string.charger_logout_toast),
                                Toast.LENGTH_LONG).show();
        }
    }
}
