/*
 * Checks that removing the login app's package ends the local session. Credentials are stored
 * first, and the package-removed broadcast must leave none behind.
 */
package com.ralvenex.unite.axess.receivers;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.preference.PreferenceManager;

import com.ralvenex.TestHost;
import com.ralvenex.unite.um.Credentials;
import com.ralvenex.unite.utilities.SettingsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventPackageReceiverTest {

    @Test
    public void loginAppUninstalledLogsOut() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        TestHost.freshProcess(app);
        // These credentials carry session S-1001-7f3a and user 1001. They must be present before
        // the broadcast, so that their absence afterwards can only come from handling the removal.
        SettingsHelper.setCredentials(prefs, new Credentials("anna.berg", "Anna Berg", "S-1001-7f3a", "", 1001, Long.MAX_VALUE, "4711", "Anna"));
        // the system's broadcast reaches the receiver AxessApplication registered
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.ralvenex.unitecommonservicesapp")));
        // Clearing happens after sendBroadcast returns, so the test polls with runUntil rather
        // than reading once. The assertion fails if the credentials are still stored when runUntil
        // returns false.
        assertTrue(TestHost.runUntil(() -> SettingsHelper.getCredentials(prefs) == null));
    }
}
