package com.ralvenex.unite.dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.util.Pair;

import com.ralvenex.TestHost;
import com.ralvenex.stubs.server.AxessServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DeviceManagementWorkerTest {
    @Test
    public void listedSoundIsDownloadedFromServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AxessServer server = new AxessServer(0);
        try {
            TestHost.signIn(app, server);
            // WorkManager runs the request once the network is validated
            ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
            NetworkCapabilities validated = ShadowNetworkCapabilities.newInstance();
            shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
            shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), validated);

            DeviceManagementWorker.requestGetResources(app);

            ShadowDownloadManager downloads = shadowOf(app.getSystemService(DownloadManager.class));
            assertTrue(TestHost.runUntil(() -> downloads.getRequestCount() == 1));
            ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
            assertEquals(server.url() + "SystemManagerService.svc/Resource/sound/alarms/beep", request.getUri().toString());
            assertEquals(Pair.create("sessionId", "S-1001-7f3a"), request.getRequestHeaders().get(0));
            assertEquals(new File(app.getExternalFilesDir(null), "alarms/beep.wav").getPath(), request.getDestination().getPath());
        } finally {
            server.stop();
        }
    }
}
