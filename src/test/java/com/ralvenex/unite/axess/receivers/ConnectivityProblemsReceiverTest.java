/*
 * Checks that each connectivity state broadcast by the login app makes this app start a service
 * with the PROBLEM action and a matching problem type code. States and codes are parallel arrays,
 * so index k of one pairs with index k of the other.
 */
package com.ralvenex.unite.axess.receivers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityProblemsReceiverTest {

    @Test
    public void loginAppConnectivityBecomesOverlayProblemType() {
        Application app = RuntimeEnvironment.getApplication();
        String[] states = {"no_connectivity", "no_socket_connectivity", "only_dect_connectivity", "socket_connectivity_active"};
        // Expected codes line up with the states above: for example only_dect_connectivity must
        // give 256, and socket_connectivity_active must give 0.
        int[] problems = {1, 2, 256, 0};
        for (int k = 0; k < states.length; k++) {
            app.sendBroadcast(new Intent("com.ralvenex.unitecommonservicesapp." + states[k]));
            // Idling the main looper runs the receiver before the started service is read. The -1
            // default makes a missing ProblemType extra fail the code check.
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedService();
            assertEquals("com.ralvenex.medicview.action.PROBLEM", started.getAction());
            assertEquals(problems[k], started.getIntExtra("com.ralvenex.medicview.ProblemType", -1));
        }
    }
}
