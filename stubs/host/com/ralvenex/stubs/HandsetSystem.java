/*
 * Stand-in for the Android system of the Myco 4 handset as the app sees it, for the handset driver
 * and the tests alike: its model and hardware features, mounted external storage, its Wi-Fi network
 * (connected and validated, or lost, with the callbacks and broadcasts Android sends), the download
 * manager carrying out the downloads enqueued with it, the sound files played as long as they last
 * (each one noted as it starts playing, however short), time passing (the clocks move, the main
 * looper runs and each alarm that falls due fires), and the power key and keyguard (a swipe lock, no
 * secure lock): the screen off locks the keyguard and stops the apps' vibrations, the screen on leaves
 * it locked, unlocking dismisses it; each with the broadcast Android sends.
 */
package com.ralvenex.stubs;

import android.app.AlarmManager;
import android.app.Application;
import android.app.DownloadManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.Pair;

import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

import static org.robolectric.Shadows.shadowOf;

public final class HandsetSystem {

    private static final String[] FEATURES = {
            "com.ralvenex.hardware.dect", "com.ralvenex.hardware.BARCODE_SCANNER", "com.ralvenex.hardware.PULLCORD"};
    private static final int[] WIFI_CAPABILITIES = {
            NetworkCapabilities.NET_CAPABILITY_INTERNET, NetworkCapabilities.NET_CAPABILITY_VALIDATED,
            NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED, NetworkCapabilities.NET_CAPABILITY_TRUSTED,
            NetworkCapabilities.NET_CAPABILITY_NOT_VPN, NetworkCapabilities.NET_CAPABILITY_NOT_METERED,
            NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING, NetworkCapabilities.NET_CAPABILITY_NOT_CONGESTED,
            NetworkCapabilities.NET_CAPABILITY_NOT_SUSPENDED, NetworkCapabilities.NET_CAPABILITY_FOREGROUND};

    private static final Map<Long, String> RAW = new HashMap<>();
    /** The name of each sound started, oldest first. */
    public static final List<String> SOUNDS = Collections.synchronizedList(new ArrayList<>());
    private static final Map<ShadowMediaPlayer, Long> STARTS = Collections.synchronizedMap(new WeakHashMap<>());

    private HandsetSystem() { }

    /** The handset as it is when the app starts: a Myco 4, storage mounted, Wi-Fi connected. */
    public static void install(Application app) {
        ShadowBuild.setModel("Myco 4");
        for (String feature : FEATURES) shadowOf(app.getPackageManager()).setSystemFeature(feature, true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        wifi(app, true);
        // the app's own sounds are played from its resources by file descriptor
        Resources resources = app.getResources();
        DataSource.setFileDescriptorTransform((fd, offset) -> rawAt(resources, offset) != null
                ? "android.resource://" + app.getPackageName() + "/raw/" + rawAt(resources, offset) : fd + "@" + offset);
        SOUNDS.clear();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            try (InputStream in = open(app, ReflectionHelpers.getField(source, "dataSource"));
                 AudioInputStream audio = AudioSystem.getAudioInputStream(new BufferedInputStream(in))) {
                ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo((int) (audio.getFrameLength() * 1000 / audio.getFormat().getFrameRate()), 0);
                info.scheduleEventAtOffset(1, (player, shadow) -> {
                    // once a start, though the event may be run again at the same point
                    long start = ReflectionHelpers.getField(shadow, "startTime");
                    if (!Long.valueOf(start).equals(STARTS.put(shadow, start))) SOUNDS.add(soundName(shadow.getDataSource()));
                });
                return info;
            } catch (IOException | UnsupportedAudioFileException | RuntimeException e) {
                return null;
            }
        });
    }

    /** The name of the sound a player plays (its file's or resource's name). */
    public static String soundName(DataSource source) {
        return Uri.parse(ReflectionHelpers.getField(source, "dataSource")).getLastPathSegment();
    }

    private static InputStream open(Context context, String source) throws IOException {
        Uri uri = Uri.parse(source);
        if ("android.resource".equals(uri.getScheme())) {
            return context.getResources().openRawResource(context.getResources().getIdentifier(uri.getLastPathSegment(), "raw", context.getPackageName()));
        }
        return new FileInputStream("file".equals(uri.getScheme()) ? uri.getPath() : source);
    }

    /** The app's raw resource that starts at this offset of its resources, or null. */
    private static String rawAt(Resources resources, long offset) {
        for (int type = 0x7f010000; RAW.isEmpty() && type < 0x7f800000; type += 0x10000) {
            try {
                if (!"raw".equals(resources.getResourceTypeName(type))) continue;
                for (int id = type; ; id++) RAW.put(resources.openRawResourceFd(id).getStartOffset(), resources.getResourceEntryName(id));
            } catch (Resources.NotFoundException e) {
                // no such type, or past its last entry
            }
        }
        return RAW.get(offset);
    }

    /** The Wi-Fi network is connected (the only network, validated) or lost; network callbacks follow on the main looper. */
    public static void wifi(Context context, boolean connected) {
        ShadowConnectivityManager connectivity = shadowOf(context.getSystemService(ConnectivityManager.class));
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, connected);
        connectivity.setActiveNetworkInfo(null);
        connectivity.clearAllNetworks();
        if (connected) connectivity.setActiveNetworkInfo(info);
        else connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).clearCapabilities();
        if (connected) {
            shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            for (int capability : WIFI_CAPABILITIES) shadowOf(capabilities).addCapability(capability);
        }
        connectivity.setNetworkCapabilities(ShadowNetwork.newInstance(ConnectivityManager.TYPE_WIFI), capabilities);
    }

    /** Wi-Fi is lost or back, as the user sees it: the state, the callbacks and the broadcasts. */
    @SuppressWarnings("deprecation")
    public static void wifiChanged(Context context, boolean connected) {
        wifi(context, connected);
        NetworkInfo info = context.getSystemService(ConnectivityManager.class).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, ConnectivityManager.TYPE_WIFI)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !connected));
        context.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
    }

    /**
     * Carries out the downloads enqueued with the download manager, while a network is connected:
     * fetches each URL with its headers into its destination, marks it successful (or failed) and
     * tells the app with ACTION_DOWNLOAD_COMPLETE. Returns how many it carried out.
     */
    public static int carryOutDownloads(Context context) {
        if (context.getSystemService(ConnectivityManager.class).getActiveNetworkInfo() == null) return 0;
        Map<Long, DownloadManager.Request> requests = ReflectionHelpers.getStaticField(ShadowDownloadManager.class, "requestMap");
        int done = 0;
        for (Map.Entry<Long, DownloadManager.Request> entry : new ArrayList<>(requests.entrySet())) {
            ShadowDownloadManager.ShadowRequest request = shadowOf(entry.getValue());
            if (request.getStatus() == DownloadManager.STATUS_SUCCESSFUL || request.getStatus() == DownloadManager.STATUS_FAILED) continue;
            request.setStatus(fetch(request) ? DownloadManager.STATUS_SUCCESSFUL : DownloadManager.STATUS_FAILED);
            context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).setPackage(context.getPackageName())
                    .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, entry.getKey()));
            done++;
        }
        return done;
    }

    private static boolean fetch(ShadowDownloadManager.ShadowRequest request) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(request.getUri().toString()).openConnection();
            for (Pair<String, String> header : request.getRequestHeaders()) connection.setRequestProperty(header.first, header.second);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return false;
            File destination = new File(request.getDestination().getPath());
            destination.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream()) {
                Files.copy(in, destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            request.setTotalSize(destination.length());
            request.setBytesSoFar(destination.length());
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Lets the time pass as on a handset: the time really passes while the main looper runs with
     * its clock moving along in steps of at most 50 ms; each alarm that falls due fires, and after
     * each step, step runs.
     */
    public static void letTimePass(Context context, long ms, Runnable step) throws InterruptedException {
        long start = System.currentTimeMillis();
        for (long passed = 0; passed < ms; ) {
            Thread.sleep(Math.max(0, Math.min(passed + 50, ms) - (System.currentTimeMillis() - start)));
            long now = Math.min(passed + 50, ms);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - passed));
            passed = now;
            fireDueAlarms(context);
            step.run();
        }
    }

    /** Fires each alarm whose time has come, on its clock (wall clock or time since boot). */
    public static void fireDueAlarms(Context context) {
        ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            boolean wallClock = alarm.type == AlarmManager.RTC || alarm.type == AlarmManager.RTC_WAKEUP;
            long now = wallClock ? System.currentTimeMillis() : SystemClock.elapsedRealtime();
            if (alarm.triggerAtTime <= now && alarms.getScheduledAlarms().contains(alarm)) alarms.fireAlarm(alarm);
        }
    }

    /**
     * The power key turns the screen off: the display is no longer interactive, the keyguard locks,
     * the vibrations apps started stop (Android's vibrator service cancels them) and SCREEN_OFF is sent.
     */
    public static void screenOff(Context context) {
        if (!context.getSystemService(PowerManager.class).isInteractive()) return;
        shadowOf(context.getSystemService(PowerManager.class)).setIsInteractive(false);
        keyguard(context, true);
        context.getSystemService(Vibrator.class).cancel();
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
    }

    /** The power key turns the screen on: interactive again, SCREEN_ON sent, the keyguard still locked. */
    public static void screenOn(Context context) {
        if (context.getSystemService(PowerManager.class).isInteractive()) return;
        shadowOf(context.getSystemService(PowerManager.class)).setIsInteractive(true);
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
    }

    /** The user swipes the keyguard away (the screen on): it is gone and USER_PRESENT is sent. */
    public static void unlock(Context context) {
        if (!context.getSystemService(PowerManager.class).isInteractive()) throw new IllegalStateException("the screen is off");
        if (!context.getSystemService(KeyguardManager.class).isKeyguardLocked()) return;
        keyguard(context, false);
        context.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
    }

    private static void keyguard(Context context, boolean locked) {
        ShadowKeyguardManager keyguard = shadowOf(context.getSystemService(KeyguardManager.class));
        keyguard.setKeyguardLocked(locked);
        keyguard.setinRestrictedInputMode(locked);
    }
}
