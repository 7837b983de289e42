/*
 * Checks that, with the app signed in to the stub server, an alert image URL is downloaded and
 * handed to the callback as a decoded bitmap.
 */
package com.ralvenex.unite.axess.views.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import com.ralvenex.TestHost;
import com.ralvenex.stubs.server.AxessServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AxessImageDownloaderTest {

    @Test
    public void alertImageIsDownloadedThroughServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AxessServer server = new AxessServer(0);
        try {
            TestHost.signIn(app, server);
            // A one-element array holds the result because the callback lambda can only write
            // through an effectively final variable.
            Bitmap[] image = {null};

            new AxessImageDownloader().downloadImage("http://imaging.example/ward-a/room12.png", 0, bitmap -> image[0] = bitmap, null, app);

            // The callback fires after downloadImage returns, so the test polls. Width 2 ties the
            // bitmap to the image the stub server serves.
            assertTrue(TestHost.runUntil(() -> image[0] != null));
            assertEquals(2, image[0].getWidth());
        } finally {
            server.stop();
        }
    }
}
