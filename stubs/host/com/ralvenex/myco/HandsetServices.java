/*
 * Stand-in for the handset's own system services that the handset SDK (com.ralvenex.myco) talks to,
 * and for the identity (MDA) service app. install(Application) puts them all into the Robolectric
 * host: the handset's system packages with their support API level, and each service's stand-in
 * (LED, DECT messaging, event log, dialer, barcode scanner, profile manager, pull-cord, supervisor,
 * identity service). A service or activity the app starts in one of those packages reaches that
 * package's stand-in on the main looper, as onStartCommand would on the handset. Hardware features
 * (com.ralvenex.hardware.dect, ...) are declared by HandsetSystem or by a test. uninstallPackage
 * removes a package as the package manager does and sends PACKAGE_REMOVED.
 */
package com.ralvenex.myco;

import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.ralvenex.myco.alertindicator.LedServiceStandIn;
import com.ralvenex.myco.barcodescanner.BarcodeScannerStandIn;
import com.ralvenex.myco.dect.messaging.DectServiceStandIn;
import com.ralvenex.myco.eventlog.EventLogProviderStandIn;
import com.ralvenex.myco.profile.ProfileManagerStandIn;
import com.ralvenex.myco.pullcord.PullCordServiceStandIn;
import com.ralvenex.myco.supervision.SupervisorStandIn;
import com.ralvenex.myco.telephony.DialerStandIn;
import com.zenvovo.imda.sdk.MdaIdentityServiceStandIn;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

import static org.robolectric.Shadows.shadowOf;

public final class HandsetServices {

    // The lowest level a system package declares is the handset's AscomSupport API level
    private static final int SUPPORT_API_LEVEL = 12;

    private static final Map<String, Consumer<Intent>> STARTED = new HashMap<>();
    private static Application sApp;
    private static Object sObserved;

    private HandsetServices() { }

    public static void install(Application app) {
        sApp = app;
        STARTED.clear();
        observeStarts();
        LedServiceStandIn.install(app);
        DectServiceStandIn.install(app);
        EventLogProviderStandIn.install();
        DialerStandIn.install(app);
        BarcodeScannerStandIn.install(app);
        ProfileManagerStandIn.install(app);
        PullCordServiceStandIn.install(app);
        SupervisorStandIn.install(app);
        MdaIdentityServiceStandIn.install(app);
    }

    /** Installs a handset system package. */
    public static ApplicationInfo installPackage(Application app, String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putInt("ascom_support_api_level", SUPPORT_API_LEVEL);
        shadowOf(app.getPackageManager()).installPackage(info);
        return info.applicationInfo;
    }

    /**
     * Uninstalls a package as the package manager does: its package info, its components and its content
     * providers are gone, then PACKAGE_REMOVED is sent.
     */
    public static void uninstallPackage(Application app, String packageName) throws PackageManager.NameNotFoundException {
        PackageInfo info = app.getPackageManager().getPackageInfo(packageName, PackageManager.GET_PROVIDERS);
        Map<String, ContentProvider> providers = ReflectionHelpers.getStaticField(ShadowContentResolver.class, "providers");
        for (ProviderInfo provider : info.providers == null ? new ProviderInfo[0] : info.providers) {
            synchronized (providers) {
                for (String authority : provider.authority.split(";")) providers.remove(authority);
            }
        }
        shadowOf(app.getPackageManager()).deletePackage(packageName);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.fromParts("package", packageName, null))
                .putExtra(Intent.EXTRA_UID, info.applicationInfo.uid).putExtra(Intent.EXTRA_REPLACING, false));
    }

    /** The services and activities started in the package go to the handler. */
    public static void onStart(String packageName, Consumer<Intent> handler) {
        STARTED.put(packageName, handler);
    }

    private static void observeStarts() {
        Object instrumentation = Shadow.extract(ShadowInstrumentation.getInstrumentation());
        // Once per host, however often install runs
        if (instrumentation == sObserved) return;
        sObserved = instrumentation;
        observe(instrumentation, "startedServices", (Intent.FilterComparison f) -> f.getIntent());
        observe(instrumentation, "startedActivities", (Intent i) -> i);
    }

    /** Swaps the host's list of started intents for one that also hands each to its package. */
    private static <T> void observe(Object instrumentation, String field, Function<T, Intent> intentOf) {
        List<T> started = ReflectionHelpers.getField(instrumentation, field);
        ReflectionHelpers.setField(instrumentation, field, Collections.synchronizedList(new ArrayList<T>(started) {
            @Override
            public boolean add(T item) {
                Intent intent = intentOf.apply(item);
                new Handler(Looper.getMainLooper()).post(() -> deliver(intent));
                return super.add(item);
            }
        }));
    }

    private static void deliver(Intent intent) {
        String target = intent.getComponent() != null ? intent.getComponent().getPackageName() : intent.getPackage();
        if (target == null) {
            ResolveInfo activity = sApp.getPackageManager().resolveActivity(intent, 0);
            target = activity == null ? null : activity.activityInfo.packageName;
        }
        Consumer<Intent> handler = STARTED.get(target);
        if (handler != null) handler.accept(intent);
    }
}
