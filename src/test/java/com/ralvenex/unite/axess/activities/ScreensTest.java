/*
 * Opens each screen of the app under Robolectric and checks that it does not finish at once and
 * that its content view has at least one child. The test first stores one alert through
 * AxessMessageMgrService, so the alert screen has something to show. Credentials are stored before
 * the screens that need a signed-in user. The alert, conversation and image-viewer screens are
 * opened from the intent queued by their own start helpers rather than built by hand.
 */
package com.ralvenex.unite.axess.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import com.ralvenex.TestHost;
import com.ralvenex.messagemgr.AxessMessageMgrService;
import com.ralvenex.messagingview.Counterpart;
import com.ralvenex.messagingview.utils.UspLoader;
import com.ralvenex.unite.library.mm.query.QueryAllAlerts;
import com.ralvenex.unite.um.Credentials;
import com.ralvenex.unite.utilities.SettingsHelper;
import com.ralvenex.unitecommon.elements.usp.UspIm;
import com.ralvenex.unitecommon.elements.usp.UspImOption;
import com.ralvenex.unitecommon.elements.usp.UspPaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each screen opens from the intent the app starts it with and shows its layout. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void open(Intent intent) throws Exception {
        String name = intent.getComponent().getClassName();
        // The activity class is loaded by the name in the intent's component.
        Activity screen = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
        // Idling lets work that the screen posts during setup run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        // The class name is the assertion message, so a failure names the screen.
        assertFalse(name, screen.isFinishing());
        assertTrue(name, ((ViewGroup) screen.findViewById(android.R.id.content)).getChildCount() > 0);
    }

    @Test
    public void eachScreenOpensWithItsLayout() throws Exception {
        TestHost.freshProcess(app);
        UspPaging alert = new UspPaging();
        alert.setSubject("Fire in room 12");
        // insertOrUpdate hands the paging over as a start intent, which the test picks out below
        // and delivers itself.
        AxessMessageMgrService.insertOrUpdate(app, alert);
        // an earlier test's background thread may also have started the service
        Intent insert = TestHost.startedServices(app).stream().filter(i -> i.hasExtra("com.ralvenex.messagemgr.USP_PAGING")
                && alert.getSubject().equals(i.<UspPaging>getParcelableExtra("com.ralvenex.messagemgr.USP_PAGING").getSubject())).findFirst().get();
        // Delivers only the matching intent to a newly created service.
        Robolectric.buildService(AxessMessageMgrService.class, insert).create().startCommand(0, 1);
        // Waits until the provider returns at least one alert.
        assertTrue(TestHost.runUntil(() -> !UspLoader.loadPagings(app, QueryAllAlerts.getInstance()).isEmpty()));

        open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashActivity.class));
        open(new Intent(app, AddSiteActivity.class));
        open(new Intent(app, LoginActivity.class));
        // Valid until Long.MAX_VALUE, so the credentials never expire during the test.
        SettingsHelper.setCredentials(PreferenceManager.getDefaultSharedPreferences(app),
                new Credentials("anna.berg", "Anna Berg", "S-1001-7f3a", "", 1001, Long.MAX_VALUE, "4711", "Anna"));
        open(new Intent(app, MainActivity.class));
        open(new Intent(app, AvailabilityActivity.class));
        open(new Intent(app, ContactSearchActivity.class));
        // Opens the first stored alert; launch queues the intent and the next line opens it.
        AlertActivityIntents.launch(app, UspLoader.loadPagings(app, QueryAllAlerts.getInstance()).get(0), false);
        open(TestHost.nextStartedActivity(app));
        ConversationActivity.start(app, new Counterpart("4712"), null);
        open(TestHost.nextStartedActivity(app));
        ImageViewerActivity.start(app, new UspIm(), new UspImOption());
        open(TestHost.nextStartedActivity(app));
    }
}
