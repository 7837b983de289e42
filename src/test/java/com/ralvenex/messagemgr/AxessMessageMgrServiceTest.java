/*
 * Robolectric tests that drive AxessMessageMgrService the way the app does: startService resets
 * process statics, creates and starts the service and binds IMessageMgr, and later steps go
 * through that binder or through UniteService.deliver. Robolectric only records service starts, so
 * runUntil pumps the main looper and hands each start aimed at the message manager to the service
 * controller; every test that calls runUntil or receive must therefore call startService first.
 * Results are read back from the message store through UspPagingAccessor, from recorded started
 * services, broadcasts and activities, and from UniteService's sent and reported lists.
 * Server-backed tests sign in to an AxessServer and sync its alerts before acting.
 */
package com.ralvenex.messagemgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.telecom.TelecomManager;

import com.google.gson.JsonObject;
import com.ralvenex.TestHost;
import com.ralvenex.myco.HandsetServices;
import com.ralvenex.myco.telephony.DialerStandIn;
import com.ralvenex.phonecallmgr.PhoneCallMgrIntents;
import com.ralvenex.stubs.HandsetSystem;
import com.ralvenex.stubs.server.AxessServer;
import com.ralvenex.unite.am.AxessManagementListenableWorker;
import com.ralvenex.unite.library.mm.contentprovider.UspMessageDbHelper;
import com.ralvenex.unite.library.mm.contentprovider.UspPagingAccessor;
import com.ralvenex.unite.library.mm.query.QueryOnePaging;
import com.ralvenex.unite.nm.NotificationMgrService;
import com.ralvenex.unite.utilities.SettingsHelper;
import com.ralvenex.unitecommon.elements.UniteAddress;
import com.ralvenex.unitecommon.elements.usd.UsdRequest;
import com.ralvenex.unitecommon.elements.usd.UsdRequestAddress;
import com.ralvenex.unitecommon.elements.usp.UspCallSetup;
import com.ralvenex.unitecommon.elements.usp.UspIm;
import com.ralvenex.unitecommon.elements.usp.UspImOption;
import com.ralvenex.unitecommon.elements.usp.UspImResponse;
import com.ralvenex.unitecommon.elements.usp.UspIndication;
import com.ralvenex.unitecommon.elements.usp.UspMessage;
import com.ralvenex.unitecommon.elements.usp.UspMessageDeletion;
import com.ralvenex.unitecommon.elements.usp.UspPaging;
import com.ralvenex.unitecommon.service.UniteServiceIntents;
import com.ralvenex.uniteservice.UniteService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AxessMessageMgrServiceTest {
    /**
     * Default sender of receive(UspMessage) and stored(int), so most tests address alarm messages
     * by USP id alone.
     */
    private static final String ALARMS = "alarms@unite";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by startService; runUntil delivers intents through it, so it must not be null when
     * runUntil runs.
     */
    private ServiceController<AxessMessageMgrService> service;
    /**
     * Binder proxy to the running service, obtained through onBind as the app's clients get it.
     */
    private IMessageMgr messageMgr;

    /** The service the app last started with this action, or null. */
    private Intent started(String action) {
        Intent found = null;
        // found is overwritten on each match, so the latest start with the action wins.
        for (Intent intent : TestHost.startedServices(app)) {
            if (action.equals(intent.getAction())) found = intent;
        }
        return found;
    }

    /** The last broadcast the app sent with this action, or null. */
    private Intent broadcast(String action) {
        Intent found = null;
        // Same rule as started(): the last matching broadcast is returned.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) found = intent;
        }
        return found;
    }

    /** The message manager running, bound as the app's clients bind it and connected to the Unite service. */
    private void startService() throws Exception {
        TestHost.freshProcess(app);
        UniteService.install(app);
        // startCommand(0, 1) moves the service from created to started, as when the app starts it.
        service = Robolectric.buildService(AxessMessageMgrService.class).create().startCommand(0, 1);
        // The bind intent's action is the AIDL interface name; the returned binder is wrapped as
        // IMessageMgr.
        messageMgr = IMessageMgr.Stub.asInterface(service.get().onBind(new Intent(IMessageMgr.class.getName())));
        // Runs work the service posted while being created and bound, so the connection is in
        // place before the test acts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the looper, handing the message manager what the app and its hosts start it with, until done holds. */
    private boolean runUntil(BooleanSupplier done) throws InterruptedException {
        return TestHost.runUntil(() -> {
            // getNextStartedService pops the queue: starts for other components are dropped here,
            // and only those for the message manager reach onStartCommand.
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
                if (new ComponentName(app, AxessMessageMgrService.class).equals(i.getComponent())) service.withIntent(i).startCommand(0, 1);
            }
            return done.getAsBoolean();
        });
    }

    private void receive(UspMessage usp) throws Exception {
        receive(ALARMS, null, usp);
    }

    /** Hands the message manager an incoming message, as the Unite service does, until it reports it handled. */
    private void receive(String sender, String callId, UspMessage usp) throws Exception {
        // Without a callId the sender is a plain alarm sender; with one, the user name and call id
        // mark it as a conversation partner.
        UsdRequestAddress from = new UsdRequestAddress(UniteAddress.parse(sender));
        if (callId != null) {
            from.setUserName("Eva");
            from.setCallId(callId);
        }
        // The request is addressed to UniteService.OWN_ADDRESS from the given sender, with request
        // id "1".
        UsdRequest request = new UsdRequest("1", new UsdRequestAddress(UniteAddress.parse(UniteService.OWN_ADDRESS)), from);
        // The report count is taken before delivering so the wait below ends on this message's
        // report, not an earlier one.
        int handled = UniteService.reported.size();
        // setDeliveryStatusSupport(4) is what makes a report come back; deliver itself must accept
        // the message.
        assertTrue(UniteService.deliver(app, request.setDeliveryStatusSupport(4), usp));
        assertTrue(runUntil(() -> UniteService.reported.size() > handled));
    }

    /** The stored message the query selects, or null. */
    private UspPaging stored(QueryOnePaging query) {
        try {
            UspPagingAccessor accessor = new UspPagingAccessor(app.getContentResolver());
            // try-with-resources closes the cursor even when createFromCursor throws.
            try (Cursor cursor = accessor.read(query)) {
                // Only the first matching row is read; an empty result gives null, which tests use
                // to check deletion.
                return cursor.moveToFirst() ? accessor.createFromCursor(cursor) : null;
            }
        } catch (Exception e) {
            // Checked failures become AssertionError so stored() can be called inside
            // BooleanSupplier lambdas given to runUntil, which can't throw checked exceptions.
            throw new AssertionError(e);
        }
    }

    private UspPaging stored(int uspId) {
        return stored(ALARMS, uspId);
    }

    private UspPaging stored(String sender, int uspId) {
        // A probe holding only the sender and USP id; QueryOnePaging built from it selects the row
        // with both.
        UspPaging probe = new UspPaging();
        try {
            probe.setOrigSender(UniteAddress.parse(sender));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        probe.setUspId(uspId);
        return stored(new QueryOnePaging(probe));
    }

    private static UspIm im(int uspId, String body, int updateType) throws Exception {
        UspIm im = new UspIm();
        im.setUspId(uspId);
        im.setBody(body);
        // An updateType of 0 leaves the IM's update type unset.
        if (updateType != 0) im.setUpdateType(updateType);
        return im;
    }

    private static UspPaging paging(int uspId, String subject) throws Exception {
        UspPaging paging = new UspPaging();
        paging.setUspId(uspId);
        paging.setSubject(subject);
        return paging;
    }

    /** Selects the first option of the stored IM, as the alert screen does. */
    private void selectOption(int uspId) throws Exception {
        // The cast assumes the row at this USP id was stored as an IM.
        UspIm im = (UspIm) stored(uspId);
        // Takes the first option's unique id; an IM stored without options throws here.
        messageMgr.imOptionSelected(im.getUniqueId(), im.getOptionIterable().iterator().next().getUniqueId());
    }

    @Test
    public void newAlertIsStoredAndIndicated() throws Exception {
        // Set before any service is built, so code reading the device model during start-up sees
        // this value.
        ShadowBuild.setModel("Myco 3");
        // A thread-safe list, since players may be added from another thread while runUntil's
        // check reads it.
        List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
        // Every media source gets default info, so the shadow player can prepare and start without
        // a registered source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        SettingsHelper.setDisplayOverlayBarSettings(PreferenceManager.getDefaultSharedPreferences(app), true);
        UniteService.install(app);
        shadowOf(Looper.getMainLooper()).idle();
        // Created but not started; its dismiss intent is handed to it by hand below.
        ServiceController<NotificationMgrService> notificationMgr = Robolectric.buildService(NotificationMgrService.class).create();

        UsdRequest request = new UsdRequest("1", new UsdRequestAddress(UniteAddress.parse(UniteService.OWN_ADDRESS)),
                new UsdRequestAddress(UniteAddress.parse(ALARMS)));
        // Unlike receive(), this request sets no delivery status support and waits for no report.
        assertTrue(UniteService.deliver(app, request, paging(1, "Fire in room 12")));
        // The message manager is built from the very intent the Unite service started, not through
        // startService().
        ServiceController<AxessMessageMgrService> messageMgr =
                Robolectric.buildService(AxessMessageMgrService.class, started(UniteServiceIntents.ACTION_HANDLE_USP)).create().startCommand(0, 1);

        assertTrue(TestHost.runUntil(() -> started("com.ralvenex.medicview.action.NOTIFY") != null
                && started("com.ralvenex.myco.alertindicator.ACTION_SET_LED") != null
                && !players.isEmpty() && players.get(0).getState() == ShadowMediaPlayer.State.STARTED));
        // The notify intent's unique id keys the stored row; a missing extra gives 0, which
        // selects nothing.
        long id = started("com.ralvenex.medicview.action.NOTIFY").getLongExtra("com.ralvenex.medicview.UniqueMessageId", 0);
        // QueryOnePaging(id, 0) selects by unique id; the sync tests use (0, Axess id) instead.
        assertEquals("Fire in room 12", stored(new QueryOnePaging(id, 0)).getSubject());

        // The screen going off stops the vibration (the system does); the app starts it again.
        Vibrator vibrator = app.getSystemService(Vibrator.class);
        assertTrue(TestHost.runUntil(() -> shadowOf(vibrator).isVibrating()));
        HandsetSystem.screenOff(app);
        // Checked right after the screen turns off, before the looper runs and the app restarts
        // vibration.
        assertFalse(shadowOf(vibrator).isVibrating());
        assertTrue(TestHost.runUntil(() -> shadowOf(vibrator).isVibrating()));

        // Viewing the alert dismisses its notification: the sound stops and the bar is dismissed.
        NotificationMgrService.dismissMessageNotification(app, id);
        // Delivers the dismiss intent the static call started to the NotificationMgrService
        // controller.
        notificationMgr.withIntent(started("com.ralvenex.unite.nm.action.DISMISS_MESSAGE_NOTIFICATION")).startCommand(0, 1);
        assertTrue(TestHost.runUntil(() -> started("com.ralvenex.medicview.action.DISMISS") != null
                && players.get(0).getState() != ShadowMediaPlayer.State.STARTED));
        // Both controllers were built here rather than through startService, so the test destroys
        // them itself.
        messageMgr.destroy();
        notificationMgr.destroy();
    }

    @Test
    public void conversationMessageReachesUniteService() throws Exception {
        startService();
        UspPaging message = new UspPaging();
        message.setBody("On my way");
        // One-element array, so the anonymous callback can write a value the runUntil lambda
        // reads.
        int[] delivery = {0};
        messageMgr.sendPaging("4712@unite", message, new IMessageMgrDeliveryStatusCallback.Stub() {
            @Override
            public void onDeliveryStatus(int status, int uspId) {
                delivery[0] = status;
            }

            @Override
            public void onUniqueIdAssigned(long uniqueId) {
            }
        });
        // After status 200 the Unite service's sent list holds the paging as its first entry.
        assertTrue(runUntil(() -> delivery[0] == 200));
        assertEquals("On my way", ((UspPaging) UniteService.sent.get(0)).getBody());

        // A paging sent to a person's address counts as a sent conversation; after resetStatistics
        // the paging counter reads 0.
        assertEquals(1, messageMgr.getStatistics().getSentConversationCount());
        messageMgr.resetStatistics();
        assertEquals(0, messageMgr.getStatistics().getSentPagingCount());
    }

    @Test
    public void incomingImFollowsItsUpdateType() throws Exception {
        startService();
        // Trace for USP id 7: A is stored since none exists, and its unique id is kept to compare
        // later.
        receive(im(7, "A", UspIm.Update.ONLY_IF_NO_EXIST));
        long id = stored(7).getUniqueId();
        // ONLY_IF_NO_EXIST with a row already present leaves A in place.
        receive(im(7, "B", UspIm.Update.ONLY_IF_NO_EXIST));
        assertEquals("A", stored(7).getBody());
        // NOT_SET replaces the body with C.
        receive(im(7, "C", UspIm.Update.NOT_SET));
        assertEquals("C", stored(7).getBody());
        // ONLY_EXISTING replaces an existing row too.
        receive(im(7, "D", UspIm.Update.ONLY_EXISTING));
        assertEquals("D", stored(7).getBody());
        // Replacement updates the row in place: the unique id from A's insert is unchanged.
        assertEquals(id, stored(7).getUniqueId());
        // ONLY_EXISTING for an id never stored stores nothing.
        receive(im(8, "E", UspIm.Update.ONLY_EXISTING));
        assertNull(stored(8));
    }

    @Test
    public void remoteDeletionMatchesSenderAndUspId() throws Exception {
        startService();
        // Both senders use USP id 5, so the deletion must also match on sender.
        receive(paging(5, "Fire"));
        receive("lab@unite", null, paging(5, "Result"));
        long id = stored(5).getUniqueId();
        UspMessageDeletion deletion = new UspMessageDeletion();
        deletion.setUspId(5);
        // The deletion comes from the default sender, so only that sender's row 5 goes, and its
        // unique id is broadcast.
        receive(deletion);

        assertNull(stored(5));
        assertNotNull(stored("lab@unite", 5));
        assertEquals(id, broadcast(MessageMgrIntents.ACTION_MESSAGE_REMOTELY_DELETED).getLongExtra(MessageMgrIntents.EXTRA_UNIQUE_ID, 0));

        // A silent paging without text is acknowledged but not stored.
        UspPaging silent = paging(6, null);
        silent.setIndication(new UspIndication());
        silent.getIndication().setIntensity(UspIndication.Intensity.SILENT);
        // The silent paging has no subject or body; receive still waits for its report.
        receive(silent);
        assertNull(stored(6));
    }

    @Test
    public void pagingWithAnotherSendersUspIdIsStoredApart() throws Exception {
        startService();
        receive("lab@unite2", null, paging(5, "Result"));
        receive("lab@unite", null, paging(5, "Fire")); // an address the other one begins with

        // Each sender keeps its own row: the sender match is exact, not by prefix.
        assertEquals("Result", stored("lab@unite2", 5).getSubject());
        assertEquals("Fire", stored("lab@unite", 5).getSubject());
    }

    @Test
    public void conversationThreadsAreKeptAndDeletedByCounterpart() throws Exception {
        startService();
        // With a callId, the counterpart is the call id, here "4712".
        receive("4712@unite", "4712", paging(1, "Coffee?"));
        receive("4713@unite", "4713", paging(1, "Lunch?"));
        assertEquals("4712", stored("4712@unite", 1).getCounterpart());

        // Threads are deleted by counterpart; only the 4712 thread's rows go.
        messageMgr.deleteConversationThreads(Collections.singletonList("4712"));
        // Deletion runs in the background, so the test waits for the row to disappear.
        assertTrue(runUntil(() -> stored("4712@unite", 1) == null));
        assertNotNull(stored("4713@unite", 1));
    }

    @Test
    public void conversationFromSenderWithoutCallIdIsThreadedByUserName() throws Exception {
        startService();
        UsdRequestAddress from = new UsdRequestAddress(UniteAddress.parse("eva@unite"));
        from.setUserName("Eva");
        UsdRequest request = new UsdRequest("1", new UsdRequestAddress(UniteAddress.parse(UniteService.OWN_ADDRESS)), from);
        // Delivered by hand since receive() only sets a user name together with a call id.
        assertTrue(UniteService.deliver(app, request.setDeliveryStatusSupport(4), paging(1, "Coffee?")));
        assertTrue(runUntil(() -> stored("eva@unite", 1) != null));
        // Lacking a call id, the user name becomes the counterpart.
        assertEquals("Eva", stored("eva@unite", 1).getCounterpart());
    }

    @Test
    public void messagesMarkedReadTogether() throws Exception {
        startService();
        receive(paging(1, "Fire"));
        receive(paging(2, "Smoke"));
        boolean[] told = {false};
        // Both unique ids are passed in one call; the callback fires once the change is made.
        messageMgr.markMessagesAsRead(new long[]{stored(1).getUniqueId(), stored(2).getUniqueId()},
                new IMessageMgrChangeReadStatusCallback.Stub() {
                    @Override
                    public void onChangeReadStatus() {
                        told[0] = true;
                    }
                });
        assertTrue(runUntil(() -> told[0]));
        assertTrue(stored(1).isRead() && stored(2).isRead());
    }

    @Test
    public void responsesReachUniteService() throws Exception {
        startService();
        UspIm im = im(3, "Fire in room 12", 0);
        UspImOption option = new UspImOption();
        option.setOptionId(1);
        option.setText("On my way");
        option.setDataResponse("ACK");
        im.addOption(option);
        receive(im);
        selectOption(3);
        // Selecting the option both sends a response and marks the IM read.
        assertTrue(runUntil(() -> UniteService.sent.size() == 1 && stored(3).isRead()));
        // The response carries the option's data response, "ACK".
        assertEquals("ACK", ((UspImResponse) UniteService.sent.get(0)).getResponseData());

        UspCallSetup callSetup = new UspCallSetup();
        callSetup.setUspId(4);
        // A response is requested, so a reported status must be sent back.
        callSetup.setCallResponseRequested(true);
        receive("pbx@unite", null, callSetup);
        // Status 1 is reported for the stored call setup; the reply becomes the second sent
        // message.
        messageMgr.reportCallSetupStatus(stored("pbx@unite", 4).getUniqueId(), 1);
        assertTrue(runUntil(() -> UniteService.sent.size() == 2));
        assertEquals("callSetupResponse", UniteService.sent.get(1).getMessageClassName());
    }

    @Test
    public void callOptionDialsAsSipRegistrationAllows() throws Exception {
        // Telephony must be reported as present for the call option to dial.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        startService();
        // The phone call manager reports a SIP registration: the number is dialled without the prefix.
        app.sendBroadcast(new Intent(PhoneCallMgrIntents.ACTION_REGISTRATION_STATE_CHANGED)
                .putExtra(PhoneCallMgrIntents.EXTRA_PHONE_TYPE, 3).putExtra(PhoneCallMgrIntents.EXTRA_REGISTERED, true));
        UspIm im = im(9, "Call the ward", 0);
        UspImOption option = new UspImOption();
        option.setOptionId(1);
        option.setText("Call");
        // Trace: connect digits "0" and "4711" are set; with SIP registered, only "4711" is
        // expected in the call data.
        option.createCallOptions().setConnectDigits(1, "0", "4711");
        im.addOption(option);
        receive(im);
        selectOption(9);

        // The call is started as an activity, so the test waits for one to be recorded.
        assertTrue(runUntil(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("4711", call.getData().getSchemeSpecificPart());
    }

    @Test
    public void pttOptionCallsOverTheDialerAndDigitsOptionSendsDtmfInTheCall() throws Exception {
        // Both permissions are needed for the phone state and DTMF paths below.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, "com.ralvenex.myco.permission.SEND_DTMF");
        HandsetServices.install(app);
        startService();
        UspIm im = im(9, "Ward 3", 0);
        UspImOption talk = new UspImOption();
        talk.setOptionId(1);
        talk.createCallOptions().setConnectDigits(1, null, "4730");
        // Mic mode PTT makes the option call over the dialer rather than through a started
        // activity.
        talk.getCallOptions().setMicMode("PTT");
        im.addOption(talk);
        UspImOption code = new UspImOption();
        code.setOptionId(2);
        // Trace: "12p3" is expected in the call as "12,3", the p pause written as a comma.
        code.createCallOptions().setConnectDigits(3, null, "12p3"); // sent in the call
        im.addOption(code);
        receive(im);

        selectOption(9);
        // The PTT option places a dialer call to conference number 4730.
        assertTrue(runUntil(() -> !DialerStandIn.CALLS.isEmpty()));
        assertEquals("4730", DialerStandIn.CALLS.get(0).getConferenceNumber());
        UspIm stored = (UspIm) stored(9);
        Iterator<UspImOption> options = stored.getOptionIterable().iterator();
        // Skips the PTT option to reach the DTMF one.
        options.next();
        messageMgr.imOptionSelected(stored.getUniqueId(), options.next().getUniqueId());
        assertTrue(runUntil(() -> DialerStandIn.DTMF.contains("12,3")));
    }

    @Test
    public void callOptionOfAnotherImCallsOnceThePreviousCallEnded() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        HandsetServices.install(app);
        startService();
        // Stores IMs 9 and 10, each with one call option to 4700 + uspId, so 4709 and 4710.
        for (int uspId = 9; uspId <= 10; uspId++) {
            UspIm im = im(uspId, "Ward " + uspId, 0);
            UspImOption option = new UspImOption();
            option.setOptionId(1);
            option.createCallOptions().setConnectDigits(1, null, String.valueOf(4700 + uspId));
            im.addOption(option);
            receive(im);
        }
        selectOption(9);
        assertEquals("4709", nextCall());
        // the user hangs up: the other IM's option is no longer dropped as a call still active
        DialerStandIn.hangUp(app);
        selectOption(10);
        assertEquals("4710", nextCall());
    }

    /** The number of the next call the app places, once the handset is in it. */
    private String nextCall() throws InterruptedException {
        // Waits for the call activity, reads its number, then waits until the handset reports
        // being in the call.
        assertTrue(runUntil(() -> shadowOf(app).peekNextStartedActivity() != null));
        String number = shadowOf(app).getNextStartedActivity().getData().getSchemeSpecificPart();
        assertTrue(runUntil(() -> app.getSystemService(TelecomManager.class).isInCall()));
        return number;
    }

    @Test
    public void syncFinishedIsBroadcast() throws Exception {
        startService();
        // syncFinished is a static entry point; the service must turn it into the
        // ACTION_SYNC_FINISHED broadcast.
        AxessMessageMgrService.syncFinished(app);
        assertTrue(runUntil(() -> broadcast(AxessMessageMgrService.ACTION_SYNC_FINISHED) != null));
    }

    /** Signs in to the server stand-in and syncs its alerts into the message store. */
    private void sync(AxessServer server) throws Exception {
        // Signing in resets process statics, and startService then resets them again before
        // starting the service.
        TestHost.signIn(app, server);
        startService();
        AxessManagementListenableWorker.requestSyncAlerts(app, false, 0);
        // Waits until each server alert is stored, looked up by its Axess id as the second
        // QueryOnePaging argument.
        assertTrue(runUntil(() -> server.alerts.keySet().stream().allMatch(id -> stored(new QueryOnePaging(0, id)) != null)));
    }

    @Test
    public void expiredAlertIsDeletedLocallyAndOnServer() throws Exception {
        AxessServer server = new AxessServer(0);
        // Alert 1 gets TTL 1 and alert 2 TTL 3600, so after the time passed below only alert 1 has
        // expired.
        server.alerts.get(1L).getAsJsonObject("UniteUsp").getAsJsonObject("Content").addProperty("TTL", 1);
        server.alerts.get(2L).getAsJsonObject("UniteUsp").getAsJsonObject("Content").addProperty("TTL", 3600);
        sync(server);
        // The next scheduled alarm must be the TTL timer for alert 1.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        assertEquals(MessageMgrIntents.ACTION_TTL_TIMER_ALARM, shadowOf(alarm.operation).getSavedIntent().getAction());
        HandsetSystem.letTimePass(app, 1100, () -> { });

        // Expiry deletes the alert on the server, then locally, while alert 2 stays.
        assertTrue(runUntil(() -> !server.alerts.containsKey(1L)));
        assertNull(stored(new QueryOnePaging(0, 1)));
        assertNotNull(stored(new QueryOnePaging(0, 2)));
        // Stops the server so it does not outlive this test.
        server.stop();
    }

    @Test
    public void dockedIntentFromAnotherAppClearsAlertsWhenConfigured() throws Exception {
        // Clearing on dock is enabled in the "default" preferences before the service starts, so
        // it reads the setting.
        app.getSharedPreferences("default", 0).edit().putBoolean("clear_msgs_enabled", true).commit();
        startService();
        receive(paging(1, "Bed 3"));
        // An explicit intent as another app would send, with start id 2 after startService's 1.
        service.withIntent(new Intent("com.ralvenex.messagemgr.action.DOCKED").setClassName(app, AxessMessageMgrService.class.getName())).startCommand(0, 2);
        assertTrue(runUntil(() -> stored(1) == null));
    }

    @Test
    public void dockedHandsetDeletesAllAlertsLocallyAndOnServer() throws Exception {
        AxessServer server = new AxessServer(0);
        // An Axess id unlike its row id: the server is asked to delete by Axess id.
        JsonObject alert = server.alerts.remove(2L);
        // Id 40 is the Axess id; sync stores it and deletion must use it.
        alert.getAsJsonObject("Header").addProperty("Id", 40);
        server.add(alert);
        sync(server);
        AxessMessageMgrService.deleteAllAlertsDueToDockEvent(app);
        // Every alert must be gone on the server, including the one with Axess id 40.
        assertTrue(runUntil(() -> server.alerts.isEmpty()));
        assertNull(stored(new QueryOnePaging(0, 40)));
        server.stop();
    }

    @Test
    public void storedMessagesStayOverAnUpdateOfTheApp() throws Exception {
        UspMessageDbHelper before = new UspMessageDbHelper(app);
        // A row is written through the helper at the current schema version.
        before.add(paging(1, "Fire"));
        SQLiteDatabase db = before.getWritableDatabase();
        db.setVersion(db.getVersion() - 1); // as the app's version before the update left it
        before.close();

        // A new helper opens a database one version behind, so the upgrade runs; the row's subject
        // must survive it.
        try (Cursor cursor = new UspMessageDbHelper(app).getReadableDatabase().query("usp_messages", new String[]{"subject"}, null, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("Fire", cursor.getString(0));
        }
    }
}
