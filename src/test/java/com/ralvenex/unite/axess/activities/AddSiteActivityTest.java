/*
 * Tests the two ways into AddSiteActivity. A deep link carrying the server URL must store the
 * discovered site and move on to LoginActivity. With the manual form, the error text must follow
 * both URL validation and the code in each SET_SYSTEM_RESP broadcast.
 */
package com.ralvenex.unite.axess.activities;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.ralvenex.TestHost;
import com.ralvenex.stubs.server.AxessServer;
import com.ralvenex.unite.axess.R;
import com.ralvenex.unite.utilities.SettingsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AddSiteActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void deepLinkSiteIsDiscoveredThenLogin() throws Exception {
        AxessServer server = new AxessServer(0);
        try {
            // A fresh process, so no site or credentials stored by an earlier test affect the
            // route.
            TestHost.freshProcess(app);
            // The link carries the server URL in d, plus t=1.
            Robolectric.buildActivity(AddSiteActivity.class,
                    new Intent(Intent.ACTION_VIEW, Uri.parse("ascom-axess://site?t=1&d=" + server.url()))).setup();

            // After discovery the next screen started must be LoginActivity.
            assertEquals(LoginActivity.class.getName(), TestHost.nextStartedActivity(app).getComponent().getClassName());
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
            assertEquals(server.url(), SettingsHelper.getSiteUrl(prefs));
            // The site name is not in the link, so it can only come from the server's answer to
            // the discovery.
            assertEquals("General Hospital", SettingsHelper.getSiteName(prefs));
        } finally {
            server.stop();
        }
    }

    @Test
    public void badUrlAndDiscoveryErrorsAreShown() {
        AddSiteActivity activity = Robolectric.buildActivity(AddSiteActivity.class).setup().get();
        TextView error = activity.findViewById(R.id.fragment_add_site_alert_text);
        ((EditText) activity.findViewById(R.id.fragment_add_site_url)).setText("no url");
        // Pressing the button validates "no url", which fails before any discovery is tried.
        activity.findViewById(R.id.fragment_add_site_process_button).performClick();
        assertEquals(activity.getString(R.string.add_site_not_a_valid_url), error.getText().toString());

        app.sendBroadcast(new Intent("com.ralvenex.unite.dm.intent.action.SET_SYSTEM_RESP").putExtra("code", 406));
        // Idling the main looper lets the broadcast reach the activity before the text is read.
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.add_site_not_acceptable), error.getText().toString());
        // Each later code replaces the earlier message in the same TextView.
        app.sendBroadcast(new Intent("com.ralvenex.unite.dm.intent.action.SET_SYSTEM_RESP").putExtra("code", 503));
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.add_site_service_unavailable), error.getText().toString());
    }
}
