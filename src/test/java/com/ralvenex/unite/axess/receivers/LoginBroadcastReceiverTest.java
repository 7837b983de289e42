/*
 * Drives the receiver for the login app's login and logout broadcasts and checks what ends up in
 * shared preferences. A full login intent, carrying the server URL, the user data and the
 * parameters, must store credentials and the site URL. It must also broadcast a logged-in status
 * response and queue notification manager work. A login without user data stores nothing, and a
 * logout event clears stored credentials. Each test calls freshProcess first. The stub server is
 * stopped in finally, so it goes down even when an assertion fails.
 */
package com.ralvenex.unite.axess.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.preference.PreferenceManager;
import androidx.work.WorkManager;

import com.ralvenex.TestHost;
import com.ralvenex.stubs.server.AxessServer;
import com.ralvenex.unite.nm.NotificationMgrWorker;
import com.ralvenex.unite.um.Credentials;
import com.ralvenex.unite.utilities.SettingsHelper;
import com.ralvenex.uniteidentityprovider.models.AxessDataForLoggedInUser;
import com.ralvenex.uniteidentityprovider.models.AxessUser;
import com.ralvenex.uniteidentityprovider.models.Parameter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class LoginBroadcastReceiverTest {
    /**
     * Shared by all tests: the application receives the broadcasts, and SettingsHelper reads and
     * writes credentials in its default preferences.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Test
    public void loginPushedByLoginAppStoresCredentials() throws Exception {
        // The login intent hands on the stub server's url(), and the test later expects that same
        // URL as the stored site URL.
        AxessServer server = new AxessServer(0);
        try {
            TestHost.freshProcess(app);
            // The user data carries session S-1001-7f3a and user id 1001, which the stored
            // credentials must match.
            AxessDataForLoggedInUser user = new AxessDataForLoggedInUser("0", "true", true, "S-1001-7f3a", 28800000L,
                    new AxessUser("4711", "Anna", 1001, "AB", "Berg", "UserManagerService.svc/GetUserProfileImage?id=1001"), "anna.berg", true);
            // setPackage restricts delivery to this app's own receivers. The extras follow the
            // login app's login broadcast, with the user under axessLoginData and one
            // is_allowed_to_act parameter.
            app.sendBroadcast(new Intent("com.ralvenex.unitecommonservicesapp.user_logIn").setPackage(app.getPackageName())
                    .putExtra("axess", server.url()).putExtra("testEnvironment", false).putExtra("axessLoginData", user)
                    .putParcelableArrayListExtra("axessParametersExtra", new ArrayList<>(Collections.singletonList(
                            new Parameter("com.ralvenex.unite.axess.is_allowed_to_act", "true", "bool"))))
                    .putExtra("disEnvironment", false).putExtra("sortBy", 0).putExtra("showHeadsUpNotification", false)
                    .putExtra("systemErrorTime", 0L));

            // Storing happens after the send returns, so the test polls before reading the
            // credentials.
            assertTrue(TestHost.runUntil(() -> SettingsHelper.getCredentials(prefs) != null));
            Credentials credentials = SettingsHelper.getCredentials(prefs);
            assertEquals("S-1001-7f3a", credentials.getSessionId());
            assertEquals(1001, credentials.getUserId());
            assertEquals(server.url(), SettingsHelper.getSiteUrl(prefs));
            // The status response may be any of the sent broadcasts, so all of them are searched.
            // It must have the STATUS_RESP action and is_logged_in set; the false default means a
            // missing extra counts as not logged in.
            assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i ->
                    "com.ralvenex.unite.um.intent.action.STATUS_RESP".equals(i.getAction()) && i.getBooleanExtra("is_logged_in", false)));
            // get() blocks on the future of work infos; at least one work item tagged with the
            // worker's class name must exist after login.
            assertFalse(WorkManager.getInstance(app).getWorkInfosByTag(NotificationMgrWorker.class.getName()).get().isEmpty());
        } finally {
            server.stop();
        }
    }

    @Test
    public void loginWithoutLoginDataStoresNothing() throws Exception {
        TestHost.freshProcess(app);
        // The axessLoginData extra is left out, and no credentials may be stored. A single idle of
        // the main looper is enough to deliver the broadcast before the check.
        app.sendBroadcast(new Intent("com.ralvenex.unitecommonservicesapp.user_logIn").setPackage(app.getPackageName())
                .putExtra("axess", "http://127.0.0.1:1/Axess/").putExtra("testEnvironment", false));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(SettingsHelper.getCredentials(prefs));
    }

    @Test
    public void logoutPushedByLoginAppClearsCredentials() throws Exception {
        TestHost.freshProcess(app);
        SettingsHelper.setCredentials(prefs, new Credentials("anna.berg", "Anna Berg", "S-1001-7f3a", "", 1001, Long.MAX_VALUE, "4711", "Anna"));
        // The logout event arrives as a JSON string in the notification event extra. The test only
        // requires that it leads to the stored credentials being cleared.
        app.sendBroadcast(new Intent("com.ralvenex.unitecommonservicesapp.user_logged_out").setPackage(app.getPackageName())
                .putExtra("com.ralvenex.unitecommonappservices.user_logout_notification_event", "{\"T\":4,\"D\":{\"E\":\"2\"}}"));
        assertTrue(TestHost.runUntil(() -> SettingsHelper.getCredentials(prefs) == null));
    }
}
