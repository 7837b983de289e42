/*
 * Requests a logout when one of the two common-services packages is removed while credentials are
 * stored. Removal of any other package is ignored.
 */
package com.ralvenex.unite.axess.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ralvenex.unite.um.Credentials;
import com.ralvenex.unite.um.UserManagementWorker;
import com.ralvenex.unite.utilities.SettingsHelper;
import com.ralvenex.uniteascomlogger.UniteAscomLogger;

import java.util.Objects;

public class EventPackageReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    // Matches ACTION_PACKAGE_REMOVED exactly or FULLY_REMOVED ignoring case, and checks the data
    // string against either package URI ignoring case. A missing action or data string throws
    // NullPointerException from requireNonNull.
    if ((Objects.requireNonNull(intent.getAction()).equals(Intent.ACTION_PACKAGE_REMOVED)
        || Intent.ACTION_PACKAGE_FULLY_REMOVED.equalsIgnoreCase(intent.getAction())) && (
        Objects.requireNonNull(intent.getDataString())
            .equalsIgnoreCase("package:com.ralvenex.unitecommonservicesapp")
                || intent.getDataString()
                .equalsIgnoreCase("package:com.ralvenex.unitecommonservicesapp.private"))) {
      UniteAscomLogger.d("EventPackageReceiver ", "onReceive" + intent.getAction() + " " + intent.getDataString());
      final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
      Credentials userInfo = SettingsHelper.getCredentials(preferences);
      // Stored credentials stand in for a logged-in user; with none, nothing happens beyond the
      // log line above.
      if (userInfo != null) {
        UniteAscomLogger.d("Ascom Login was uninstalled. ",
            "There is a logged in user so a request to logout is done.");
        UserManagementWorker.requestLogout(context);
      }
    }
  }
}
