/*
 * Checks that when the stub server's session record shows availability 406, the availability
 * controller updates it to 200.
 */
package com.ralvenex.unite.sm;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ralvenex.TestHost;
import com.ralvenex.stubs.server.AxessServer;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AvailabilityControllerTest {

    @Test
    public void offlineOnServerIsSetAvailable() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AxessServer server = new AxessServer(0);
        try {
            TestHost.signIn(app, server);
            // The session record is the server's own JsonObject, so editing it here changes what
            // the server holds. The later poll reads the controller's update from this same
            // object.
            JsonObject user = server.sessions.get("S-1001-7f3a");
            user.getAsJsonObject("Availability").addProperty("Availability", "406");

            AvailabilityController.getInstance().actualizeAvailabilityStatusIfNeeded();

            // The update reaches the server after the call returns, so the test polls until the
            // value reads 200.
            assertTrue(TestHost.runUntil(() -> user.getAsJsonObject("Availability").get("Availability").getAsString().equals("200")));
        } finally {
            server.stop();
        }
    }
}
