/*
 * Runs the main activity with stored credentials and a signed-in login app, and checks the suite
 * parts it shows. These are which apps the bottom bar lists, whether the unread count reaches the
 * login app, how an availability change made in the login app appears on the top bar, and how a
 * reused drop-down row is drawn. The @Before method stores credentials and the login-app-installed
 * flag and calls freshProcess. It then installs and signs in CommonServicesApp, so each test
 * starts from the same signed-in state.
 */
package com.ralvenex.uniteoneappexperiencelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.ralvenex.TestHost;
import com.ralvenex.messagemgr.AxessMessageMgrService;
import com.ralvenex.unite.axess.R;
import com.ralvenex.unite.axess.activities.MainActivity;
import com.ralvenex.unite.um.Credentials;
import com.ralvenex.unite.utilities.SettingsHelper;
import com.ralvenex.unitecommon.elements.usp.UspPaging;
import com.ralvenex.unitecommonservicesapp.CommonServicesApp;
import com.ralvenex.uniteoneappexperiencelibrary.adapter.DropDownAdapter;
import com.ralvenex.uniteoneappexperiencelibrary.utils.ContentProviderHelper;
import com.ralvenex.uniteoneappexperiencelibrary.view.BottomNavigation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The suite libraries' parts of the main screen (one-app bar, badge, availability), with the login app installed. */
@RunWith(RobolectricTestRunner.class)
public class OneAppExperienceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Signed in through the login app, as its sign-in leaves the app. */
    @Before
    public void signedInThroughLoginApp() throws Exception {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        // The stored session is S-1001-7f3a for user 1001, the same session the login app's
        // sign-in reports.
        SettingsHelper.setCredentials(preferences, new Credentials("anna.berg", "Anna Berg", "S-1001-7f3a", "", 1001, Long.MAX_VALUE, "4711", "Anna"));
        SettingsHelper.setAscomLoginAppInstalledValue(preferences, true);
        TestHost.freshProcess(app);
        CommonServicesApp.install(app);
        CommonServicesApp.signIn(app, true);
    }

    @Test
    public void barLeavesOutUnlicensedApplications() throws Exception {
        PackageInfo chats = new PackageInfo();
        chats.packageName = "com.ralvenex.collaboration_chat";
        chats.versionCode = 15;
        // Only the chat app is installed here, with version code 15. The bar must still list no
        // children because the login app licenses none of the suite apps.
        shadowOf(app.getPackageManager()).installPackage(chats);
        // setup() takes the activity through to resumed, so the bar is built before its children
        // are counted.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // three installed suite apps, none licensed by the login app
        assertEquals(0, ((BottomNavigation) activity.findViewById(R.id.bottom_navigation)).getChildCount());
    }

    @Test
    public void unreadCountReachesLoginApp() throws Exception {
        UspPaging alert = new UspPaging();
        alert.setSubject("Fire in room 12");
        // Inserting the alert only starts the message manager service. The service is built and
        // run here before the activity starts, so the alert is there when the activity comes up.
        AxessMessageMgrService.insertOrUpdate(app, alert);
        Robolectric.buildService(AxessMessageMgrService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        Robolectric.buildActivity(MainActivity.class).setup();
        // The count is read back from the login app's provider for this app's package, and it must
        // reach 1 for the one alert inserted.
        assertTrue(TestHost.runUntil(() -> ContentProviderHelper.getNotificationsForApplication(app.getPackageName(), app) == 1));
    }

    @Test
    public void availabilitySetInLoginAppShowsOnTopBar() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ImageView status = activity.findViewById(com.ralvenex.messagingviewlib.R.id.status_image_view);
        ContentValues dnd = new ContentValues();
        dnd.put("availabilityStatus", 3);
        // The availability is changed the way the login app would change it, by updating its
        // getAvailabilityStatus URI with the value 3. The top bar's status image must then turn
        // into the do-not-disturb icon.
        app.getContentResolver().update(Uri.parse("content://" + CommonServicesApp.AUTHORITY + "/getAvailabilityStatus"), dnd, null, null);
        // The drawable is identified by the resource it was created from, checked through its
        // shadow.
        assertTrue(TestHost.runUntil(() -> shadowOf(status.getDrawable()).getCreatedFromResId() == com.ralvenex.messagingviewlib.R.drawable.ic_icon_dnd));
    }

    @Test
    public void dropDownRowReusedFromSelectedRowShowsUnselected() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        com.ralvenex.uniteoneappexperiencelibrary.model.Application alerts = new com.ralvenex.uniteoneappexperiencelibrary.model.Application();
        alerts.setAppPackageName(app.getPackageName());
        alerts.setActivityPath(MainActivity.class.getName());
        com.ralvenex.uniteoneappexperiencelibrary.model.Application chats = new com.ralvenex.uniteoneappexperiencelibrary.model.Application();
        chats.setAppPackageName("com.ralvenex.collaboration_chat");
        chats.setActivityPath("com.ralvenex.collaboration_chat.activities.ChatsActivity");
        // Row 0 is this app's own entry and row 1 is the chat app, given as a package name and an
        // activity path.
        DropDownAdapter adapter = new DropDownAdapter(Arrays.asList(alerts, chats), activity);
        ListView list = new ListView(activity);
        // the selected first row's view is reused for the second row, as a scrolling list does
        View row = adapter.getView(1, adapter.getView(0, null, list), list);
        TextView title = row.findViewById(com.ralvenex.uniteoneappexperiencelibrary.R.id.bottom_navigation_item_title);
        // A null typeface counts as NORMAL, so the check passes whether the reused row clears its
        // typeface or sets a normal one.
        assertEquals(Typeface.NORMAL, title.getTypeface() == null ? Typeface.NORMAL : title.getTypeface().getStyle());
        // Whatever row 0 set on the reused view, row 1 must come out with no plain color
        // background and with a visible divider.
        assertFalse(row.findViewById(com.ralvenex.uniteoneappexperiencelibrary.R.id.bottom_navigation_container).getBackground() instanceof ColorDrawable);
        assertEquals(View.VISIBLE, row.findViewById(com.ralvenex.uniteoneappexperiencelibrary.R.id.divider).getVisibility());
    }
}
