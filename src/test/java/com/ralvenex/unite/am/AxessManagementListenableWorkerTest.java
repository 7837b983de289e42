/*
 * Drives AxessManagementListenableWorker's alert sync end to end against a local AxessServer. Each
 * test signs in, starts the message manager and supervision services, acts through the message
 * manager or a broadcast, then pumps the looper with runUntil until the server's JSON or the local
 * stores show the expected change. runUntil also delivers each queued service start to the
 * ServiceController registered under that class name, so a service only sees its intents once it
 * is in the services map, which some tests extend. syncAlert1 is the shared first step: it waits
 * until server alert 1 has reached both local stores.
 */
package com.ralvenex.unite.am;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Vibrator;

import androidx.preference.PreferenceManager;

import com.ralvenex.TestHost;
import com.ralvenex.medicviewlib.MedicViewIntents;
import com.ralvenex.messagemgr.AxessMessageMgrService;
import com.ralvenex.messagemgr.IMessageMgr;
import com.ralvenex.messagingview.services.systemtray.SystemTrayNotificationService;
import com.ralvenex.messagingview.utils.AlertsLoadingProgressBarObserver;
import com.ralvenex.myco.HandsetServices;
import com.ralvenex.myco.alertindicator.LedServiceStandIn;
import com.ralvenex.services.MedicOverlayService;
import com.ralvenex.stubs.server.AxessServer;
import com.ralvenex.unite.axess.alertsstore.AlertDbHelper;
import com.ralvenex.unite.library.mm.contentprovider.UspMessageDbHelper;
import com.ralvenex.unite.library.mm.contentprovider.UspPagingAccessor;
import com.ralvenex.unite.mm.query.QueryPagingWithAxessId;
import com.ralvenex.unite.nm.NotificationMgrService;
import com.ralvenex.unite.sm.SupervisionManagementService;
import com.ralvenex.unite.utilities.SettingsHelper;
import com.ralvenex.unitecommon.elements.usp.UspPaging;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBuild;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observer;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AxessManagementListenableWorkerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Alert store read directly to see what a sync wrote for a server alert id.
     */
    private final AlertDbHelper alertStore = new AlertDbHelper(app);
    private AxessServer server;
    /**
     * Controllers keyed by service class name, matched in runUntil against the component of each
     * started-service intent.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Binder interface of the message manager, used by the tests to mark, delete and confirm
     * stored messages.
     */
    private IMessageMgr messageMgr;

    /** Signed in to the server stand-in, with the message manager and supervision running. */
    @Before
    public void signIn() throws Exception {
        // The server must be running before signIn, which signs in against it.
        server = new AxessServer(0);
        TestHost.signIn(app, server);
        // create() runs only onCreate. Binding with the IMessageMgr action returns the in-process
        // binder, which asInterface wraps.
        ServiceController<AxessMessageMgrService> messageMgrService = Robolectric.buildService(AxessMessageMgrService.class).create();
        messageMgr = IMessageMgr.Stub.asInterface(messageMgrService.get().onBind(new Intent(IMessageMgr.class.getName())));
        // Registered so that start intents the app sends to the message manager are delivered in
        // runUntil.
        services.put(AxessMessageMgrService.class.getName(), messageMgrService);
        services.put(SupervisionManagementService.class.getName(), Robolectric.buildService(SupervisionManagementService.class).create());
    }

    @After
    public void stopServer() {
        // Stops the server after every test, whether it passed or failed.
        server.stop();
    }

    /** Runs the looper, handing those services what the app starts them with, until done holds. */
    private boolean runUntil(BooleanSupplier done) throws InterruptedException {
        return TestHost.runUntil(() -> {
            // Drains every queued start on each poll, so a service started several times gets each
            // intent in order. Intents without a component or for unregistered services are
            // consumed and dropped.
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
                ServiceController<? extends Service> service = i.getComponent() == null ? null : services.get(i.getComponent().getClassName());
                // startCommand with flags 0 and start id 1, as a plain first start.
                if (service != null) service.withIntent(i).startCommand(0, 1);
            }
            return done.getAsBoolean();
        });
    }

    /** The stored paging of this server alert, null when none. */
    private UspPaging stored(long axessId) {
        // Checked exceptions from the provider query are rethrown as AssertionError. This lets
        // stored() be called inside the BooleanSupplier lambdas given to runUntil.
        try {
            UspPagingAccessor accessor = new UspPagingAccessor(app.getContentResolver());
            Cursor cursor = accessor.read(new QueryPagingWithAxessId(axessId));
            // Try-with-resources on the existing variable closes the cursor on both return paths.
            try (cursor) {
                // Only the first matching row is read.
                return cursor.moveToFirst() ? accessor.createFromCursor(cursor) : null;
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Unique id of the stored paging of this server alert, 0 when none. */
    private long storedId(long axessId) {
        UspPaging paging = stored(axessId);
        // Returns 0 when nothing is stored, so a runUntil condition such as storedId(1) != 0
        // simply waits.
        return paging == null ? 0 : paging.getUniqueId();
    }

    private JsonObject header(long id) {
        // Reads the live header object in the server's map, so changes the app makes on the server
        // show up on later calls without re-reading.
        return server.alerts.get(id).getAsJsonObject("Header");
    }

    private long syncAlert1() throws Exception {
        // Requests a sync with the same arguments the other tests use, false and 0.
        AxessManagementListenableWorker.requestSyncAlerts(app, false, 0);
        // Both stores must hold alert 1: the alert store by server id and the paging provider with
        // a local unique id.
        assertTrue(runUntil(() -> alertStore.getAlertUspById(1) != null && storedId(1) != 0));
        // Returns the local unique id, which is what the message manager calls take, not the
        // server id 1.
        return storedId(1);
    }

    @Test
    public void syncedAlertReadAndDeletedChangesOnServer() throws Exception {
        long id = syncAlert1();

        // Marking as read locally must be carried to the server's header Read flag.
        messageMgr.markMessageAsRead(id);
        assertTrue(runUntil(() -> header(1).get("Read").getAsBoolean()));

        // Deletion is by local unique id, and must remove server alert 1.
        messageMgr.deleteMessages(new long[]{id});
        assertTrue(runUntil(() -> !server.alerts.containsKey(1L)));
        // Alert 2 is untouched, so only the deleted alert was removed on the server.
        assertTrue(server.alerts.containsKey(2L));
    }

    @Test
    public void acceptedConfirmationReachesServerAndIsHandledOnItsAcknowledgement() throws Exception {
        // Confirms the synced alert by its local id with the value 1.
        messageMgr.reportConfirmationConfirmed(syncAlert1(), 1);
        assertTrue(runUntil(() -> !server.responses.isEmpty()));
        assertEquals("Accepted", server.responses.get(0).get("Status").getAsString());
        // The response carries the server's alert id 1, not the local unique id passed in.
        assertEquals(1, server.responses.get(0).get("Id").getAsLong());

        // the login app relays the server's acknowledgement push
        app.sendBroadcast(new Intent("com.ralvenex.unitecommonservicesapp.message")
                .putExtra("com.ralvenex.unitecommonservicesapp.message_details", "{\"T\":15,\"D\":{\"Id\":1}}"));
        // the update as built, not a replay after a conflict (which sends the handled status alone)
        assertTrue(runUntil(() -> server.alerts.get(1L).getAsJsonObject("UniteUsp").getAsJsonObject("Content").get("HandledStatus").getAsInt() == 1
                && header(1).get("Read").getAsBoolean()));
    }

    @Test
    public void updateOfAlertChangedOnServerResyncsItAndResendsItsHandledStatus() throws Exception {
        // Marked as a paging class before the sync, so the stored alert is one that is handled
        // when read.
        header(1).addProperty("UniteUspClass", "paging");
        long id = syncAlert1();
        // Changes the body in the server's copy after the sync, so the local copy is now out of
        // date.
        server.alerts.get(1L).getAsJsonObject("UniteUsp").getAsJsonObject("Content").addProperty("Body", "Patient fell");
        server.add(server.alerts.get(1L)); // changed on the server meanwhile

        messageMgr.markMessageAsRead(id); // a paging is handled when read

        // Waits until the handled status 3 is both on the server and stored, and the stored
        // modification hash equals the server's current LastModified. This shows the local copy
        // was resynced to the changed version, not just updated in place.
        assertTrue(runUntil(() -> server.alerts.get(1L).getAsJsonObject("UniteUsp").getAsJsonObject("Content").get("HandledStatus").getAsInt() == 3
                && stored(1).getHandledStatus() == 3 && stored(1).getModificationHash() == header(1).get("LastModified").getAsLong()));
        // The resync brought over the body changed on the server.
        assertEquals("Patient fell", stored(1).getBody());
        // The alert store's last-modified also follows the server's new value.
        assertEquals(header(1).get("LastModified").getAsLong(), alertStore.getLastModifiedForAxessAlertId(1));
        // Read stays false on the server because the resend after the resync carries only the
        // handled status.
        assertFalse(header(1).get("Read").getAsBoolean());
    }

    @Test
    public void withoutIpNetworkAlertsComeOverDect() throws Exception {
        // Installs the handset services on which the DECT path depends.
        HandsetServices.install(app);
        // With the DECT feature present and no active network, the sync has to go over DECT.
        shadowOf(app.getPackageManager()).setSystemFeature("com.ralvenex.hardware.dect", true);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);

        // The first sync over DECT must still bring alert 1 into both stores.
        syncAlert1();
        // a sync that finds nothing new over DECT takes its progress bar away again
        List<Object> progress = new CopyOnWriteArrayList<>();
        // Records each value the observer is notified with; the list is copy-on-write so it can be
        // appended while the test thread compares it.
        Observer observer = (o, shown) -> progress.add(shown);
        AlertsLoadingProgressBarObserver.getInstance().addObserver(observer);
        AxessManagementListenableWorker.requestSyncAlerts(app, false, 0);
        // The second sync must notify exactly false then true, in that order, and nothing more.
        assertTrue(runUntil(() -> progress.equals(List.of(false, true))));
        // Removes the observer from the shared instance, so later tests do not append to this
        // list.
        AlertsLoadingProgressBarObserver.getInstance().deleteObserver(observer);
    }

    @Test
    public void pushedAlertIsIndicatedAfterTheSignInMuteAndMuteStopsIt() throws Exception {
        ShadowBuild.setModel("Myco 4");
        HandsetServices.install(app);
        // These services are registered so that starts from the alert indication reach them.
        services.put(NotificationMgrService.class.getName(), Robolectric.buildService(NotificationMgrService.class).create());
        services.put(MedicOverlayService.class.getName(), Robolectric.buildService(MedicOverlayService.class).create());
        services.put(SystemTrayNotificationService.class.getName(), Robolectric.buildService(SystemTrayNotificationService.class).create());
        NotificationMgrService.muteUnreadAlerts(app, true); // as signing in does
        // Conversation notifications are disallowed here as part of the sign-in state; the check
        // below expects them to be shown again.
        MedicOverlayService.disallowToShowCoversationNotifications(app, true);
        syncAlert1(); // the alerts already there are not indicated
        // A deep copy of alert 2 without its Id, so the server treats it as a new alert and
        // assigns a fresh id.
        JsonObject alert = server.alerts.get(2L).deepCopy();
        alert.getAsJsonObject("Header").remove("Id");
        // The id the server assigned is the one the push below refers to.
        long id = server.add(alert).get("Id").getAsLong();

        // the login app's push of the new alert
        app.sendBroadcast(new Intent("com.ralvenex.unite.capability.notification.intent.action.NOTIFICATION")
                .putExtra("type", 2).putExtra("message", "{\"Id\":" + id + "}"));
        // Waits for the first LED pattern after the push.
        assertTrue(runUntil(() -> !LedServiceStandIn.PATTERNS.isEmpty()));
        // Exactly one pattern means the alerts synced during the mute were not indicated as well.
        assertEquals(1, LedServiceStandIn.PATTERNS.size());
        // the indication's thread starts the vibration after the LED
        assertTrue(runUntil(() -> shadowOf(app.getSystemService(Vibrator.class)).isVibrating()));
        // and a colleague's conversation message is notified again
        UspPaging message = new UspPaging();
        // A message from a counterpart other than the signed-in user.
        message.setCounterpart("4712@unite");
        // Stores the message first, then notifies with its new row id.
        MedicViewIntents.notifyMessage(app, new UspMessageDbHelper(app).add(message), 1);
        // Waits until a notification with this id appears.
        assertTrue(runUntil(() -> shadowOf(app.getSystemService(NotificationManager.class)).getNotification(16777218) != null));

        // Muting again must stop the indication that is running.
        NotificationMgrService.muteUnreadAlerts(app, true);
        // Only the most recent LED pattern is checked, and it must start with 0; the patterns sent
        // earlier are ignored.
        assertTrue(runUntil(() -> LedServiceStandIn.PATTERNS.get(LedServiceStandIn.PATTERNS.size() - 1)[0] == 0));
        // Vibration must have stopped together with the LED.
        assertFalse(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());
    }

    @Test
    public void sessionUnknownToServerLogsOut() throws Exception {
        // With no sessions on the server, the signed-in session is unknown to it.
        server.sessions.clear();

        AxessManagementListenableWorker.requestSyncAlerts(app, false, 0);

        // The sync's answer must make the app drop its stored credentials.
        assertTrue(runUntil(() -> SettingsHelper.getCredentials(preferences) == null));
    }
}
