package com.ralvenex;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.ralvenex.services.OkHttpClientProvider;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** Host set-up shared by the tests. */
public final class TestHost {
    private TestHost() {
    }

    /**
     * A WorkManager and an HTTP client of this test's application: the app keeps both in statics,
     * which would outlive an earlier test's application. (Robolectric creates manifest providers
     * lazily, so androidx.startup doesn't set WorkManager up either.)
     */
    public static void freshProcess(Context context) throws ReflectiveOperationException {
        WorkManagerImpl.setDelegate(null);
        WorkManager.initialize(context, new Configuration.Builder().build());
        Field client = OkHttpClientProvider.class.getDeclaredField("sOkHttpClient");
        client.setAccessible(true);
        client.set(null, null);
    }

    /** Runs the main looper, while work and network calls go on in the background, until done holds. */
    public static boolean runUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return done.getAsBoolean();
    }
}
