/*
 * Checks the Wi-Fi check alarm. The failed-on-Wi-Fi flag is set, the check alarm is scheduled and
 * the active network is given the Wi-Fi transport; firing the alarm must then clear the flag. The
 * app is signed in to a stub server, which stays up while the alarm runs and is stopped in
 * finally.
 */
package com.ralvenex.unite.axess.receivers;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import androidx.preference.PreferenceManager;

import com.ralvenex.TestHost;
import com.ralvenex.stubs.server.AxessServer;
import com.ralvenex.unite.utilities.PlatformUtilities;
import com.ralvenex.unite.utilities.SettingsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkCapabilities;

@RunWith(RobolectricTestRunner.class)
public class WiFiNetworkCheckReceiverTest {

    @Test
    public void checkAlarmWithWifiUpProbesServerAndClearsFailure() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AxessServer server = new AxessServer(0);
        try {
            TestHost.signIn(app, server);
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
            // A request failed on Wi-Fi and went over cellular: the app flags it and sets the check alarm.
            ShadowAlarmManager.setCanScheduleExactAlarms(true);
            SettingsHelper.setWifiFailedLastTime(preferences, true);
            // The alarm is set 30 seconds ahead. The test does not wait for that time; it fires
            // the scheduled alarm's PendingIntent directly below.
            PlatformUtilities.setAlarmToVerifyWiFiNetwork(app, System.currentTimeMillis() + 30000);
            ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
            // The capabilities get only the Wi-Fi transport, and they are attached to the active
            // network so the check sees Wi-Fi as up.
            NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
            shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);

            // The next scheduled alarm is taken as the check alarm, and send() delivers its
            // operation as the system would at trigger time.
            shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation.send();

            // The flag is cleared after the alarm's work finishes, so the test polls until
            // isWifiRequestFailedLastTime turns false.
            assertTrue(TestHost.runUntil(() -> !SettingsHelper.isWifiRequestFailedLastTime(preferences)));
        } finally {
            server.stop();
        }
    }
}
