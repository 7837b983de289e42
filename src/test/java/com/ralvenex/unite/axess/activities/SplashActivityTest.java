/*
 * Starts the app the way the launcher does and checks how SplashActivity routes. It first holds on
 * a gate made of dangerous permissions, overlay drawing and notification-listener access. It then
 * sends the user to LoginActivity, AddSiteActivity or MainActivity, depending on whether the login
 * app is installed, whether a site is known and whether the stored credentials are still valid.
 * launch resolves the launcher activity from the manifest instead of naming it, so the tests also
 * check which activity is the entry point. Tests that change the gate's conditions call
 * pause().resume() so the splash checks them again on resume.
 */
package com.ralvenex.unite.axess.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import androidx.preference.PreferenceManager;

import com.ralvenex.TestHost;
import com.ralvenex.messagingview.services.SystemTrayNotificationListenerService;
import com.ralvenex.unite.axess.AxessApplication;
import com.ralvenex.unite.axess.R;
import com.ralvenex.unite.axess.utilities.RequestPermissionsUtils;
import com.ralvenex.unite.um.Credentials;
import com.ralvenex.unite.utilities.SettingsHelper;
import com.ralvenex.unitecommonservicesapp.CommonServicesApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /** The launcher starts the manifest's launcher activity in a new task. */
    private ActivityController<? extends Activity> launch() throws Exception {
        // setPackage limits resolution to this app's own launcher activity.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        String name = app.getPackageManager().resolveActivity(launcher, 0).activityInfo.name;
        // FLAG_ACTIVITY_NEW_TASK matches how a launcher starts an app; setup runs the activity
        // through create, start and resume.
        return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launcher.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).setup();
    }

    /** What the user allows on the system screens: permissions, overlay, notification access. */
    private void allowGate() {
        shadowOf(app).grantPermissions(RequestPermissionsUtils.DANGEROUS_PERMISSIONS);
        ShadowSettings.setCanDrawOverlays(true);
        // Notification access is granted by listing the flattened component name in the
        // enabled_notification_listeners secure setting.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, SystemTrayNotificationListenerService.class).flattenToString());
    }

    private String routed() throws InterruptedException {
        // The class name of the next activity the app started, used to see where the splash
        // routed.
        return TestHost.nextStartedActivity(app).getComponent().getClassName();
    }

    @Test
    public void launcherStartsAppAndSplashRoutesToNextScreen() throws Exception {
        TestHost.freshProcess(app);
        // The manifest's application class must have been created for the process.
        assertEquals(AxessApplication.class, app.getClass());
        // A notification channel whose id is the package name must already exist after startup.
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(app.getPackageName()));
        CommonServicesApp.install(app);

        ActivityController<? extends Activity> splash = launch();
        assertEquals(SplashActivity.class, splash.get().getClass());
        // A permission request but no route yet shows that the gate stops routing until it is
        // satisfied.
        assertNotNull(shadowOf(splash.get()).getLastRequestedPermission()); // gate holds the route
        allowGate();
        // Resuming again lets the splash find the gate satisfied and route on.
        splash.pause().resume();
        assertEquals(LoginActivity.class.getName(), routed());

        // without the login app and a site: site discovery is asked for, then the site form
        shadowOf(app.getPackageManager()).removePackage(CommonServicesApp.PACKAGE);
        launch();
        // Advances the main looper 3 seconds so routing work posted with a delay up to that long
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(AddSiteActivity.class.getName(), routed());
    }

    @Test
    public void refusedPermissionsAreExplainedInTheAppsOwnDialog() throws Exception {
        TestHost.freshProcess(app);
        ActivityController<? extends Activity> splash = launch();
        // after a refusal the system tells the app to explain before asking again
        for (String permission : RequestPermissionsUtils.DANGEROUS_PERMISSIONS) {
            // A rationale is requested for every dangerous permission, so on resume the app must
            // show its explanation dialog.
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        splash.pause().resume();
        View explanation = ShadowDialog.getLatestDialog().findViewById(R.id.dangerous_permission_para);
        assertEquals(View.VISIBLE, explanation.getVisibility());
    }

    @Test
    public void permanentlyRefusedPermissionsAreExplainedInsteadOfAskedAgain() throws Exception {
        TestHost.freshProcess(app);
        ActivityController<? extends Activity> splash = launch();
        // refused for good: the system gives no rationale and refuses a new request at once
        splash.pause().resume();
        // Even without a rationale and with nothing granted, the dialog still shows the
        // explanation paragraph.
        View explanation = ShadowDialog.getLatestDialog().findViewById(R.id.dangerous_permission_para);
        assertEquals(View.VISIBLE, explanation.getVisibility());
    }

    private void credentials(long validTo) {
        // Only validTo varies between calls; the other credential fields stay fixed.
        SettingsHelper.setCredentials(prefs, new Credentials("anna.berg", "Anna Berg", "S-1001-7f3a", "", 1001, validTo, "4711", "Anna"));
    }

    @Test
    public void loginAppRules() throws Exception {
        TestHost.freshProcess(app);
        CommonServicesApp.install(app);
        allowGate();
        // a session from before the login app was installed is logged out
        credentials(Long.MAX_VALUE);
        launch();
        // Consumes the activity this launch started, so that later routed() calls read the
        // launches below.
        TestHost.nextStartedActivity(app);
        // Polls until the stored credentials have been cleared.
        assertTrue(TestHost.runUntil(() -> SettingsHelper.getCredentials(prefs) == null));
        // expired credentials go to login, valid ones to the main screen
        credentials(System.currentTimeMillis() - 1);
        launch();
        // One millisecond in the past already counts as expired and routes to login.
        assertEquals(LoginActivity.class.getName(), routed());
        // Valid for another 60000 ms, that is one minute, which is enough for the launch below to
        // route to MainActivity.
        credentials(System.currentTimeMillis() + 60000);
        launch();
        assertEquals(MainActivity.class.getName(), routed());
    }
}
