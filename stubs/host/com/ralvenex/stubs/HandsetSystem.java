/*
 * Stand-in for the Android system of the Myco 4 handset as the app sees it, for the handset driver
 * and the tests alike: its model and hardware features, the platform's permissions (as its manifest
 * defines them), mounted external storage, its Wi-Fi network
 * (connected and validated, or lost, with the callbacks and broadcasts Android sends; its route reaching
 * the server, or not: then new connections over it, the default socket factory's and the Wi-Fi
 * network's, are refused and the app's HTTP client loses its idle ones), mobile data beside it (a
 * validated cellular network whose sockets connect on their own route), the connectivity service's
 * answer to a network request (onAvailable for each network that already satisfies it, on its
 * connectivity thread unless a handler is given), the download manager carrying out the downloads
 * enqueued with it, the sound files played as long as they last (each one noted as it starts playing,
 * however short), time passing (the clocks move, the main looper runs and each alarm that falls due
 * fires), and the power key and keyguard (a swipe lock, no secure lock): the screen off locks the
 * keyguard and stops the apps' vibrations, the screen on leaves it locked, unlocking dismisses it; each
 * with the broadcast Android sends.
 */
package com.ralvenex.stubs;

import android.app.AlarmManager;
import android.app.Application;
import android.app.DownloadManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PermissionInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.Pair;

import com.ralvenex.services.OkHttpClientProvider;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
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
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javax.net.SocketFactory;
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
    private static final int[] CELLULAR_CAPABILITIES = {
            NetworkCapabilities.NET_CAPABILITY_INTERNET, NetworkCapabilities.NET_CAPABILITY_VALIDATED,
            NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED, NetworkCapabilities.NET_CAPABILITY_TRUSTED,
            NetworkCapabilities.NET_CAPABILITY_NOT_VPN, NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING,
            NetworkCapabilities.NET_CAPABILITY_NOT_CONGESTED, NetworkCapabilities.NET_CAPABILITY_NOT_SUSPENDED,
            NetworkCapabilities.NET_CAPABILITY_FOREGROUND, NetworkCapabilities.NET_CAPABILITY_NOT_VCN_MANAGED,
            NetworkCapabilities.NET_CAPABILITY_NOT_BANDWIDTH_CONSTRAINED};

    private static final Map<Long, String> RAW = new HashMap<>();
    /** The name of each sound started, oldest first. */
    public static final List<String> SOUNDS = Collections.synchronizedList(new ArrayList<>());
    private static final Map<ShadowMediaPlayer, Long> STARTS = Collections.synchronizedMap(new WeakHashMap<>());
    /** Wi-Fi and mobile data connected; Wi-Fi's route reaching the server. */
    private static boolean wifi, cellular, wifiReachable = true;
    /** The cellular network (Robolectric's mobile network id), with its own sockets. */
    private static Network mobile;

    private HandsetSystem() { }

    /** The handset as it is when the app starts: a Myco 4, storage mounted, Wi-Fi connected. */
    public static void install(Application app) {
        ShadowBuild.setModel("Myco 4");
        for (String feature : FEATURES) shadowOf(app.getPackageManager()).setSystemFeature(feature, true);
        definePlatformPermissions(app);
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

    /** The package manager knows the platform's permissions as the platform's manifest defines them. */
    private static void definePlatformPermissions(Application app) {
        String android = "http://schemas.android.com/apk/res/android";
        try (XmlResourceParser manifest = Resources.getSystem().getAssets().openXmlResourceParser("AndroidManifest.xml")) {
            for (int event; (event = manifest.next()) != XmlPullParser.END_DOCUMENT; ) {
                if (event != XmlPullParser.START_TAG || !manifest.getName().equals("permission")) continue;
                PermissionInfo permission = new PermissionInfo();
                permission.name = manifest.getAttributeValue(android, "name");
                permission.packageName = "android";
                permission.protectionLevel = manifest.getAttributeIntValue(android, "protectionLevel", PermissionInfo.PROTECTION_NORMAL);
                shadowOf(app.getPackageManager()).addPermissionInfo(permission);
            }
        } catch (IOException | XmlPullParserException e) {
            throw new IllegalStateException(e);
        }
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

    /** The Wi-Fi network is connected (validated, the default network) or lost; network callbacks follow. */
    public static void wifi(Context context, boolean connected) {
        wifi = connected;
        networks(context);
    }

    /** Mobile data is on (a validated cellular network beside Wi-Fi, the default network while Wi-Fi is lost) or off. */
    public static void cellular(Context context, boolean connected) {
        cellular = connected;
        networks(context);
    }

    /**
     * Wi-Fi stays connected while its route reaches the server, or no longer does: new connections over it
     * are refused, and the app's HTTP client loses the idle connections it keeps over it.
     */
    public static void wifiReachable(Context context, boolean reachable) {
        if (!(ProxySelector.getDefault() instanceof WifiRoute)) ProxySelector.setDefault(new WifiRoute(ProxySelector.getDefault()));
        wifiReachable = reachable;
        if (!reachable && wifi) OkHttpClientProvider.getOkHttpClient(context).connectionPool().evictAll();
    }

    /** The networks as they are now, in the connectivity service; network callbacks follow. */
    private static void networks(Context context) {
        ShadowConnectivityManager connectivity = shadowOf(context.getSystemService(ConnectivityManager.class));
        if (mobile == null) {
            mobile = ShadowNetwork.newInstance(ConnectivityManager.TYPE_MOBILE);
            shadowOf(mobile).setSocketFactory(new CellularSockets(mobile));
        }
        NetworkInfo wifiInfo = info(ConnectivityManager.TYPE_WIFI, wifi), mobileInfo = info(ConnectivityManager.TYPE_MOBILE, cellular);
        connectivity.setActiveNetworkInfo(null);
        connectivity.clearAllNetworks();
        // the default network: Wi-Fi while connected, else mobile data
        if (wifi || cellular) connectivity.setActiveNetworkInfo(wifi ? wifiInfo : mobileInfo);
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiInfo);
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobileInfo);
        if (cellular) connectivity.addNetwork(mobile, mobileInfo);
        connectivity.setNetworkCapabilities(ShadowNetwork.newInstance(ConnectivityManager.TYPE_WIFI),
                capabilities(wifi, NetworkCapabilities.TRANSPORT_WIFI, WIFI_CAPABILITIES));
        connectivity.setNetworkCapabilities(mobile, capabilities(cellular, NetworkCapabilities.TRANSPORT_CELLULAR, CELLULAR_CAPABILITIES));
    }

    private static NetworkInfo info(int type, boolean connected) {
        return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected);
    }

    /** A connected network's capabilities: its transport and the others; none while it is lost. */
    private static NetworkCapabilities capabilities(boolean connected, int transport, int[] others) {
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).clearCapabilities();
        if (connected) {
            shadowOf(capabilities).addTransportType(transport);
            for (int capability : others) shadowOf(capabilities).addCapability(capability);
        }
        return capabilities;
    }

    /** Wi-Fi is lost or back, as the user sees it: the state, the callbacks and the broadcasts. */
    @SuppressWarnings("deprecation")
    public static void wifiChanged(Context context, boolean connected) {
        wifi(context, connected);
        NetworkInfo info = context.getSystemService(ConnectivityManager.class).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, ConnectivityManager.TYPE_WIFI)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !connected && !cellular));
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

    /**
     * Android's connectivity service answering a network request or callback: each network that already
     * satisfies it is made available to it at once, besides the changes Robolectric's shadow reports; both
     * on Android's connectivity thread where no handler is given.
     */
    @Implements(ConnectivityManager.class)
    public static class Connectivity extends ShadowConnectivityManager {
        private static HandlerThread thread;

        @Implementation
        @Override
        protected void registerNetworkCallback(NetworkRequest request, ConnectivityManager.NetworkCallback callback, Handler handler) {
            Handler on = handler != null ? handler : connectivityThread();
            super.registerNetworkCallback(request, callback, on);
            Map<ConnectivityManager.NetworkCallback, Object> callbacks = ReflectionHelpers.getStaticField(ShadowConnectivityManager.class, "networkCallbacks");
            Object registration = callbacks.get(callback);
            Set<Network> available = ReflectionHelpers.getField(registration, "availableNetworks");
            for (Network network : getAllNetworks()) {
                NetworkCapabilities capabilities = getNetworkCapabilities(network);
                if (capabilities == null || !request.canBeSatisfiedBy(capabilities)) continue;
                on.post(() -> {
                    if (callbacks.get(callback) == registration && available.add(network)) callback.onAvailable(network);
                });
            }
        }

        private static synchronized Handler connectivityThread() {
            if (thread == null || !thread.isAlive()) {
                thread = new HandlerThread("ConnectivityThread");
                thread.start();
            }
            return new Handler(thread.getLooper());
        }
    }

    /**
     * Wi-Fi's route, Java's default one: a plain socket (the default socket factory's, the Wi-Fi network's)
     * asks the proxy selector its way to a host; while Wi-Fi is the default network and unreachable, that
     * way leads to a port nothing listens on, so the connection is refused. The cellular network's sockets
     * connect directly.
     */
    private static final class WifiRoute extends ProxySelector {
        private static final List<Proxy> REFUSED = Collections.singletonList(
                new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(InetAddress.getLoopbackAddress(), 0)));
        private final ProxySelector next;

        WifiRoute(ProxySelector next) {
            this.next = next;
        }

        @Override
        public List<Proxy> select(URI uri) {
            return "socket".equals(uri.getScheme()) && wifi && !wifiReachable ? REFUSED : next.select(uri);
        }

        @Override
        public void connectFailed(URI uri, SocketAddress address, IOException e) {
            next.connectFailed(uri, address, e);
        }
    }

    /** The cellular network's sockets: bound to it, they connect on its route, not Wi-Fi's. */
    private static final class CellularSockets extends SocketFactory {
        private final Network network;

        CellularSockets(Network network) {
            this.network = network;
        }

        @Override
        public Socket createSocket() throws IOException {
            Socket socket = new Socket(Proxy.NO_PROXY);
            network.bindSocket(socket);
            return socket;
        }

        @Override
        public Socket createSocket(String host, int port) throws IOException {
            return createSocket(InetAddress.getByName(host), port, null, 0);
        }

        @Override
        public Socket createSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException {
            return createSocket(InetAddress.getByName(host), port, localAddress, localPort);
        }

        @Override
        public Socket createSocket(InetAddress host, int port) throws IOException {
            return createSocket(host, port, null, 0);
        }

        @Override
        public Socket createSocket(InetAddress host, int port, InetAddress localAddress, int localPort) throws IOException {
            Socket socket = createSocket();
            socket.bind(new InetSocketAddress(localAddress, localPort));
            socket.connect(new InetSocketAddress(host, port));
            return socket;
        }
    }
}
