/*
 * Covers LoginActivity's hand-off to the separate login app, CommonServicesApp, in three cases. In
 * the first, that app is already signed in. In the second, it must show its own sign-in screen and
 * return a result. In the third, it is not installed. Each test sets the axess.server system
 * property to the local server's URL before installing the login app, then starts from a fresh
 * process. assertLoggedIn is the shared check that the next screen is MainActivity and that the
 * session and site URL were stored.
 */
package com.ralvenex.unite.axess.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.ralvenex.TestHost;
import com.ralvenex.myco.HandsetServices;
import com.ralvenex.stubs.server.AxessServer;
import com.ralvenex.unite.um.Credentials;
import com.ralvenex.unite.utilities.SettingsHelper;
import com.ralvenex.unitecommonservicesapp.CommonServicesApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AxessServer server;

    @Before
    public void loginApp() throws Exception {
        server = new AxessServer(0);
        // Set before the login app is installed, which happens on the next line.
        System.setProperty("axess.server", server.url());
        CommonServicesApp.install(app);
        TestHost.freshProcess(app);
    }

    @After
    public void stop() {
        // The system property is JVM-wide, so it is cleared to keep it from leaking into later
        // tests.
        System.clearProperty("axess.server");
        server.stop();
    }

    private String next() throws InterruptedException {
        return TestHost.nextStartedActivity(app).getComponent().getClassName();
    }

    private void assertLoggedIn() throws InterruptedException {
        assertEquals(MainActivity.class.getName(), next());
        Credentials credentials = SettingsHelper.getCredentials(PreferenceManager.getDefaultSharedPreferences(app));
        // The session id must be the exact one given by the login app.
        assertEquals("S-1001-7f3a", credentials.getSessionId());
        // The stored validity must still lie in the future.
        assertTrue(credentials.getValidTo() > System.currentTimeMillis());
        assertEquals(server.url(), SettingsHelper.getSiteUrl(PreferenceManager.getDefaultSharedPreferences(app)));
    }

    @Test
    public void signedInLoginAppGivesCredentials() throws Exception {
        // Signs the login app in before LoginActivity starts, so no sign-in screen should be
        // needed.
        CommonServicesApp.signIn(app, true);
        Robolectric.buildActivity(LoginActivity.class).setup();
        assertLoggedIn();
    }

    @Test
    public void loginAppSignInScreenForResult() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Without a prior sign-in, the first activity started is the login app's own
        // LoginActivity.
        Intent request = TestHost.nextStartedActivity(app);
        assertEquals(com.ralvenex.unitecommonservicesapp.activities.LoginActivity.class.getName(), request.getComponent().getClassName());

        // Builds the login app's screen from that same request intent, then clicks its first
        // content view.
        Activity signIn = Robolectric.buildActivity(com.ralvenex.unitecommonservicesapp.activities.LoginActivity.class, request).setup().get();
        ((ViewGroup) signIn.findViewById(android.R.id.content)).getChildAt(0).performClick();
        // Hands the sign-in screen's result code and data back to our LoginActivity, as a return
        // from a request for result would.
        shadowOf(login).receiveResult(request, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        assertLoggedIn();
    }

    @Test
    public void uninstalledLoginAppIsReported() throws Exception {
        HandsetServices.uninstallPackage(app, CommonServicesApp.PACKAGE);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Idles the main looper so the dialog fragment's commit completes and it can be found by
        // tag.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment dialog = login.getSupportFragmentManager().findFragmentByTag("ConfirmationDialog");
        // requireView fails the test if the dialog has not created its view.
        TextView body = dialog.requireView().findViewById(com.ralvenex.unite.axess.R.id.fragment_confirmation_body);
        assertEquals(app.getString(com.ralvenex.uniteidentityprovider.R.string.csa_not_installed), body.getText().toString());
    }
}
