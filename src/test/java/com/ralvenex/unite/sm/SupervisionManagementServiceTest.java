/*
 * Checks the codes the supervision service answers a state request with: 0 at first, 1 once the
 * Wi-Fi failure flag is set, 2 once the active network is also gone. requestState sends the
 * request, runs the started service by hand and returns the code from the last broadcast. It
 * returns 999 if that broadcast has no code.
 */
package com.ralvenex.unite.sm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import androidx.preference.PreferenceManager;

import com.ralvenex.unite.utilities.SettingsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SupervisionManagementServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Asks as a screen does and returns the code of the STATE_RESP the service sends back. */
    private int requestState() {
        SupervisionManager.stateRequest(app);
        // The request only starts the service, so the service is built from that start intent and
        // its start command is run here.
        Robolectric.buildService(SupervisionManagementService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent response = sent.get(sent.size() - 1);
        assertEquals("com.ralvenex.unite.sm.intent.action.STATE_RESP", response.getAction());
        return response.getIntExtra("code", 999);
    }

    @Test
    public void answersStateRequestWithNetworkAndServerState() {
        // The steps build on each other. The Wi-Fi flag stays set when the network is removed, so
        // the final 2 shows a missing network taking precedence over the Wi-Fi failure.
        assertEquals(0, requestState());
        SettingsHelper.setWifiFailedLastTime(PreferenceManager.getDefaultSharedPreferences(app), true);
        assertEquals(1, requestState());
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals(2, requestState());
    }
}
