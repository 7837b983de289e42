/*
 * Checks that messages relayed by the login app make this app fetch data from the stub server into
 * its local alert store. Before each test a fresh stub server starts and the app signs in to it;
 * after each test the server is stopped. push wraps a JSON payload in the login app's message
 * broadcast. newAlert adds to the server an alert the app has not stored yet.
 */
package com.ralvenex.unite.axess.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.ralvenex.TestHost;
import com.ralvenex.stubs.server.AxessServer;
import com.ralvenex.unite.axess.alertsstore.AlertDbHelper;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationsBroadcastReceiverTest {
    private static final String LOGIN_APP = "com.ralvenex.unitecommonservicesapp.";
    private final Application app = RuntimeEnvironment.getApplication();
    private final AlertDbHelper alertStore = new AlertDbHelper(app);
    private AxessServer server;

    @Before
    public void signIn() throws Exception {
        server = new AxessServer(0);
        TestHost.signIn(app, server);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The login app relays what the server pushed over its socket. */
    private void push(String details) {
        app.sendBroadcast(new Intent(LOGIN_APP + "message").putExtra(LOGIN_APP + "message_details", details));
    }

    /** Id of a new alert the server takes in from the hospital system. */
    private long newAlert() {
        // Alert 2 is deep-copied so the original stays untouched. The copy's header Id is removed,
        // and the Id used afterwards is read from the object add returns.
        JsonObject alert = server.alerts.get(2L).deepCopy();
        alert.getAsJsonObject("Header").remove("Id");
        return server.add(alert).get("Id").getAsLong();
    }

    @Test
    public void pushedAlertAndSyncRequestFetchAlertsFromServer() throws Exception {
        long pushed = newAlert();
        // The pushed payload names the new alert's id, and the store is polled until it holds that
        // alert.
        push("{\"T\":2,\"D\":{\"Id\":" + pushed + "}}");
        assertTrue(TestHost.runUntil(() -> alertStore.getAlertUspById(pushed) != null));

        // This second alert is never pushed, so only the sync_alerts broadcast can bring it into
        // the store.
        long next = newAlert();
        app.sendBroadcast(new Intent(LOGIN_APP + "sync_alerts"));
        assertTrue(TestHost.runUntil(() -> alertStore.getAlertUspById(next) != null));
    }

    @Test
    public void availabilityPushWithNewerSystemErrorsFetchesThem() throws Exception {
        // The assertions below expect exactly one system error fetched from the server after this
        // push, with fault type 401.
        push("{\"T\":11,\"D\":{\"A\":\"200\",\"SET\":1}}");

        assertTrue(TestHost.runUntil(() -> alertStore.queryAllSystemErrorsFromDb().size() == 1));
        assertEquals(401, alertStore.queryAllSystemErrorsFromDb().get(0).getFaultType());
    }
}
