package com.ralvenex.messagemgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.ralvenex.unite.library.mm.contentprovider.UspPagingAccessor;
import com.ralvenex.unite.library.mm.query.QueryOnePaging;
import com.ralvenex.unite.nm.NotificationMgrService;
import com.ralvenex.unite.utilities.SettingsHelper;
import com.ralvenex.unitecommon.elements.UniteAddress;
import com.ralvenex.unitecommon.elements.usd.UsdRequest;
import com.ralvenex.unitecommon.elements.usd.UsdRequestAddress;
import com.ralvenex.unitecommon.elements.usp.UspPaging;
import com.ralvenex.unitecommon.service.UniteServiceIntents;
import com.ralvenex.uniteservice.UniteService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AxessMessageMgrServiceTest {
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
    public void newAlertIsStoredAndIndicated() throws Exception {
        ShadowBuild.setModel("Myco 3");
        List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        SettingsHelper.setDisplayOverlayBarSettings(PreferenceManager.getDefaultSharedPreferences(app), true);
        UniteService.install(app);
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildService(NotificationMgrService.class).create();

        UspPaging alert = new UspPaging();
        alert.setSubject("Fire in room 12");
        UsdRequest request = new UsdRequest("1", new UsdRequestAddress(UniteAddress.parse(UniteService.OWN_ADDRESS)),
                new UsdRequestAddress(UniteAddress.parse("alarms@unite")));
        assertTrue(UniteService.deliver(app, request, alert));
        Robolectric.buildService(AxessMessageMgrService.class, started(UniteServiceIntents.ACTION_HANDLE_USP)).create().startCommand(0, 1);

        waitFor(() -> started("com.ralvenex.medicview.action.NOTIFY") != null
                && started("com.ralvenex.myco.alertindicator.ACTION_SET_LED") != null
                && !players.isEmpty() && players.get(0).getState() == ShadowMediaPlayer.State.STARTED);
        long id = started("com.ralvenex.medicview.action.NOTIFY").getLongExtra("com.ralvenex.medicview.UniqueMessageId", 0);
        UspPagingAccessor accessor = new UspPagingAccessor(app.getContentResolver());
        try (Cursor cursor = accessor.read(new QueryOnePaging(id, 0))) {
            assertTrue(cursor.moveToFirst());
            assertEquals("Fire in room 12", accessor.createFromCursor(cursor).getSubject());
        }
    }

    @Test
    public void conversationMessageReachesUniteService() throws Exception {
        UniteService.install(app);
        AxessMessageMgrService service = Robolectric.buildService(AxessMessageMgrService.class).create().get();
        IMessageMgr messageMgr = IMessageMgr.Stub.asInterface(service.onBind(new Intent(IMessageMgr.class.getName())));
        UspPaging message = new UspPaging();
        message.setBody("On my way");
        messageMgr.sendPaging("4712@unite", message, null);
        waitFor(() -> !UniteService.sent.isEmpty());
        assertEquals("On my way", ((UspPaging) UniteService.sent.get(0)).getBody());
    }
}
