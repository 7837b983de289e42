/*
 * Robolectric tests that drive the app's screens from a signed-in handset: the alert list, alert
 * and conversation screens, contact search, availability, settings, system warnings, the lock
 * screen, the about and logger dialogs, the do-not-disturb warning, call setups and doze
 * prevention. signedIn runs before each test and stores credentials, resets the process and
 * installs the Unite service stub. Incoming messages go through receive, which delivers a usp and
 * then runs the message manager by hand with the intent the app started, because Robolectric only
 * records started services. Tests then poll with TestHost.runUntil until a stored paging, sent
 * message or server state appears; find, runUntil, callSetupScreen and join are the shared steps.
 */
package com.ralvenex.unite.axess.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.preference.ListPreference;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvenex.TestHost;
import com.ralvenex.messagemgr.AxessMessageMgrService;
import com.ralvenex.messagingview.Counterpart;
import com.ralvenex.messagingview.utils.UspLoader;
import com.ralvenex.services.CallSetupManagerService;
import com.ralvenex.services.DozePreventionService;
import com.ralvenex.services.MedicOverlayService;
import com.ralvenex.stubs.HandsetSystem;
import com.ralvenex.stubs.server.AxessServer;
import com.ralvenex.unite.am.AxessManagementListenableWorker;
import com.ralvenex.unite.axess.R;
import com.ralvenex.unite.axess.fragments.AboutFragment;
import com.ralvenex.unite.axess.fragments.SettingsFragmentWrapper;
import com.ralvenex.unite.axess.fragments.SystemWarningsFragment;
import com.ralvenex.unite.axess.fragments.bases.SettingsFragment;
import com.ralvenex.unite.axess.receivers.DndModeReceiver;
import com.ralvenex.unite.axess.views.LockLayout;
import com.ralvenex.unite.axess.views.YellowWarning;
import com.ralvenex.unite.library.mm.contentprovider.Conversation;
import com.ralvenex.unite.library.mm.query.QueryAllConversationsWith;
import com.ralvenex.unite.library.mm.query.QueryAllPagings;
import com.ralvenex.unite.nm.NotificationMgrService;
import com.ralvenex.unite.um.Credentials;
import com.ralvenex.unite.um.UserManagementWorker;
import com.ralvenex.unite.utilities.SettingsHelper;
import com.ralvenex.unitecommon.elements.UniteAddress;
import com.ralvenex.unitecommon.elements.usd.UsdRequest;
import com.ralvenex.unitecommon.elements.usd.UsdRequestAddress;
import com.ralvenex.unitecommon.elements.usp.UspCallSetup;
import com.ralvenex.unitecommon.elements.usp.UspConfirmation;
import com.ralvenex.unitecommon.elements.usp.UspConfirmationResponse;
import com.ralvenex.unitecommon.elements.usp.UspIm;
import com.ralvenex.unitecommon.elements.usp.UspImOption;
import com.ralvenex.unitecommon.elements.usp.UspImResponse;
import com.ralvenex.unitecommon.elements.usp.UspPaging;
import com.ralvenex.unitecommon.service.UniteServiceIntents;
import com.ralvenex.uniteascomlogger.UniteAscomLogger;
import com.ralvenex.unitecommonservicesapp.CommonServicesApp;
import com.ralvenex.uniteidentityprovider.Utils;
import com.ralvenex.uniteidentityprovider.models.CallSettings;
import com.ralvenex.uniteservice.UniteService;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/** The screens' jobs, each started as the app starts it, on a signed-in handset. */
@RunWith(RobolectricTestRunner.class)
public class UiJobsTest {
    /**
     * The one application instance the tests share; preferences, started intents, broadcasts and
     * system services are all read from and written to it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signedIn() throws Exception {
        // Credentials go into the default shared preferences; the session id given here is the key
        // that availabilityChoiceReachesServerWithoutLoginApp later looks up in server.sessions,
        // so the two must stay equal.
        SettingsHelper.setCredentials(PreferenceManager.getDefaultSharedPreferences(app),
                new Credentials("anna.berg", "Anna Berg", "S-1001-7f3a", "", 1001, Long.MAX_VALUE, "4711", "Anna"));
        // Called after the credentials are stored, so the reset process and the service installed
        // next both start on a signed-in handset.
        TestHost.freshProcess(app);
        UniteService.install(app);
        // Drains the main looper so any work posted while the service was installed has run before
        // the test body starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The service intent the app last started with this action. */
    private Intent started(String action) {
        // Keeps the last matching intent rather than the first, because each match overwrites
        // found; null when the app started none with this action. Tests that wait for a repeated
        // update, such as INSERT_OR_UPDATE_PAGING, therefore see the newest one.
        Intent found = null;
        for (Intent i : TestHost.startedServices(app)) if (action.equals(i.getAction())) found = i;
        return found;
    }

    /** The Unite system sends usp to this handset; returns it as the app stored it. */
    private UspPaging receive(UspPaging usp) throws Exception {
        // Request id "1" with this handset's own address as the receiver and an alarms address as
        // the sender; the service only queues the usp and starts the message manager with
        // ACTION_HANDLE_USP.
        UniteService.deliver(app, new UsdRequest("1", new UsdRequestAddress(UniteAddress.parse(UniteService.OWN_ADDRESS)),
                new UsdRequestAddress(UniteAddress.parse("alarms@unite"))), usp);
        // Runs the message manager once with the intent recorded in the previous step: create,
        // then startCommand with flags 0 and start id 1, as the system would on a first start.
        Robolectric.buildService(AxessMessageMgrService.class, started(UniteServiceIntents.ACTION_HANDLE_USP)).create().startCommand(0, 1);
        // Storing happens asynchronously, so this polls until the paging store is no longer empty
        // and fails the test if that never happens.
        assertTrue(TestHost.runUntil(() -> !UspLoader.loadPagings(app, QueryAllPagings.getInstance()).isEmpty()));
        // Index 0 is taken as the paging just received, which holds as long as the store held none
        // before this call, as in every test that uses receive.
        return UspLoader.loadPagings(app, QueryAllPagings.getInstance()).get(0);
    }

    /** The first view on the activity's screen that matches. */
    private static View find(Activity activity, Predicate<View> match) {
        // Searches only the activity's own window from its decor view; dialogs live in other
        // windows, so the dialog tests pass the dialog's decor view to the overload below instead.
        return find(activity.getWindow().getDecorView(), match);
    }

    private static View find(View root, Predicate<View> match) {
        // Breadth-first search: the queue starts with the root, poll takes from the head and
        // children join at the tail, so a shallower match wins over a deeper one.
        Deque<View> views = new ArrayDeque<>(Collections.singleton(root));
        // The loop ends when poll returns null on an empty queue, that is, after every view under
        // the root was tested.
        for (View v; (v = views.poll()) != null; ) {
            if (match.test(v)) return v;
            // The instanceof test in the loop condition means plain views add nothing; for a group
            // with three children, three views are appended in index order.
            for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) views.add(((ViewGroup) v).getChildAt(i));
        }
        // Fails the test at the lookup itself instead of returning null, so a missing view is
        // reported here rather than as a later NullPointerException.
        throw new AssertionError("no such view");
    }

    @Test
    public void alertListShowsStoredAlertAndTapOpensIt() throws Exception {
        // A plain paging whose subject is the only text checked in the list row.
        UspPaging alert = new UspPaging();
        alert.setSubject("Fire in room 12");
        receive(alert);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(com.ralvenex.messagingviewlib.R.id.alertListView);
        // The row count alone is not enough; the overlay service must be bound too, because the
        // tap below hands its intent to that service.
        assertTrue(TestHost.runUntil(() -> list.getAdapter().getCount() == 1 && main.getMedicOverlayService() != null));
        // getView with a null convertView inflates a fresh row from the adapter, the same way the
        // list would lay out position 0.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Fire in room 12", ((TextView) row.findViewById(com.ralvenex.messagingviewlib.R.id.alert_subject)).getText().toString());

        row.performClick();
        // The click only starts the overlay service with ACTION_OPEN_ALERT; the test hands that
        // intent to onStartCommand itself, and the service is then expected to start the alert
        // screen.
        main.getMedicOverlayService().onStartCommand(started("com.ralvenex.medicview.action.ACTION_OPEN_ALERT"), 0, 1);
        assertEquals(AlertActivity.class.getName(), TestHost.nextStartedActivity(app).getComponent().getClassName());
    }

    @Test
    public void imOptionInAlertListSendsItsResponse() throws Exception {
        UspIm im = new UspIm();
        im.setSubject("Lab result");
        // One option whose display text and response data differ, so the assertion at the end
        // proves the sent response carries the data, not the label.
        UspImOption option = new UspImOption();
        option.setOptionId(1);
        option.setText("Seen");
        option.setDataResponse("SEEN");
        im.addOption(option);
        receive(im);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(com.ralvenex.messagingviewlib.R.id.alertListView);
        assertTrue(TestHost.runUntil(() -> list.getAdapter().getCount() == 1 && main.getMedicOverlayService() != null));
        // The first option button in the row; it must show the option's text.
        TextView seen = list.getAdapter().getView(0, null, list).findViewById(com.ralvenex.messagingviewlib.R.id.im_button_a);
        assertEquals("Seen", seen.getText().toString());

        seen.performClick();
        // The response counts only if it carries the option's data value, "SEEN", and not its
        // label.
        assertTrue(TestHost.runUntil(() -> UniteService.sent.stream().anyMatch(m -> m instanceof UspImResponse && "SEEN".equals(((UspImResponse) m).getResponseData()))));
    }

    @Test
    public void longPressOnAlertOffersDeleteAndConfirmedDeleteRemovesIt() throws Exception {
        UspPaging alert = new UspPaging();
        alert.setSubject("Bed 5");
        receive(alert);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(com.ralvenex.messagingviewlib.R.id.alertListView);
        assertTrue(TestHost.runUntil(() -> list.getAdapter().getCount() == 1 && main.getMedicOverlayService() != null));

        // A long press on a freshly inflated row opens the action dialog; idling lets the dialog
        // show before it is searched.
        list.getAdapter().getView(0, null, list).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The menu entry is found by its visible text in the latest dialog's window.
        View delete = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> v instanceof TextView && "Delete alert".contentEquals(((TextView) v).getText()));
        while (!delete.isClickable()) delete = (View) delete.getParent();
        delete.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The second dialog is the delete confirmation; its positive button is found by id in the
        // newest dialog.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> v.getId() == com.ralvenex.messagingviewlib.R.id.delete_confirmation_positive).performClick();
        // Passes only when the stored paging has been removed, which also proves the confirmation
        // ran the delete.
        assertTrue(TestHost.runUntil(() -> UspLoader.loadPagings(app, QueryAllPagings.getInstance()).isEmpty()));
    }

    @Test
    public void acceptOnAlertScreenSendsResponse() throws Exception {
        UspConfirmation confirmation = new UspConfirmation();
        confirmation.setSubject("Fall in room 7");
        UspPaging stored = receive(confirmation);
        // Opens the alert screen the way the app does; the next started activity's intent is then
        // used to build it.
        AlertActivityIntents.launch(app, stored, false);
        AlertActivity screen = Robolectric.buildActivity(AlertActivity.class, TestHost.nextStartedActivity(app)).setup().get();
        assertTrue(TestHost.runUntil(() -> screen.getMedicOverlayService() != null));

        // The accept control is found by its tag, not by id.
        find(screen, v -> "ACCEPT_TAG".equals(v.getTag())).performClick();
        assertTrue(TestHost.runUntil(() -> UniteService.sent.stream().anyMatch(m -> m instanceof UspConfirmationResponse)));
        // Besides sending the response, the stored confirmation must now carry a confirmed time;
        // the list row below reads its status from this stored state.
        assertTrue(TestHost.runUntil(() -> ((UspConfirmation) UspLoader.loadPagings(app, QueryAllPagings.getInstance()).get(0)).hasConfirmedTime()));

        // its row in the list shows the status
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(com.ralvenex.messagingviewlib.R.id.alertListView);
        assertTrue(TestHost.runUntil(() -> list.getAdapter().getCount() == 1));
        // The row's status text reflects the accepted confirmation.
        assertEquals("Accepted", ((TextView) list.getAdapter().getView(0, null, list).findViewById(com.ralvenex.messagingviewlib.R.id.status)).getText().toString());
    }

    @Test
    public void conversationSendsMessageAndShowsDelivery() throws Exception {
        ConversationActivity.start(app, new Counterpart("4712"), null);
        ConversationActivity screen = Robolectric.buildActivity(ConversationActivity.class, TestHost.nextStartedActivity(app)).setup().get();
        assertTrue(TestHost.runUntil(() -> screen.getMedicOverlayService() != null));

        // Pressing send with an empty compose field must send nothing; the exact size check below
        // proves it, because only one message may be in UniteService.sent.
        screen.findViewById(com.ralvenex.messagingviewlib.R.id.sendImageButton).performClick(); // an empty text is not sent
        ((EditText) screen.findViewById(com.ralvenex.messagingviewlib.R.id.composeEditText)).setText("On my way");
        screen.findViewById(com.ralvenex.messagingviewlib.R.id.sendImageButton).performClick();
        // Casts every sent message to UspPaging, so this step expects nothing else to be sent from
        // this screen.
        assertTrue(TestHost.runUntil(() -> UniteService.sent.stream().anyMatch(m -> "On my way".equals(((UspPaging) m).getBody()))));
        assertEquals(1, UniteService.sent.size());
        // Waits for the stored conversation with this counterpart to record delivery status 200,
        // proving the send result is written back to the store.
        assertTrue(TestHost.runUntil(() -> UspLoader.loadPagings(app, new QueryAllConversationsWith("4712")).stream().anyMatch(m -> m.getDeliveryStatus() == 200)));
    }

    @Test
    public void conversationWithStoredInternationalNumberKeepsItWhenReplying() throws Exception {
        // The counterpart is an international number with a plus sign and spaces.
        ConversationActivity.start(app, new Counterpart("+46 31 4720"), null);
        ConversationActivity screen = Robolectric.buildActivity(ConversationActivity.class, TestHost.nextStartedActivity(app)).setup().get();
        assertTrue(TestHost.runUntil(() -> screen.getMedicOverlayService() != null));

        ((EditText) screen.findViewById(com.ralvenex.messagingviewlib.R.id.composeEditText)).setText("Coming");
        screen.findViewById(com.ralvenex.messagingviewlib.R.id.sendImageButton).performClick();
        // The store is queried with exactly the same string, so any rewriting of the number on
        // send would make this query find nothing.
        assertTrue(TestHost.runUntil(() -> UspLoader.loadPagings(app, new QueryAllConversationsWith("+46 31 4720")).stream().anyMatch(m -> "Coming".equals(m.getBody()))));
    }

    @Test
    public void contactSearchListsColleagueOrNoneAndRowOpensConversation() throws Exception {
        // The local server stub answers the directory search; it is stopped in finally so a failed
        // assertion does not leave it running.
        AxessServer server = new AxessServer(0);
        try {
            TestHost.signIn(app, server);
            ContactSearchActivity search = Robolectric.buildActivity(ContactSearchActivity.class).setup().get();
            SearchView field = search.findViewById(R.id.fragment_userdirectory_searchview);
            // setQuery with submit true runs the search at once; a name with no match must reveal
            // the no-results title.
            field.setQuery("Nobody", true);
            assertTrue(TestHost.runUntil(() -> search.findViewById(R.id.fragment_userdirectory_noresults_title).getVisibility() == View.VISIBLE));
            ListView list = search.getListView();
            field.setQuery("Erik", true);
            assertTrue(TestHost.runUntil(() -> list.getCount() == 1));
            // A second query matching the same colleague must not add a second row; the count
            // stays 1.
            field.setQuery("lu", true); // the same colleague found again is stored once
            assertTrue(TestHost.runUntil(() -> list.getCount() == 1));
            assertEquals("Erik Lund", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.view_userdirectory_name)).getText().toString());

            // Clicking row 0 starts the conversation screen, which is built from the next started
            // activity.
            list.performItemClick(null, 0, 0);
            ConversationActivity screen = Robolectric.buildActivity(ConversationActivity.class, TestHost.nextStartedActivity(app)).setup().get();
            TextView title = screen.findViewById(com.ralvenex.messagingviewlib.R.id.titleTextView);
            // The title is filled in asynchronously, so it is polled until it shows the
            // colleague's name from the directory.
            assertTrue(TestHost.runUntil(() -> "Erik Lund".contentEquals(title.getText())));
        } finally {
            server.stop();
        }
    }

    @Test
    public void contactSearchUnansweredLeavesNoResultsTitleHidden() throws Exception {
        AxessServer server = new AxessServer(0);
        // Signed in against a server that is then stopped straight away, so the search gets no
        // answer.
        TestHost.signIn(app, server);
        server.stop();
        ContactSearchActivity search = Robolectric.buildActivity(ContactSearchActivity.class).setup().get();
        ((SearchView) search.findViewById(R.id.fragment_userdirectory_searchview)).setQuery("Erik", true);
        // Waits for the search response broadcast reporting no results; the extra defaults to true
        // here, so a broadcast without it does not count.
        assertTrue(TestHost.runUntil(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> UserManagementWorker.INTENT_ACTION_SEARCH_RESP.equals(i.getAction())
                && !i.getBooleanExtra(UserManagementWorker.SEARCH_EXTRA_HAS_RESULTS, true))));
        shadowOf(Looper.getMainLooper()).idle();
        // Even with no results reported, the no-results title stays INVISIBLE when the search went
        // unanswered, so an unreachable server is not shown as an empty directory.
        assertEquals(View.INVISIBLE, search.findViewById(R.id.fragment_userdirectory_noresults_title).getVisibility());
    }

    @Test
    public void conversationShowsArrivingReplyAndReportsItRead() throws Exception {
        AxessServer server = new AxessServer(0);
        try {
            TestHost.signIn(app, server);
            ConversationActivity.start(app, new Counterpart("4712"), null);
            ConversationActivity screen = Robolectric.buildActivity(ConversationActivity.class, TestHost.nextStartedActivity(app)).setup().get();
            assertTrue(TestHost.runUntil(() -> screen.getMedicOverlayService() != null));

            // The sender address carries a user name and call id; the call id equals the open
            // conversation's counterpart, so the reply belongs to this thread.
            UsdRequestAddress erik = new UsdRequestAddress(UniteAddress.parse("4712@unite"));
            erik.setUserName("erik.lund");
            erik.setCallId("4712");
            Conversation reply = new Conversation();
            reply.setBody("Thanks");
            // Request id "2" distinguishes this delivery from the one receive sends.
            UniteService.deliver(app, new UsdRequest("2", new UsdRequestAddress(UniteAddress.parse(UniteService.OWN_ADDRESS)), erik), reply);
            Robolectric.buildService(AxessMessageMgrService.class, started(UniteServiceIntents.ACTION_HANDLE_USP)).create().startCommand(0, 1);
            ListView thread = screen.findViewById(com.ralvenex.messagingviewlib.R.id.conversationListView);
            // The reply must show up as the only item in the open thread, taken straight from the
            // list's adapter item.
            assertTrue(TestHost.runUntil(() -> thread.getCount() == 1 && "Thanks".equals(((UspPaging) thread.getItemAtPosition(0)).getBody())));
            // read, and the server's answer to the conversation update is stored with it
            // the update goes to the server off the main thread
            assertTrue(TestHost.runUntil(() -> started("com.ralvenex.messagemgr.action.INSERT_OR_UPDATE_PAGING") != null
                    && started("com.ralvenex.messagemgr.action.INSERT_OR_UPDATE_PAGING").<UspPaging>getParcelableExtra("com.ralvenex.messagemgr.USP_PAGING").getModificationHash() > 0));
            // Read again after the wait, so the newest update is the one checked.
            UspPaging reported = started("com.ralvenex.messagemgr.action.INSERT_OR_UPDATE_PAGING").getParcelableExtra("com.ralvenex.messagemgr.USP_PAGING");
            assertTrue(reported.isRead() && reported.getModificationHash() > 0);
        } finally {
            server.stop();
        }
    }

    @Test
    public void imageViewerMarksImRead() throws Exception {
        UspIm im = new UspIm();
        im.setSubject("X-ray of bed 4");
        UspPaging stored = receive(im);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The main screen is opened first and the test waits for its overlay service to bind
        // before starting the image viewer.
        assertTrue(TestHost.runUntil(() -> main.getMedicOverlayService() != null));
        // An empty option is enough to open the viewer for this im.
        ImageViewerActivity.start(app, (UspIm) stored, new UspImOption());
        Robolectric.buildActivity(ImageViewerActivity.class, TestHost.nextStartedActivity(app)).setup();
        // Reads the stored paging again by its unique id; opening the viewer alone must mark it
        // read.
        assertTrue(TestHost.runUntil(() -> MedicOverlayService.loadPaging(app, stored.getUniqueId()).isRead()));
    }

    @Test
    public void imAlertScreenShowsOptionsAndTapReachesServer() throws Exception {
        AxessServer server = new AxessServer(0);
        try {
            TestHost.signIn(app, server);
            // Copies the server's alert 1 so the original stays untouched, then removes its id so
            // the server assigns a new one on add.
            JsonObject im = server.alerts.get(1L).deepCopy();
            im.getAsJsonObject("Header").remove("Id");
            // The class is set both in the header and in the content, and both are set to an im.
            im.getAsJsonObject("Header").addProperty("UniteUspClass", "paging+Im");
            im.getAsJsonObject("UniteUsp").getAsJsonObject("Content").addProperty("Class", "paging+Im");
            // Adds one enabled option with id 1 as raw JSON in the server's format.
            im.getAsJsonObject("UniteUsp").add("Options", JsonParser.parseString("[{\"Content\":{\"Id\":1,\"Text\":\"Yes coming\",\"Displaylayer\":1,\"Enabled\":true}}]"));
            long id = server.add(im).get("Id").getAsLong();
            // Asks the app to sync alerts from the server; the synced alerts reach the message
            // manager as started intents, which is why this test uses the class's own runUntil
            // rather than TestHost.runUntil.
            AxessManagementListenableWorker.requestSyncAlerts(app, false, 0);
            assertTrue(runUntil(() -> UspLoader.loadPagings(app, QueryAllPagings.getInstance()).stream().anyMatch(p -> p.getAxessId() == id)));
            // Opens the alert screen for the paging whose server id matches the one just added.
            AlertActivityIntents.launch(app, UspLoader.loadPagings(app, QueryAllPagings.getInstance()).stream().filter(p -> p.getAxessId() == id).findFirst().get(), false);
            AlertActivity screen = Robolectric.buildActivity(AlertActivity.class, TestHost.nextStartedActivity(app)).setup().get();
            assertTrue(TestHost.runUntil(() -> screen.getMedicOverlayService() != null));

            View option = screen.findViewById(com.ralvenex.messagingviewlib.R.id.im_button_a);
            // The option button must be visible on the screen, not only present in the layout.
            assertTrue(option.isShown());
            option.performClick();
            // The click must reach the server; the test waits for the alert's HandledStatus to
            // become 3 there.
            assertTrue(runUntil(() -> server.alerts.get(id).getAsJsonObject("UniteUsp").getAsJsonObject("Content").get("HandledStatus").getAsInt() == 3));
        } finally {
            server.stop();
        }
    }

    /** Runs the looper, handing the message manager what the app starts it with, until done holds. */
    private boolean runUntil(BooleanSupplier done) throws InterruptedException {
        // Each poll first drains every started-service intent; getNextStartedService removes it
        // from the queue.
        return TestHost.runUntil(() -> {
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
                // Only intents addressed to the message manager are run, each on a new service
                // instance; intents for other services are consumed and not run.
                if (AxessMessageMgrService.class.getName().equals(i.getComponent().getClassName())) Robolectric.buildService(AxessMessageMgrService.class, i).create().startCommand(0, 1);
            }
            // The condition is checked after forwarding, so work from the intents handled in this
            // poll can already satisfy it.
            return done.getAsBoolean();
        });
    }

    @Test
    public void availabilityChoiceReachesServerWithoutLoginApp() throws Exception {
        AxessServer server = new AxessServer(0);
        try {
            TestHost.signIn(app, server);
            // The screen is opened with an explicit intent and only its list is kept.
            ListView list = Robolectric.buildActivity(AvailabilityActivity.class, new Intent(app, AvailabilityActivity.class)).setup().get().findViewById(R.id.availability_list_view);
            // Selects position 1 with item id 1.
            list.performItemClick(null, 1, 1);
            // The choice must reach the server's session for the signed-in user, whose
            // availability value becomes "203".
            assertTrue(TestHost.runUntil(() -> server.sessions.get("S-1001-7f3a").getAsJsonObject("Availability").get("Availability").getAsString().equals("203")));
        } finally {
            server.stop();
        }
    }

    @Test
    public void availabilityChoiceWithLoginAppLeavesScreenOpen() {
        // Marks the login app as installed before the screen opens.
        SettingsHelper.setAscomLoginAppInstalledValue(PreferenceManager.getDefaultSharedPreferences(app), true);
        AvailabilityActivity screen = Robolectric.buildActivity(AvailabilityActivity.class, new Intent(app, AvailabilityActivity.class)).setup().get();
        ListView list = screen.findViewById(R.id.availability_list_view);
        list.performItemClick(null, 1, 1);
        // With the login app present the same choice must not finish the screen.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void systemWarningsShowServerStatusTitledWithItsParameters() throws Exception {
        AxessServer server = new AxessServer(0);
        try {
            TestHost.signIn(app, server);
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Opens the system warnings dialog directly; idling lets the fragment transaction
            // commit.
            main.onSystemStatusWarningClick();
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView list = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(SystemWarningsFragment.SYSTEM_WARNING_DIALOG))
                    .requireView().findViewById(R.id.system_alerts_list);
            // The adapter is set once the server status has loaded, so the test waits for it.
            assertTrue(TestHost.runUntil(() -> list.getAdapter() != null));
            // The holder is created and bound by hand for view type 0 and position 0, so the card
            // can be checked without laying out the list.
            RecyclerView.ViewHolder card = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(card, 0);
            // The title comes from the app's string for error 400, and the location field shows
            // the parameter the server sent.
            assertEquals(app.getString(com.ralvenex.messagingviewlib.R.string.system_status_error_400_title),
                    ((TextView) card.itemView.findViewById(R.id.title)).getText().toString());
            assertEquals("Ward A", ((TextView) card.itemView.findViewById(R.id.location_value)).getText().toString());
        } finally {
            server.stop();
        }
    }

    @Test
    public void settingsSetLockScreenModeAndPhoneAction() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.settings_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The settings fragment sits inside the dialog's child fragment manager, in the wrapper's
        // content container.
        SettingsFragment settings = (SettingsFragment) ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(SettingsFragmentWrapper.SETTINGS_PAGE_DIALOG))
                .getChildFragmentManager().findFragmentById(R.id.view_settings_fragment_wrapper_content);
        // Each pair is a preference key and the value to choose.
        for (String[] choice : new String[][] {{"settings_lockscreen_list", "1"}, {"settings_phone_intent_list", Intent.ACTION_DIAL}}) {
            ListPreference list = settings.findPreference(choice[0]);
            // Mirrors a user pick: the change listener may veto, and only an accepted value is
            // written, so the listener's side effects run as they would on a real choice.
            if (list.callChangeListener(choice[1])) list.setValue(choice[1]);
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        // The lockscreen choice "1" must turn on the lock screen activity setting.
        assertTrue(SettingsHelper.getLockscreenActivity(preferences));
        assertEquals(Intent.ACTION_DIAL, SettingsHelper.getPhoneActionIntent(preferences));
        // Changing these settings must also make the app ask the message manager for its
        // configuration.
        assertNotNull(started("com.ralvenex.messagemgr.action.GET_CONFIGURATION"));
    }

    @Test
    public void appLockScreenCoversListAfterScreenOffUntilPadlockIsDragged() throws Exception {
        // The setting that lets the app run in front of the lock screen is turned on before
        // anything starts.
        SettingsHelper.setIsRunAppInFrontOfLockscreenEnabled(PreferenceManager.getDefaultSharedPreferences(app), true);
        // The notification service is created before the screen goes off and destroyed at the end
        // of the test.
        ServiceController<NotificationMgrService> notifications = Robolectric.buildService(NotificationMgrService.class).create();
        HandsetSystem.screenOff(app);
        // Turning the screen off starts the main screen; the test builds it from that started
        // intent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, TestHost.nextStartedActivity(app)).setup().get();
        // The window must be allowed to show over the keyguard.
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
        // The padlock is the first child of the lock layout.
        View padlock = ((ViewGroup) find(main, v -> v instanceof LockLayout)).getChildAt(0);
        // Every touch is aimed at the padlock's centre.
        float x = padlock.getX() + padlock.getWidth() / 2f, y = padlock.getY() + padlock.getHeight() / 2f;
        // Each row is an action and a vertical offset: down at the centre, moves to 100 and 300
        // pixels above it, then up at 300 above, an upward drag of 300 pixels.
        for (float[] e : new float[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, -100}, {MotionEvent.ACTION_MOVE, -300}, {MotionEvent.ACTION_UP, -300}}) {
            padlock.dispatchTouchEvent(MotionEvent.obtain(0, 0, (int) e[0], x, y + e[1], 0));
        }
        // After the drag the lock layout, the padlock's parent, must have been removed from its
        // own parent.
        assertNull(padlock.getParent().getParent());
        notifications.destroy();
    }

    @Test
    public void contextBarSortsAndFilters() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Sort is handled first and filter second; each opens a dialog from the context bar.
        for (int item : new int[] {R.id.sort, R.id.filter}) {
            // Context bar items are found by the MenuItem stored as their tag, matched on its item
            // id.
            find(main, v -> v.getTag() instanceof MenuItem && ((MenuItem) v.getTag()).getItemId() == item).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            if (item == R.id.sort) main.findViewById(R.id.fragment_sortorderdialog_sortbypriority).performClick();
            else ((RadioButton) main.findViewById(R.id.fragment_filterbydialog_prio_radiogroup).findViewById(2)).setChecked(true);
            // Idling after each choice lets the context bar update before the next dialog or the
            // assertions.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The status texts show the chosen sort and filter.
        assertEquals("Sorting by: Priority", ((TextView) main.findViewById(R.id.context_bar_status_sort)).getText().toString());
        assertEquals("Filtering by: High", ((TextView) main.findViewById(R.id.context_bar_status_filter)).getText().toString());
    }

    @Test
    public void aboutShowsUserAndFiveTapsOpenLoggerMenu() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.about_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View about = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(AboutFragment.ABOUT_PAGE_DIALOG)).requireView();
        // The about page shows the signed-in user name from the stored credentials.
        assertEquals("anna.berg", ((TextView) about.findViewById(R.id.fragment_about_user_name)).getText().toString());
        for (int i = 0; i < 5; i++) {
            // Five bare ACTION_UP events, with no ACTION_DOWN, on the version field must be enough
            // to open the hidden menu.
            about.findViewById(R.id.fragment_about_app_version).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The hidden menu is looked up by its fragment tag after the looper has run.
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("HIDDEN_MENU_FRAGMENT"));
    }

    @Test
    public void loggerSettingsSendLogUploadsToSiteServer() throws Exception {
        AxessServer server = new AxessServer(0);
        try {
            TestHost.signIn(app, server);
            // Saves the hidden menu as shown so the main screen offers the logger settings button.
            UniteAscomLogger.Companion.getInstance().showHiddenMenu(app, true); // as the hidden menu saves it
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            main.findViewById(R.id.logger_settings_button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("ASCOM_LOGGER_SETTINGS_FRAGMENT")).requireDialog()
                    .findViewById(com.ralvenex.uniteascomlogger.R.id.send_log).performClick();
            // Passes once the server stub has received an upload.
            assertTrue(TestHost.runUntil(() -> !server.uploads.isEmpty()));
        } finally {
            server.stop();
        }
    }

    /** The app owns the work profile, where do not disturb (priority only) goes on. */
    private NotificationManager doNotDisturbInWorkProfile() {
        // The do-not-disturb receiver's component is made both active admin and profile owner, so
        // the app owns the work profile.
        ComponentName owner = new ComponentName(app, DndModeReceiver.class);
        shadowOf(app.getSystemService(DevicePolicyManager.class)).setActiveAdmin(owner);
        shadowOf(app.getSystemService(DevicePolicyManager.class)).setProfileOwner(owner);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Priority-only mode is set on the shadowed notification manager.
        notifications.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_PRIORITY);
        // The receiver is called directly with the change action, so it reacts as to the system
        // broadcast; idling then lets the view work it posts run.
        new DndModeReceiver().onReceive(app, new Intent(NotificationManager.ACTION_INTERRUPTION_FILTER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // Returned so the tests can change the filter again.
        return notifications;
    }

    @Test
    public void doNotDisturbInWorkProfileShowsYellowWarningUntilLifted() {
        NotificationManager notifications = doNotDisturbInWorkProfile();
        // The warning's root view must be attached to a window while do not disturb is on.
        assertTrue(YellowWarning.binding.getRoot().isAttachedToWindow());
        notifications.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALL);
        // After the filter is lifted, the receiver is told again, and the warning must detach.
        new DndModeReceiver().onReceive(app, new Intent(NotificationManager.ACTION_INTERRUPTION_FILTER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(YellowWarning.binding.getRoot().isAttachedToWindow());
    }

    @Test
    public void yellowWarningClosesByExitAfterDoNotDisturbChangesAgain() {
        NotificationManager notifications = doNotDisturbInWorkProfile();
        // The view shown first is held here, so the exit click and the final check go to that
        // warning whatever the binding points to afterwards.
        View shown = YellowWarning.binding.getRoot();
        // Changing to alarms-only keeps do not disturb on, so the warning is not lifted by the
        // change itself.
        notifications.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALARMS);
        new DndModeReceiver().onReceive(app, new Intent(NotificationManager.ACTION_INTERRUPTION_FILTER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        shown.findViewById(R.id.exit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the exit click closes the warning in this case.
        assertFalse(shown.isAttachedToWindow());
    }

    /** A call setup to 4712 arrives on a Myco 3 and opens its alert screen. */
    private AlertActivity callSetupScreen() throws Exception {
        // The device model is set before the call setup arrives.
        ShadowBuild.setModel("Myco 3");
        UspCallSetup setup = new UspCallSetup();
        // The call setup asks to dial 4712 with mic mode 1.
        setup.setDigitsToDial(null, "4712");
        setup.setMicMode(1);
        // The stored call setup returned by receive is opened on the alert screen.
        AlertActivityIntents.launch(app, receive(setup), false);
        AlertActivity screen = Robolectric.buildActivity(AlertActivity.class, TestHost.nextStartedActivity(app)).setup().get();
        assertTrue(TestHost.runUntil(() -> screen.getMedicOverlayService() != null));
        return screen;
    }

    /** The user joins the call setup; returns the activity the app started next. */
    private Intent join(AlertActivity screen) throws Exception {
        // The join button is found by its tag, which holds the boxed string resource id of its
        // label.
        find(screen, v -> Integer.valueOf(com.ralvenex.messagingviewlib.R.string.button_join).equals(v.getTag())).performClick();
        // The join click only starts the call setup manager; the test runs that service with the
        // recorded intent.
        Robolectric.buildService(CallSetupManagerService.class, started("com.ralvenex.unite.axess.action.JOIN_CALL_SETUP")).create().startCommand(0, 1);
        // The service's result is the next started activity.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void callSetupJoinedOnMycoPlacesCall() throws Exception {
        Intent call = join(callSetupScreen());
        // On this model joining places a call to the setup's number.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4712", call.getDataString());
    }

    @Test
    public void callSetupWithCallApiUriNoAppHandlesPlacesPlainCall() throws Exception {
        AlertActivity screen = callSetupScreen();
        // the login app's call settings: calls go through a URI that no app on the handset handles
        CommonServicesApp.install(app);
        // Call settings for the login app: an API type and a URI template where the call number
        // goes in place of its placeholder.
        ContentValues avaya = new ContentValues();
        avaya.put("callApi", CallSettings.CallApiType.AVAYA.getValue());
        avaya.put("callUri", "avaya:[%callno%]");
        // Written through the common services provider installed just above.
        app.getContentResolver().update(Uri.parse(Utils.getContentUrl("getCallSettings")), avaya, null, null);

        Intent call = join(screen);
        // With the login app there, a permission request may come first; the call intent is then
        // the next one.
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(call.getAction())) {
            call = shadowOf(app).getNextStartedActivity(); // with the login app there, the screen asks for its permissions first
        }
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // Since no app handles the configured URI, the call falls back to a plain tel: call to
        // 4712.
        assertEquals("tel:4712", call.getDataString());
    }

    @Test
    public void callSetupServiceRestartedWithoutIntentStaysSticky() {
        CallSetupManagerService service = Robolectric.buildService(CallSetupManagerService.class).create().get();
        // The system restarts a sticky service with a null intent.
        assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 1));
    }

    @Test
    public void dozePreventionReportsRunningAndStopsAfterTenSeconds() {
        // A one-element array so the lambdas can increment the count.
        int[] running = {0};
        DozePreventionService.startDozePreventionService(app, () -> running[0]++);
        // The first start records a service intent, which the test runs to get the running
        // service.
        DozePreventionService service = Robolectric.buildService(DozePreventionService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
        DozePreventionService.startDozePreventionService(app, () -> running[0]++);
        // Both callbacks run: the first after the service started, the second while it is still
        // running.
        assertEquals(2, running[0]);
        // The second start must not start the service again.
        assertNull(shadowOf(app).getNextStartedService());
        // Ten seconds of idle time on the main looper must be enough for the service to stop
        // itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
