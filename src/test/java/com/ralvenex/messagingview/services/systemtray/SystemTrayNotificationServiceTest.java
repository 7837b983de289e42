/*
 * Drives the messaging app's notification paths end to end under Robolectric. Each test stores a
 * message, alert, problem or system error, waits for the app to start the next service by intent,
 * runs that service from the recorded intent, and then checks the tray, the overlay windows, a
 * local broadcast or a local server. The helpers chain: notify stores a paging and runs
 * MedicOverlayService for ACTION_NOTIFY, and posted runs SystemTrayNotificationService for a tray
 * action and waits for the notification with the expected id. The id and overlay fields carry
 * state from notify into later steps of the same test, so notify must run before anything reads
 * them.
 */
package com.ralvenex.messagingview.services.systemtray;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.ralvenex.TestHost;
import com.ralvenex.medicviewlib.MedicViewIntents;
import com.ralvenex.messagingview.NotificationIds;
import com.ralvenex.messagingview.services.SystemTrayNotificationListenerService;
import com.ralvenex.messagingview.utils.SystemError;
import com.ralvenex.messagingview.utils.UspLoader;
import com.ralvenex.messagingviewlib.R;
import com.ralvenex.services.MedicOverlayService;
import com.ralvenex.stubs.server.AxessServer;
import com.ralvenex.unite.am.models.unite.AxessAlert;
import com.ralvenex.unite.axess.activities.AlertActivity;
import com.ralvenex.unite.axess.alertsstore.AlertDbHelper;
import com.ralvenex.unite.library.mm.contentprovider.UspMessageDbHelper;
import com.ralvenex.unite.library.mm.query.QueryAllPagings;
import com.ralvenex.unite.nm.AxessNotificationBar;
import com.ralvenex.unite.utilities.SettingsHelper;
import com.ralvenex.unitecommon.elements.usp.UspConfirmation;
import com.ralvenex.unitecommon.elements.usp.UspPaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SystemTrayNotificationServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the app's NotificationManager, so tests can look up a posted notification by its
     * id and see it disappear again.
     */
    private final ShadowNotificationManager tray = shadowOf(app.getSystemService(NotificationManager.class));
    /**
     * Row id that UspMessageDbHelper.add returned for the stored message; alert notification ids
     * are derived from it through NotificationIds.getFromAlertId.
     */
    private long id;
    /**
     * Kept so that later steps hand new intents to the same overlay service instance with
     * withIntent and startCommand, rather than building a fresh service that has no state from the
     * first notify.
     */
    private ServiceController<MedicOverlayService> overlay;

    /** The service the app last started with this action, or null. */
    private Intent started(String action) {
        Intent found = null;
        // Scans every started service and keeps the last match, so when an action was started more
        // than once the newest intent wins; with no match the result stays null.
        for (Intent intent : TestHost.startedServices(app)) {
            if (action.equals(intent.getAction())) found = intent;
        }
        return found;
    }

    /** Lets the app's threads work until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        assertTrue(TestHost.runUntil(condition));
    }

    /** Runs the service the app started with this action. */
    private <T extends android.app.Service> ServiceController<T> run(Class<T> service, String action) throws Exception {
        // The start may come from another thread after the triggering call, so this waits before
        // reading the intent; the service is then created and given start id 1, and later reuse of
        // the controller passes start id 2.
        waitFor(() -> started(action) != null);
        return Robolectric.buildService(service, started(action)).create().startCommand(0, 1);
    }

    /** Runs the tray service for this action and returns the notification it posted. */
    private Notification posted(String action, int notificationId) throws Exception {
        run(SystemTrayNotificationService.class, action);
        // Posting can lag behind the service's start command, so the lookup is repeated until the
        // shadow holds that id; waitFor fails the test if it never appears.
        waitFor(() -> tray.getNotification(notificationId) != null);
        return tray.getNotification(notificationId);
    }

    /** Stores the message and has the overlay service notify it, as the message manager does. */
    private void notify(UspPaging message) throws Exception {
        // Makes Settings.canDrawOverlays report true while the overlay service handles the notify
        // intent.
        ShadowSettings.setCanDrawOverlays(true);
        id = new UspMessageDbHelper(app).add(message);
        // run then waits for the ACTION_NOTIFY service start that follows this call and runs the
        // overlay service with that intent.
        MedicViewIntents.notifyMessage(app, id, 1);
        overlay = run(MedicOverlayService.class, MedicViewIntents.ACTION_NOTIFY);
    }

    /**
     * Gives the alert a subject, stores and notifies it, and then runs the tray service for the
     * alert action. It returns the notification posted under the id derived from the stored row,
     * e.g. row id N gives NotificationIds.getFromAlertId(N).
     */
    private Notification notifyAlert(UspPaging alert) throws Exception {
        alert.setSubject("Confirm transport to ward 3");
        notify(alert);
        return posted(AlertNotificationAction.ACTION, NotificationIds.getFromAlertId(id));
    }

    private static String text(View root, int viewId) {
        // Throws rather than failing an assertion if the id is missing or the view is not a
        // TextView.
        return ((TextView) root.findViewById(viewId)).getText().toString();
    }

    @Test
    public void notifiedAlertIsPostedWithExpandedViewAndResponseButtons() throws Exception {
        Notification notification = notifyAlert(new UspConfirmation());
        // bigContentView is a RemoteViews; apply inflates it into real views under a throwaway
        // FrameLayout parent so their visibility can be read.
        View expanded = notification.bigContentView.apply(app, new FrameLayout(app));
        // A UspConfirmation alert must show both the confirmation holder and the accept button in
        // the expanded layout.
        assertEquals(View.VISIBLE, expanded.findViewById(R.id.view_confirmation_holder).getVisibility());
        assertEquals(View.VISIBLE, expanded.findViewById(R.id.button_accept).getVisibility());
    }

    @Test
    public void alertIndicatedInBackgroundIsShownInOverlayBarAndTapOpensIt() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        SettingsHelper.setDisplayOverlayBarSettings(PreferenceManager.getDefaultSharedPreferences(app), true); // the site's parameter
        UspPaging alert = new UspPaging();
        alert.setSubject("Fall in room 7");
        id = new UspMessageDbHelper(app).add(alert);
        new AxessNotificationBar(app).show(id, 1); // as the indication shows it, the app not on top
        overlay = run(MedicOverlayService.class, MedicViewIntents.ACTION_NOTIFY);
        // Robolectric's window manager shadow lists the views added as windows; the overlay bar is
        // expected as the first one.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews();
        // Waits for both the window and its subject view, since the window may exist before the
        // alert content is bound into it.
        waitFor(() -> !windows.isEmpty() && windows.get(0).findViewById(R.id.alert_subject) != null);
        assertEquals("Fall in room 7", text(windows.get(0), R.id.alert_subject));

        // a finger taps the alert in the bar
        int[] at = new int[2];
        // Window coordinates of the subject's top-left corner; every touch below offsets from it
        // by one pixel so that it lands inside the view.
        windows.get(0).findViewById(R.id.alert_subject).getLocationInWindow(at);
        // before that, a drag mostly downward (no swipe up or sideways) leaves it there
        windows.get(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 1, at[1] + 1, 0));
        // The finger moves 20 px right and 60 px down from where it went down.
        windows.get(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, at[0] + 21, at[1] + 61, 0));
        Thread.sleep(300); // the bar times the gesture by the wall clock
        windows.get(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at[0] + 21, at[1] + 61, 0));
        // Idles one simulated second of the main looper so that any delayed removal of the bar
        // would have run before the subject is checked again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Fall in room 7", text(windows.get(0), R.id.alert_subject));
        // A down and an up at the same point with no move in between is the tap.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            windows.get(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + 1, at[1] + 1, 0));
        }
        // The tap makes the app start a service with ACTION_OPEN_ALERT; that intent goes to the
        // same overlay service, which must then start AlertActivity.
        overlay.withIntent(started(MedicViewIntents.ACTION_OPEN_ALERT)).startCommand(0, 2);
        assertEquals(AlertActivity.class.getName(), TestHost.nextStartedActivity(app).getComponent().getClassName());
    }

    @Test
    public void incomingConversationMessageIsPostedInTray() throws Exception {
        UspPaging message = new UspPaging();
        message.setCounterpart("4712@unite");
        message.setBody("Call me");
        notify(message);
        // The conversation notification is looked up under this fixed id; its collapsed
        // contentView is inflated to read the title and body fields.
        View view = posted(ConversationNotificationAction.ACTION, 16777218).contentView.apply(app, new FrameLayout(app));
        // The counterpart becomes the title and the body text becomes the message body.
        assertEquals("4712@unite", text(view, R.id.message_title));
        assertEquals("Call me", text(view, R.id.message_body));
    }

    @Test
    public void connectivityProblemIsPostedInTray() throws Exception {
        // This call starts the overlay service with ACTION_NOTIFY_PROBLEM, which the next line
        // waits for and runs.
        MedicOverlayService.sendNotificationToMedicOverlayService(app, 1);
        run(MedicOverlayService.class, MedicViewIntents.ACTION_NOTIFY_PROBLEM);
        // Compares against the string resource rather than a literal, so the check follows the
        // app's resources.
        assertEquals(app.getString(R.string.notification_bar_no_socket_title),
                posted(ProblemNotificationAction.ACTION, 16777220).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void unprocessedAlertsAreRestoredAfterSync() throws Exception {
        // The paging is stored without any notify step, so only the restore path below can post a
        // notification for it.
        id = new UspMessageDbHelper(app).add(new UspPaging());
        app.sendBroadcast(new Intent("com.ralvenex.messagemgr.action.SYNC_FINISHED"));
        run(MedicOverlayService.class, MedicOverlayService.ACTION_RESTORE_UNPROCESSED_NOTIFICATIONS);
        // No explicit assertion follows: posted fails the test through waitFor if the restored
        // alert is never posted under its derived id.
        posted(RestoreUnprocessedNotificationsAction.ACTION, NotificationIds.getFromAlertId(id));
    }

    @Test
    public void storedSystemErrorIsPostedInTray() throws Exception {
        // Inserting the error alone leads the app to start the tray service for
        // SystemErrorNotificationAction, which posted then waits for.
        new AlertDbHelper(app).insertSystemErrors(new SystemError[]{new SystemError(1, 400, 0, 1L)});
        Notification notification = posted(SystemErrorNotificationAction.ACTION, 16777221);
        // The notification's content intent must carry this action.
        assertEquals(SystemErrorNotificationAction.EXTRA_SYSTEM_ERROR_MORE_INFO_SCREEN,
                shadowOf(notification.contentIntent).getSavedIntent().getAction());
    }

    @Test
    public void alertMarkedReadIsRemovedFromTray() throws Exception {
        notifyAlert(new UspPaging());
        // Marks the message read through the running overlay service's own message manager, so the
        // later dismissal works on that service's state.
        overlay.get().getDecoratedMessageMgr().markMessageAsRead(id);
        run(SystemTrayNotificationService.class, DismissNotificationAction.ACTION);
        // Passes once the alert's notification is gone from the tray.
        waitFor(() -> tray.getNotification(NotificationIds.getFromAlertId(id)) == null);
    }

    @Test
    public void listenerBroadcastsPostedAlertNotification() throws Exception {
        notifyAlert(new UspPaging());
        // Collects the paging id extra of each broadcast; 0 is the fallback if the extra is
        // absent.
        List<Long> postedIds = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                postedIds.add(intent.getLongExtra(SystemTrayNotificationListenerService.EXTRA_PAGING_ID, 0));
            }
        }, new IntentFilter(SystemTrayNotificationListenerService.ACTION_ALERT_NOTIFICATION_POSTED));
        // The listener service is created directly and handed the first active tray notification,
        // which is only the alert's notification as long as nothing else is posted in this test.
        Robolectric.buildService(SystemTrayNotificationListenerService.class).create().get()
                .onNotificationPosted(tray.getActiveNotifications()[0]);
        // Local broadcasts are delivered on the main looper, so it has to idle before postedIds is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one broadcast, carrying the stored row id.
        assertEquals(List.of(id), postedIds);
    }

    @Test
    public void acceptButtonOfTrayNotificationSendsResponseToServer() throws Exception {
        AxessServer server = new AxessServer(0);
        // Signs the app in against the local server so that responses are sent there.
        TestHost.signIn(app, server);
        // the server's alert 1 as a sync leaves it in the app
        new AlertDbHelper(app).insertAlerts(new AxessAlert[]{new Gson().fromJson(server.alerts.get(1L), AxessAlert.class)});
        // Axess id 1 ties the notified alert to the server alert inserted above.
        UspConfirmation alert = new UspConfirmation();
        alert.setAxessId(1);
        // Clicking the accept button in the inflated expanded view starts the remote view handling
        // service rather than sending the response directly.
        notifyAlert(alert).bigContentView.apply(app, new FrameLayout(app)).findViewById(R.id.button_accept).performClick();
        waitFor(() -> started("com.ralvenex.medicview.action.HANDLE_REMOTE_VIEW_INTENT") != null);
        // Feeding that intent to the overlay service is what sends the response; the server
        // records it in its responses list.
        overlay.withIntent(started("com.ralvenex.medicview.action.HANDLE_REMOTE_VIEW_INTENT")).startCommand(0, 2);
        assertTrue(TestHost.runUntil(() -> !server.responses.isEmpty()));
        // The first response must carry Status "Accepted".
        assertEquals("Accepted", server.responses.get(0).get("Status").getAsString());
        server.stop();
    }

    @Test
    public void alertNotifiedAgainWhileOpenOnAlertScreenIsNotShownAgain() throws Exception {
        notifyAlert(new UspPaging());
        // Puts the overlay service into state 4 with the first stored paging, loaded back through
        // UspLoader.
        overlay.get().setMedicOverlayServiceState(4, UspLoader.loadPagings(app, QueryAllPagings.getInstance()).get(0), null); // the alert screen shows it
        // Number of started services before the second notify; only those started after it are
        // checked below.
        int shown = shadowOf(app).getAllStartedServices().size();
        MedicViewIntents.notifyMessage(app, id, 1);
        overlay.withIntent(started(MedicViewIntents.ACTION_NOTIFY)).startCommand(0, 2);
        // Idles two simulated seconds so that delayed work from the second notify has run before
        // the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // started() cannot be used here because it would find the alert intent from the first
        // notify.
        assertTrue(shadowOf(app).getAllStartedServices().subList(shown, shadowOf(app).getAllStartedServices().size()).stream()
                .noneMatch(intent -> AlertNotificationAction.ACTION.equals(intent.getAction())));
    }
}
