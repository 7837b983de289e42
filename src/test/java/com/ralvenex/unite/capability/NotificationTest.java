/*
 * Checks how notification broadcasts reach services. A login-app message relayed over DECT must
 * start the supervision service with an acknowledgement notification. An alert notification
 * without a payload must add no sync request. A capability request or a package event must lead
 * the installed-software service to report whether AirStripOne is installed. started() finds the
 * latest started service of a class. airStripStatus runs that service by hand and reads the status
 * it broadcasts.
 */
package com.ralvenex.unite.capability;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.ralvenex.TestHost;
import com.ralvenex.unite.am.AxessManagementListenableWorker;
import com.ralvenex.unite.capability.apps.InstalledSoftwareService;
import com.ralvenex.unite.sm.SupervisionManagementService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The service the app last started of this class, or null. */
    private Intent started(Class<?> cls) {
        // Every match overwrites found, so the last matching intent wins. Intents with no
        // component are skipped, and if nothing matches the result is null.
        Intent found = null;
        for (Intent intent : TestHost.startedServices(app)) {
            if (intent.getComponent() != null && cls.getName().equals(intent.getComponent().getClassName())) found = intent;
        }
        return found;
    }

    @Test
    public void loginAppPushOfResponseAcknowledgementReachesSupervision() {
        // The test expects the inner D object, here {"Id":7}, as the message extra. The DECT flag
        // must turn into the origin Dect.
        app.sendBroadcast(new Intent("com.ralvenex.unitecommonservicesapp.message")
                .putExtra("com.ralvenex.unitecommonservicesapp.message_details", "{\"T\":15,\"D\":{\"Id\":7}}")
                .putExtra("com.ralvenex.unitecommonservicesapp.is_message_received_through_dect", true));
        shadowOf(Looper.getMainLooper()).idle();

        // If no supervision service was started, ack is null and the next line fails with a
        // NullPointerException.
        Intent ack = started(SupervisionManagementService.class);
        assertEquals(Notification.NOTIFICATION, ack.getAction());
        assertEquals(Notification.Type.ALERT_RESPONSE_ACKNOWLEDGEMENT.getIndex(), ack.getIntExtra(Notification.EXTRA_TYPE, 0));
        assertEquals("{\"Id\":7}", ack.getStringExtra(Notification.EXTRA_MESSAGE));
        assertEquals("Dect", ack.getStringExtra(Notification.EXTRA_ORIGIN));
    }

    @Test
    public void alertNotificationWithoutPayloadRequestsNoSync() {
        // The holder's size is read before the broadcast, so the check compares against whatever
        // count it starts with rather than against zero.
        int requests = AxessManagementListenableWorker.STATIC_DATA_HOLDER_FOR_WORKER.size();
        app.sendBroadcast(new Intent(Notification.NOTIFICATION).setPackage(app.getPackageName())
                .putExtra(Notification.EXTRA_TYPE, Notification.Type.ALERT_NOTIFICATION.getIndex()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(requests, AxessManagementListenableWorker.STATIC_DATA_HOLDER_FOR_WORKER.size());
    }

    /** Status the installed-software service broadcasts for a capability request or a package event. */
    private boolean airStripStatus(Intent event) throws InterruptedException {
        app.sendBroadcast(event);
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric only records started services, so the service is built from the recorded
        // start intent and startCommand is run here by hand.
        Robolectric.buildService(InstalledSoftwareService.class, started(InstalledSoftwareService.class)).create().startCommand(0, 1);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The last sent broadcast is polled until it is a capability status, and then that same
        // broadcast is read. Its name must be AirStripOne.
        assertTrue(TestHost.runUntil(() -> Capability.STATUS.equals(sent.get(sent.size() - 1).getAction())));
        Intent status = sent.get(sent.size() - 1);
        assertEquals("AirStripOne", status.getStringExtra(Capability.STATUS_EXTRA_NAME));
        return status.getBooleanExtra(Capability.STATUS_EXTRA_AVAILABILITY, false);
    }

    @Test
    public void capabilityRequestAndPackageEventsReportInstalledSoftware() throws Exception {
        // Before installation AirStripOne must be reported unavailable. After its package is
        // installed and the package-added event is sent, it must be reported available.
        assertFalse(airStripStatus(new Intent(Capability.REQUEST)));
        PackageInfo airStrip = new PackageInfo();
        airStrip.packageName = "com.airstrip.one";
        shadowOf(app.getPackageManager()).installPackage(airStrip);
        assertTrue(airStripStatus(new Intent(Intent.ACTION_PACKAGE_ADDED).setData(android.net.Uri.parse("package:com.airstrip.one"))));
    }
}
