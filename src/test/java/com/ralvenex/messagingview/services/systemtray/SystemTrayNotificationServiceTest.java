package com.ralvenex.messagingview.services.systemtray;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.ralvenex.medicviewlib.MedicViewIntents;
import com.ralvenex.messagingview.NotificationIds;
import com.ralvenex.messagingviewlib.R;
import com.ralvenex.services.MedicOverlayService;
import com.ralvenex.unite.library.mm.contentprovider.UspMessageDbHelper;
import com.ralvenex.unitecommon.elements.usp.UspConfirmation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SystemTrayNotificationServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The service the app last started with this action, or null. */
    private Intent started(String action) {
        Intent found = null;
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            if (action.equals(intent.getAction())) found = intent;
        }
        return found;
    }

    /** Lets the app's threads work until the condition holds (at most 5 s). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void notifiedAlertIsPostedWithExpandedViewAndResponseButtons() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        UspConfirmation alert = new UspConfirmation();
        alert.setSubject("Confirm transport to ward 3");
        long id = new UspMessageDbHelper(app).add(alert);

        MedicViewIntents.notifyMessage(app, id, 1);
        Robolectric.buildService(MedicOverlayService.class, started(MedicViewIntents.ACTION_NOTIFY)).create().startCommand(0, 1);
        waitFor(() -> started(AlertNotificationAction.ACTION) != null);
        Robolectric.buildService(SystemTrayNotificationService.class, started(AlertNotificationAction.ACTION)).create().startCommand(0, 1);

        NotificationManager manager = app.getSystemService(NotificationManager.class);
        waitFor(() -> shadowOf(manager).getNotification(NotificationIds.getFromAlertId(id)) != null);
        Notification notification = shadowOf(manager).getNotification(NotificationIds.getFromAlertId(id));
        View expanded = notification.bigContentView.apply(app, new FrameLayout(app));
        assertEquals(View.VISIBLE, expanded.findViewById(R.id.view_confirmation_holder).getVisibility());
        assertEquals(View.VISIBLE, expanded.findViewById(R.id.button_accept).getVisibility());
    }
}
