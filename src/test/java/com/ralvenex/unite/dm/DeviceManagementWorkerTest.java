/*
 * Checks that requesting resources makes the worker hand the download manager a request for the
 * sound the stub server lists, with the session id as a header. The test then carries out that
 * download and checks that a file beginning with RIFF is stored under the app's external files
 * folder.
 */
package com.ralvenex.unite.dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.util.Pair;

import com.ralvenex.TestHost;
import com.ralvenex.stubs.HandsetSystem;
import com.ralvenex.stubs.server.AxessServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DeviceManagementWorkerTest {
    @Test
    public void listedSoundIsDownloadedFromServerAndStored() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AxessServer server = new AxessServer(0);
        try {
            TestHost.signIn(app, server);
            // Wi-Fi is switched on before the request so that the work has a network to run on.
            HandsetSystem.wifi(app, true); // WorkManager runs the request on the handset's validated network

            // This only enqueues work; the download request shows up later, so the count is
            // polled.
            DeviceManagementWorker.requestGetResources(app);

            ShadowDownloadManager downloads = shadowOf(app.getSystemService(DownloadManager.class));
            assertTrue(TestHost.runUntil(() -> downloads.getRequestCount() == 1));
            ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
            // The URL is the server URL plus the resource path for sound alarms/beep, and the
            // stored file mirrors that path as alarms/beep.wav.
            assertEquals(server.url() + "SystemManagerService.svc/Resource/sound/alarms/beep", request.getUri().toString());
            // The first header must be sessionId with the signed-in session, S-1001-7f3a.
            assertEquals(Pair.create("sessionId", "S-1001-7f3a"), request.getRequestHeaders().get(0));
            // The shadow download manager does not fetch anything by itself. carryOutDownloads
            // performs the queued request and must report 1.
            assertEquals(1, HandsetSystem.carryOutDownloads(app));
            File stored = new File(app.getExternalFilesDir(null), "alarms/beep.wav");
            assertEquals(stored.getPath(), request.getDestination().getPath());
            // Only the first four bytes are decoded as US-ASCII, and they must read RIFF.
            assertEquals("RIFF", new String(Files.readAllBytes(stored.toPath()), 0, 4, StandardCharsets.US_ASCII));
        } finally {
            server.stop();
        }
    }
}
