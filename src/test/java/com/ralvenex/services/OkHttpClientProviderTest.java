/*
 * Checks that a request made while Wi-Fi is up but cannot reach the server still succeeds, and
 * that the app then schedules a later Wi-Fi check. The test signs in against a local AxessServer
 * and sets the handset's networks through HandsetSystem. It sends the system-status request
 * through ServiceProvider, then inspects three things: the sockets bound to each network, a flag
 * in the default shared preferences and the next scheduled alarm. The finally block restores Wi-Fi
 * reachability and turns cellular off even when an assertion fails.
 */
package com.ralvenex.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import androidx.preference.PreferenceManager;

import com.ralvenex.TestHost;
import com.ralvenex.stubs.HandsetSystem;
import com.ralvenex.stubs.server.AxessServer;
import com.ralvenex.unite.axess.receivers.WiFiNetworkCheckReceiver;
import com.ralvenex.unite.utilities.SettingsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class OkHttpClientProviderTest {

    @Test
    public void requestFailingOnWifiIsRetriedOnCellularAndWifiCheckIsSet() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AxessServer server = new AxessServer(0);
        try {
            TestHost.signIn(app, server);
            // Exact alarms are allowed up front so that scheduling the Wi-Fi check, which is read
            // back at the end, is not refused for lack of that permission.
            ShadowAlarmManager.setCanScheduleExactAlarms(true);
            // mobile data beside Wi-Fi, whose route no longer reaches the server
            HandsetSystem.wifi(app, true);
            HandsetSystem.cellular(app, true);
            HandsetSystem.wifiReachable(app, false);

            // A 200 can only come back if the request left Wi-Fi, because Wi-Fi was just made
            // unable to reach the server.
            assertEquals(200, ServiceProvider.getMessageManagerService().getSystemStatus().execute().code());

            // it went over the cellular network's sockets, and the app checks Wi-Fi again later
            ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
            // A network must have bound sockets exactly when it is cellular. For example, Wi-Fi
            // with 0 sockets and cellular with 1 passes, while any socket bound to Wi-Fi fails the
            // loop.
            for (Network network : connectivity.getAllNetworks()) {
                boolean cellular = connectivity.getNetworkCapabilities(network).hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
                assertEquals(cellular, shadowOf(network).boundSocketCount() > 0);
            }
            // The failure over Wi-Fi must be remembered in the default shared preferences, not
            // only handled for this one request.
            assertTrue(SettingsHelper.isWifiRequestFailedLastTime(PreferenceManager.getDefaultSharedPreferences(app)));
            ShadowAlarmManager.ScheduledAlarm check = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
            // The alarm's PendingIntent must target WiFiNetworkCheckReceiver by class name.
            assertEquals(WiFiNetworkCheckReceiver.class.getName(), shadowOf(check.operation).getSavedIntent().getComponent().getClassName());
        } finally {
            HandsetSystem.wifiReachable(app, true);
            HandsetSystem.cellular(app, false);
            server.stop();
        }
    }
}
