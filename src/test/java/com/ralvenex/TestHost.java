package com.ralvenex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.Intent;
import android.os.Looper;

import androidx.preference.PreferenceManager;
import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.ralvenex.services.OkHttpClientProvider;
import com.ralvenex.services.ServiceProvider;
import com.ralvenex.stubs.server.AxessServer;
import com.ralvenex.unite.sm.AvailabilityController;
import com.ralvenex.unite.um.Credentials;
import com.ralvenex.unite.utilities.SettingsHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Host set-up shared by the tests. */
public final class TestHost {
    private TestHost() {
    }

    /**
     * A WorkManager, an HTTP client and an availability state of this test's application: the app
     * keeps them in statics, which would outlive an earlier test's application. (Robolectric creates
     * manifest providers lazily, so androidx.startup doesn't set WorkManager up either.)
     */
    public static void freshProcess(Context context) throws ReflectiveOperationException {
        WorkManagerImpl.setDelegate(null);
        clear(WorkManagerImpl.class, "sDefaultInstance"); // else initialize() hands back the earlier one
        WorkManager.initialize(context, new Configuration.Builder().build());
        clear(OkHttpClientProvider.class, "sOkHttpClient");
        clear(AvailabilityController.class, "sInstance");
    }

    private static void clear(Class<?> owner, String name) throws ReflectiveOperationException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** The services the app started so far, read while the app's background threads may start more. */
    public static List<Intent> startedServices(Context context) {
        while (true) {
            try {
                return new ArrayList<>(shadowOf((Application) context.getApplicationContext()).getAllStartedServices());
            } catch (ConcurrentModificationException e) {
                // another thread started a service meanwhile: read again
            }
        }
    }

    /** Runs the main looper, while work and network calls go on in the background, until done holds. */
    public static boolean runUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return done.getAsBoolean();
    }

    /** The next activity the app starts by component (system screens skipped), running the main looper until one is. */
    public static Intent nextStartedActivity(Context context) throws InterruptedException {
        Intent[] next = {null};
        runUntil(() -> {
            for (Intent i; next[0] == null && (i = shadowOf((Application) context.getApplicationContext()).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null) next[0] = i;
            }
            return next[0] != null;
        });
        return next[0];
    }

    /** Signs in to the server stand-in's user as login and site discovery leave the app (a fresh process). */
    public static void signIn(Context context, AxessServer server) throws ReflectiveOperationException {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SettingsHelper.setSiteUrl(preferences, server.url());
        SettingsHelper.setApiVersion(preferences, 4);
        SettingsHelper.setCredentials(preferences, new Credentials("anna.berg", "Anna Berg", "S-1001-7f3a", "", 1001, Long.MAX_VALUE, "4711", "Anna"));
        freshProcess(context);
        ServiceProvider.init(context);
    }
}
