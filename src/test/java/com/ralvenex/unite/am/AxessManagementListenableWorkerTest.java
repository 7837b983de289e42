package com.ralvenex.unite.am;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.ralvenex.TestHost;
import com.ralvenex.services.ServiceProvider;
import com.ralvenex.stubs.server.AxessServer;
import com.ralvenex.unite.axess.alertsstore.AlertDbHelper;
import com.ralvenex.unite.um.Credentials;
import com.ralvenex.unite.utilities.SettingsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AxessManagementListenableWorkerTest {

    @Test
    public void alertListFromServerFillsAlertStore() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AxessServer server = new AxessServer(0);
        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            SettingsHelper.setSiteUrl(preferences, server.url());
            SettingsHelper.setCredentials(preferences, new Credentials("anna.berg", "Anna Berg", "S-1001-7f3a", "", 1001, Long.MAX_VALUE, "4711", "Anna"));
            TestHost.freshProcess(context);
            ServiceProvider.init(context);

            AxessManagementListenableWorker.requestSyncAlerts(context, false, 0);

            AlertDbHelper alertStore = new AlertDbHelper(context);
            // Retrofit answers on the main looper, which the test has to run.
            assertTrue(TestHost.runUntil(() -> alertStore.getAlertUspById(1) != null));
        } finally {
            server.stop();
        }
    }
}
