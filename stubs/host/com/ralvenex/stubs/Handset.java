/*
 * Stand-in for the handset (screen, touch and system) that runs the app under Robolectric: it starts
 * AxessApplication and the launcher activity from the manifest with the stand-ins of stubs/ installed,
 * starts the activities and services the app asks for (one instance of a service, bound or started; an
 * existing activity gets the new intent where its launch mode or the intent's flags say so), and reads
 * one command a line from standard input:
 *   show | tap <id, text or description> | longtap <id, text or description> | type <id> <text> | enter <id>
 *   | back | broadcast <action> [data=<uri>] [key=value ...] | start [<action>] [<component>] [data=<uri>] [key=value ...]
 *   | network off|on | network cellular on|off | network wifi unreachable|reachable
 *   | param <namespace> <key>=<value> ... | wait <seconds> | png <file> | allow | quit
 *   | hangup (the user ends the call) | uninstall <package> | screen off|on | unlock
 *   | drag <id, text, description or image> <dx> <dy>
 * (an extra value of true/false is a boolean, of digits an int, of digits with L a long). A tap is a
 * finger's press and release on the view (or, where no view matches, on a status-bar notification or its
 * button). A system screen that the app opens (a permission request, a settings page) is left with allow
 * (granting it) or back (refusing it). Going home stops the app's activities; the launcher's MAIN intent
 * brings them back. While the screen is off, or the keyguard is locked and the top activity does not
 * show over it (setShowWhenLocked, FLAG_SHOW_WHEN_LOCKED), the activity is stopped and not on the screen;
 * it comes back when it shows again. A drag is a finger's press, moves in steps and lift. A picture that
 * takes touches but has no id, text or description goes by its drawable's name. After each command it
 * runs the main looper until idle and prints what changed on the screen, then the cues the handset gave
 * besides it (notification, vibration, LED, sound, toast). An exception thrown on the app's main thread
 * goes to its uncaught-exception handler (! crash).
 * The Myco 4 system around the app is HandsetSystem's.
 */
package com.ralvenex.stubs;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Process;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;
import android.window.OnBackInvokedCallback;

import com.ralvenex.myco.HandsetServices;
import com.ralvenex.myco.alertindicator.LedServiceStandIn;
import com.ralvenex.myco.telephony.DialerStandIn;
import com.ralvenex.unitecommonservicesapp.CommonServicesApp;
import com.ralvenex.uniteservice.UniteService;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class Handset {
    private static final ComponentName HOME = new ComponentName("com.android.launcher3", "com.android.launcher3.Launcher");
    /** Holds a started service's record, so that it outlives its bindings as a started service does. */
    private static final ServiceConnection STARTED = new ServiceConnection() {
        @Override public void onServiceConnected(ComponentName name, IBinder service) { }
        @Override public void onServiceDisconnected(ComponentName name) { }
    };

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<Activity, ShadowActivity.IntentForResult> callers = new HashMap<>();
    private final Map<Activity, Activity> callerOf = new HashMap<>();
    private final List<Intent> system = new ArrayList<>();
    private Application app;
    private boolean home;
    private int startId;
    // the cues already printed
    private final List<String> cues = new ArrayList<>();
    private final Map<String, Notification> notifications = new HashMap<>();
    private final Map<String, String> notificationLines = new HashMap<>();
    private int sounds;
    private long[] vibration;
    private int leds;
    private int toasts;

    public static void main(String[] args) {
        // libraries tell Android by its VM's name (Retrofit then answers on the main thread)
        System.setProperty("java.vm.name", "Dalvik");
        Result result = JUnitCore.runClasses(Handset.class);
        for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        HandsetSystem.install(app);
        // the system creates an app's content providers when it starts the app's process
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider(load(provider.name, ContentProvider.class)).create(provider);
        }
        HandsetServices.install(app);
        CommonServicesApp.install(app);
        UniteService.install(app);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        app.startActivity(launcher.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        List<String> screen = settle();
        print(screen);
        printCues();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] words = line.trim().split("\\s+", 3);
            if (words[0].isEmpty()) continue;
            System.out.println("> " + line.trim());
            try {
                if (!command(words)) break;
            } catch (Exception e) {
                System.out.println("! " + e);
            }
            List<String> now = settle();
            if (!words[0].equals("show")) {
                List<String> gone = new ArrayList<>(screen), added = new ArrayList<>(now);
                now.forEach(gone::remove);
                screen.forEach(added::remove);
                for (String s : gone) System.out.println("- " + s);
                for (String s : added) System.out.println("+ " + s);
            }
            screen = now;
            printCues();
        }
    }

    private boolean command(String[] w) throws Exception {
        switch (w[0]) {
            case "show": print(dump()); return true;
            case "tap": {
                View target;
                try {
                    target = find(rest(w, 1));
                } catch (IllegalArgumentException noView) {
                    if (tapNotification(rest(w, 1))) return true;
                    throw noView;
                }
                touch(target, 60);
                return true;
            }
            case "longtap": touch(find(rest(w, 1)), ViewConfiguration.getLongPressTimeout() + 100); return true;
            case "type": ((EditText) find(w[1])).setText(w.length > 2 ? w[2] : ""); return true;
            case "enter": {
                TextView field = (TextView) find(w[1]);
                field.onEditorAction(field.getImeOptions() & EditorInfo.IME_MASK_ACTION);
                return true;
            }
            case "back":
                if (!system.isEmpty()) closeSystemScreen(false);
                else if (!home && !stack.isEmpty()) pressBack();
                return true;
            case "allow": closeSystemScreen(true); return true;
            case "broadcast": app.sendBroadcast(intent(rest(w, 1))); return true;
            case "start": start(intent(rest(w, 1))); return true;
            case "network":
                if (w[1].equals("cellular")) HandsetSystem.cellular(app, w[2].equals("on"));
                else if (w[1].equals("wifi")) HandsetSystem.wifiReachable(app, w[2].equals("reachable"));
                else HandsetSystem.wifiChanged(app, w[1].equals("on"));
                return true;
            case "screen":
                // the power key; the system's broadcast goes round the app's threads while a moment passes
                if (w[1].equals("off")) HandsetSystem.screenOff(app);
                else HandsetSystem.screenOn(app);
                passTime(100);
                return true;
            case "unlock": HandsetSystem.unlock(app); passTime(100); return true;
            case "drag": {
                String[] args = rest(w, 1).split("\\s+");
                int n = args.length;
                gesture(find(String.join(" ", Arrays.copyOf(args, n - 2))), 200, Float.parseFloat(args[n - 2]), Float.parseFloat(args[n - 1]));
                return true;
            }
            case "param": param(w[1], intent(w[2]).getExtras()); return true;
            case "hangup":
                DialerStandIn.hangUp(app);
                // the dialer's call screen closes with the call
                if (system.removeIf(i -> Intent.ACTION_CALL.equals(i.getAction())) && system.isEmpty() && !stack.isEmpty() && !home) top(stack).resume();
                return true;
            case "uninstall": HandsetServices.uninstallPackage(app, w[1]); return true;
            case "wait": passTime(Math.round(Double.parseDouble(w[1]) * 1000)); return true;
            case "png": png(w[1]); return true;
            case "quit": return false;
            default: System.out.println("! unknown command"); return true;
        }
    }

    private static String rest(String[] w, int from) {
        StringBuilder sb = new StringBuilder();
        for (int i = from; i < w.length; i++) sb.append(i > from ? " " : "").append(w[i]);
        return sb.toString();
    }

    /** An intent from "[action] [package/class] [data=uri] [key=value ...]". */
    private static Intent intent(String spec) {
        Intent intent = new Intent();
        for (String part : spec.split("\\s+")) {
            String[] kv = part.split("=", 2);
            if (kv.length == 1) {
                if (part.contains("/")) intent.setComponent(ComponentName.unflattenFromString(part));
                else intent.setAction(part);
                continue;
            }
            String v = kv[1];
            if (kv[0].equals("data")) intent.setData(Uri.parse(v));
            else if (v.equals("true") || v.equals("false")) intent.putExtra(kv[0], Boolean.parseBoolean(v));
            else if (v.matches("-?\\d+L")) intent.putExtra(kv[0], Long.parseLong(v.substring(0, v.length() - 1)));
            else if (v.matches("-?\\d{1,9}")) intent.putExtra(kv[0], Integer.parseInt(v));
            else intent.putExtra(kv[0], v);
        }
        return intent;
    }

    /** Another app starts the intent: the activity it resolves to, else the service. */
    private void start(Intent intent) {
        PackageManager pm = app.getPackageManager();
        if (pm.resolveActivity(intent, 0) == null && pm.resolveService(intent, 0) != null) app.startService(intent);
        else app.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** The handset's device management sets some of the app's parameters (a namespace of its preferences). */
    private void param(String namespace, Bundle values) {
        SharedPreferences.Editor editor = app.getSharedPreferences(namespace, Context.MODE_PRIVATE).edit();
        for (String key : values.keySet()) {
            Object v = values.get(key);
            if (v instanceof Boolean) editor.putBoolean(key, (Boolean) v);
            else if (v instanceof Integer) editor.putInt(key, (Integer) v);
            else if (v instanceof Long) editor.putLong(key, (Long) v);
            else editor.putString(key, (String) v);
        }
        editor.apply();
    }

    /**
     * Time passes, as on a handset (see HandsetSystem), while the handset goes on starting what the app
     * asks for; after a crash on the main looper the rest of the time passes.
     */
    private void passTime(long ms) throws InterruptedException {
        for (long end = SystemClock.uptimeMillis() + ms, left = ms; left > 0; left = end - SystemClock.uptimeMillis()) {
            try {
                HandsetSystem.letTimePass(app, left, () -> {
                    try {
                        process();
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                });
                return;
            } catch (RuntimeException | Error e) {
                crash(e);
            }
        }
    }

    /** Runs the main looper until idle, handing each crash on it to the app. */
    private void idle() {
        while (true) {
            try {
                ShadowLooper.idleMainLooper();
                return;
            } catch (Throwable e) {
                crash(e);
            }
        }
    }

    /**
     * An exception thrown on the app's main thread goes, as on Android, to the default uncaught-exception
     * handler (the app's own writes its crash log); the session goes on with the app's storage as it is.
     */
    private static void crash(Throwable e) {
        System.out.println("! crash " + e);
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        if (handler != null) handler.uncaughtException(Thread.currentThread(), e);
    }

    /** Runs the looper and starts what the app asked for until nothing more happens; returns the screen. */
    private List<String> settle() throws Exception {
        process();
        return dump();
    }

    private void process() throws Exception {
        for (int round = 0; round < 50; round++) {
            idle();
            HandsetSystem.fireDueAlarms(app);
            boolean acted = HandsetSystem.carryOutDownloads(app) > 0;
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; acted = true) startService(i);
            // the host hands back the latest start first
            List<Intent> started = new ArrayList<>();
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; acted = true) started.add(0, i);
            for (Intent i : started) startActivity(i);
            for (int k = stack.size() - 1; k >= 0; k--) {
                Activity a = stack.get(k).get();
                if (a.isFinishing() || a.isDestroyed()) {
                    finish(k);
                    acted = true;
                }
            }
            if (followScreen()) acted = true;
            if (!acted) break;
        }
        showProcessState();
        noteCues();
    }

    private void startService(Intent intent) throws Exception {
        ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
        String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                : info != null ? info.serviceInfo.name : null;
        Class<? extends Service> cls = name == null ? null : load(name, Service.class);
        if (cls == null) {
            // other apps' services are the stand-ins' (HandsetServices)
            String target = intent.getComponent() != null ? intent.getComponent().getPackageName() : intent.getPackage();
            if (target == null || target.equals(app.getPackageName())) System.out.println("  (system: service " + intent + ")");
            return;
        }
        service(new ComponentName(app.getPackageName(), name)).onStartCommand(intent, 0, ++startId);
    }

    /** The app's one instance of the service: the one bound or started before, else one created now. */
    private Service service(ComponentName component) throws Exception {
        Object bound = ReflectionHelpers.getField(Shadow.extract(ShadowInstrumentation.getInstrumentation()), "realBoundServices");
        Object record;
        synchronized (bound) {
            Map<ComponentName, Object> records = ReflectionHelpers.getField(bound, "records");
            record = records.get(component);
            if (record == null) {
                record = ReflectionHelpers.callConstructor(Class.forName("org.robolectric.shadows.RealBoundServices$ServiceRecord"),
                        ClassParameter.from(ComponentName.class, component));
                records.put(component, record);
                ReflectionHelpers.callInstanceMethod(record, "create");
            }
            ReflectionHelpers.<Set<ServiceConnection>>getField(record, "connections").add(STARTED);
        }
        // a binding creates its service on the main looper
        if (ReflectionHelpers.getField(record, "service") == null) idle();
        return ReflectionHelpers.getField(record, "service");
    }

    private void startActivity(Intent intent) throws Exception {
        if (intent.hasCategory(Intent.CATEGORY_HOME)) {
            goHome();
            return;
        }
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                : info != null && info.activityInfo != null ? info.activityInfo.name : null;
        Class<? extends Activity> cls = name == null ? null : load(name, Activity.class);
        if (cls == null) {
            if (system.isEmpty() && !home && !stack.isEmpty()) top(stack).pause();
            system.add(intent);
            return;
        }
        boolean wasHome = home;
        home = false;
        if (wasHome && !stack.isEmpty() && Intent.ACTION_MAIN.equals(intent.getAction()) && intent.getComponent() == null) {
            // the launcher brings the app's task back to the front
            top(stack).restart().resume();
            return;
        }
        // the top is on the screen unless home is, or the screen is off or the keyguard over it
        boolean showing = !wasHome && !stack.isEmpty() && !stopped(top());
        Activity caller = null;
        ShadowActivity.IntentForResult forResult = null;
        for (ActivityController<? extends Activity> c : stack) {
            ShadowActivity.IntentForResult r = shadowOf(c.get()).peekNextStartedActivityForResult();
            if (r != null && r.intent.filterEquals(intent)) {
                forResult = shadowOf(c.get()).getNextStartedActivityForResult();
                caller = c.get();
            }
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (boolean shown = showing; !stack.isEmpty(); shown = false) destroyTop(shown);
        } else {
            int k = stack.size() - 1;
            while (k >= 0 && (stack.get(k).get().getClass() != cls || stack.get(k).get().isFinishing())) k--;
            // the manifest's launch mode, else the flags, take an existing instance to its new intent
            int mode = info != null && info.activityInfo != null ? info.activityInfo.launchMode : ActivityInfo.LAUNCH_MULTIPLE;
            if (k >= 0 && ((intent.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)) != 0
                    || mode == ActivityInfo.LAUNCH_SINGLE_TASK || mode == ActivityInfo.LAUNCH_SINGLE_INSTANCE
                    || (mode == ActivityInfo.LAUNCH_SINGLE_TOP && k == stack.size() - 1))) {
                newIntent(k, intent, showing);
                return;
            }
        }
        if (!stack.isEmpty() && showing) top(stack).pause().stop();
        // the activity gets its own copy, with the component resolved
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, new Intent(intent)).setup();
        stack.add(c);
        if (forResult != null) {
            callers.put(c.get(), forResult);
            callerOf.put(c.get(), caller);
        }
    }

    /**
     * The instance at k gets the new intent in front, as its task comes to the front: the activities of
     * its task above it are destroyed, those of other tasks (a singleInstance activity is alone in its
     * task) go behind its task.
     */
    private void newIntent(int k, Intent intent, boolean showing) {
        ActivityController<? extends Activity> target = stack.get(k);
        // the shown top is paused around its new intent, one under it comes back
        boolean resumed = showing && k == stack.size() - 1;
        if (showing && !resumed) top(stack).pause().stop();
        int bottom = k;
        while (bottom > 0 && sameTask(stack.get(bottom - 1).get(), target.get())) bottom--;
        while (top(stack) != target) {
            ActivityController<? extends Activity> above = stack.remove(stack.size() - 1);
            if (sameTask(above.get(), target.get())) above.destroy();
            else stack.add(bottom, above);
        }
        if (resumed) target.pause();
        target.newIntent(intent);
        if (!target.get().isFinishing()) (resumed ? target : target.restart()).resume();
    }

    /** Whether the activities are in one task: the app's, or a singleInstance activity's own. */
    private boolean sameTask(Activity a, Activity b) {
        return a == b || launchMode(a) != ActivityInfo.LAUNCH_SINGLE_INSTANCE && launchMode(b) != ActivityInfo.LAUNCH_SINGLE_INSTANCE;
    }

    private int launchMode(Activity a) {
        try {
            return app.getPackageManager().getActivityInfo(a.getComponentName(), 0).launchMode;
        } catch (PackageManager.NameNotFoundException e) {
            return ActivityInfo.LAUNCH_MULTIPLE;
        }
    }

    /** Removes the top activity and destroys it, pausing and stopping it first if it is shown. */
    private void destroyTop(boolean shown) {
        ActivityController<? extends Activity> c = stack.remove(stack.size() - 1);
        if (shown) c.pause().stop();
        c.destroy();
    }

    /** The home screen comes to the front: the app's activities are stopped, the app is in the background. */
    private void goHome() {
        if (!home && !stack.isEmpty() && !stopped(top())) {
            if (system.isEmpty()) top(stack).pause();
            top(stack).stop();
        }
        system.clear();
        home = true;
    }

    /** What the app can learn of its place: its process importance and the top task's activity. */
    private void showProcessState() {
        boolean shown = !home && !stack.isEmpty();
        Object bound = ReflectionHelpers.getField(Shadow.extract(ShadowInstrumentation.getInstrumentation()), "realBoundServices");
        boolean services = !ReflectionHelpers.<Map<?, ?>>getField(bound, "records").isEmpty();
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), Process.myPid(), new String[] {app.getPackageName()});
        process.importance = shown && system.isEmpty() ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : shown ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE
                : services ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = shown ? top().getComponentName() : HOME;
        task.baseActivity = shown ? stack.get(0).get().getComponentName() : HOME;
        ActivityManager activities = app.getSystemService(ActivityManager.class);
        shadowOf(activities).setProcesses(Collections.singletonList(process));
        shadowOf(activities).setTasks(Collections.singletonList(task));
    }

    /** The user leaves the system screen on top, allowing what it asks for or not. */
    private void closeSystemScreen(boolean allow) throws Exception {
        Intent intent = system.remove(system.size() - 1);
        String action = String.valueOf(intent.getAction());
        if (action.equals(PackageManager.ACTION_REQUEST_PERMISSIONS)) {
            String[] names = intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            if (allow) shadowOf(app).grantPermissions(names);
            // after a refusal the system tells the app to explain before asking again
            for (String name : names) shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(name, !allow);
            int[] results = new int[names.length];
            Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            // the result reaches the activity through its own dispatch, as the system delivers it
            dispatchResult(top(), "@android:requestPermissions:", shadowOf(top()).getLastRequestedPermission().requestCode,
                    allow ? Activity.RESULT_OK : Activity.RESULT_CANCELED, new Intent()
                            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        } else if (allow && action.equals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)) {
            // the page's switches: the runtime permissions the app requested
            for (String name : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions) {
                if (dangerous(name)) shadowOf(app).grantPermissions(name);
            }
        } else if (allow && action.equals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)) {
            ShadowSettings.setCanDrawOverlays(true);
        } else if (allow && action.equals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS)) {
            for (ResolveInfo listener : app.getPackageManager().queryIntentServices(
                    new Intent(NotificationListenerService.SERVICE_INTERFACE).setPackage(app.getPackageName()), 0)) {
                Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                        new ComponentName(app.getPackageName(), listener.serviceInfo.name).flattenToString());
            }
        } else if (allow && action.equals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM)) {
            ShadowAlarmManager.setCanScheduleExactAlarms(true);
        } else if (allow && action.contains("IGNORE_BATTERY_OPTIMIZATION")) {
            shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        }
        if (system.isEmpty() && !stack.isEmpty() && !home) top(stack).resume();
    }

    /** Whether the permission is a runtime one (one the handset defines as dangerous). */
    private boolean dangerous(String permission) {
        try {
            return app.getPackageManager().getPermissionInfo(permission, 0).getProtection() == PermissionInfo.PROTECTION_DANGEROUS;
        } catch (PackageManager.NameNotFoundException unknown) {
            return false;
        }
    }

    private static void dispatchResult(Activity activity, String who, int requestCode, int resultCode, Intent data) {
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchActivityResult",
                ClassParameter.from(String.class, who), ClassParameter.from(int.class, requestCode),
                ClassParameter.from(int.class, resultCode), ClassParameter.from(Intent.class, data),
                ClassParameter.from(String.class, "ACTIVITY_RESULT"));
    }

    private void finish(int k) {
        ActivityController<? extends Activity> c = stack.remove(k);
        Activity a = c.get();
        if (!a.isDestroyed()) c.pause().stop().destroy();
        Activity caller = callerOf.remove(a);
        if (caller != null && !caller.isDestroyed()) {
            dispatchResult(caller, null, callers.remove(a).requestCode, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        }
        if (k == stack.size() && !stack.isEmpty() && !top().isFinishing() && !home && shows(top())) top(stack).restart().resume();
    }

    /** Back goes to the focused window on top: a dialog or menu of the activity, else the activity. */
    private void pressBack() {
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View root = roots.get(i);
            if (root.getLayoutParams() instanceof WindowManager.LayoutParams
                    && (((WindowManager.LayoutParams) root.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0) continue;
            // the system invokes the window's top back callback (the window's own sends the back key)
            OnBackInvokedCallback callback = root.getViewRootImpl().getOnBackInvokedDispatcher().getTopCallback();
            if (callback != null) {
                callback.onBackInvoked();
            } else {
                root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
            return;
        }
    }

    /** The top activity stops while it is not on the screen (screen off, the keyguard over it) and comes back when it is. */
    private boolean followScreen() {
        if (home || stack.isEmpty() || !system.isEmpty() || top().isFinishing() || shows(top()) != stopped(top())) return false;
        if (stopped(top())) top(stack).restart().resume();
        else top(stack).pause().stop();
        return true;
    }

    private static boolean stopped(Activity a) {
        return ReflectionHelpers.getField(a, "mStopped");
    }

    private boolean shows(Activity a) {
        return shows(a.getWindow().getAttributes(), shadowOf(a).getShowWhenLocked());
    }

    /** Whether a window is on the screen: the screen is on, and the keyguard gone or the window shown over it. */
    private boolean shows(WindowManager.LayoutParams window, boolean whenLocked) {
        return app.getSystemService(PowerManager.class).isInteractive() && (!app.getSystemService(KeyguardManager.class).isKeyguardLocked()
                || whenLocked || (window.flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
    }

    /** A finger presses the middle of the view, holds it for ms and lifts. */
    private void touch(View v, long ms) throws Exception {
        gesture(v, ms, 0, 0);
        // the pressed state shows before the click
        passTime(ViewConfiguration.getPressedStateDuration() + 10);
    }

    /** A finger presses the middle of the view, moves by dx,dy in steps over ms (stays still for 0,0) and lifts there. */
    private void gesture(View v, long ms, float dx, float dy) throws Exception {
        View root = v.getRootView();
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            passTime(ms / 10);
            if (dx != 0 || dy != 0) {
                root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + dx * step / 10, y + dy * step / 10, 0));
            }
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /** A tap on a status-bar notification whose text, or one of whose buttons, matches. */
    private boolean tapNotification(String key) throws Exception {
        for (StatusBarNotification posted : app.getSystemService(NotificationManager.class).getActiveNotifications()) {
            Notification n = posted.getNotification();
            PendingIntent[] sent = {null};
            for (Notification.Action action : n.actions == null ? new Notification.Action[0] : n.actions) {
                if (key.contentEquals(action.title)) sent[0] = action.actionIntent;
            }
            for (RemoteViews views : new RemoteViews[] {n.bigContentView, n.contentView}) {
                if (views == null || sent[0] != null) continue;
                View shown = views.apply(app, new FrameLayout(app), (view, pendingIntent, response) -> {
                    sent[0] = pendingIntent;
                    return true;
                });
                View found = find(shown, key);
                if (found != null) {
                    clickable(found).performClick();
                    if (sent[0] == null) sent[0] = n.contentIntent;
                }
            }
            if (sent[0] == null && (key.contentEquals(n.extras.getCharSequence(Notification.EXTRA_TITLE, ""))
                    || key.contentEquals(n.extras.getCharSequence(Notification.EXTRA_TEXT, "")))) sent[0] = n.contentIntent;
            if (sent[0] == null) continue;
            sent[0].send(app, 0, null);
            if ((n.flags & Notification.FLAG_AUTO_CANCEL) != 0) app.getSystemService(NotificationManager.class).cancel(posted.getTag(), posted.getId());
            return true;
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private static <T> Class<? extends T> load(String name, Class<T> type) {
        try {
            return (Class<? extends T>) Class.forName(name).asSubclass(type);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private static ActivityController<? extends Activity> top(List<ActivityController<? extends Activity>> stack) {
        return stack.get(stack.size() - 1);
    }

    private Activity top() {
        return top(stack).get();
    }

    /** The visible windows: the top activity's and those of no activity (overlays), top last. */
    private List<View> windows() {
        List<View> roots = new ArrayList<>();
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        for (String name : wm.getViewRootNames()) {
            View v = wm.getRootView(name);
            Context c = v == null ? null : v.getContext();
            while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
            for (ActivityController<? extends Activity> a : stack) {
                if (a.get().getWindow().peekDecorView() == v) c = a.get();
            }
            if (v != null && v.isShown() && (!(c instanceof Activity) || (!home && !stack.isEmpty() && c == top()))
                    && (c instanceof Activity ? shows((Activity) c) : v.getLayoutParams() instanceof WindowManager.LayoutParams
                            && shows((WindowManager.LayoutParams) v.getLayoutParams(), false))) roots.add(v);
        }
        // system windows (overlays) lie above the app's windows
        roots.sort(Comparator.comparing(v -> v.getLayoutParams() instanceof WindowManager.LayoutParams
                && ((WindowManager.LayoutParams) v.getLayoutParams()).type >= WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW));
        return roots;
    }

    private List<String> dump() {
        List<String> lines = new ArrayList<>();
        boolean on = app.getSystemService(PowerManager.class).isInteractive();
        boolean locked = app.getSystemService(KeyguardManager.class).isKeyguardLocked();
        if (!on) {
            lines.add("screen off (screen on turns it on)");
        } else if (stack.isEmpty() || home || !shows(top())) {
            lines.add(locked ? "screen keyguard (unlock dismisses it)" : "screen (home: start android.intent.action.MAIN opens the app)");
        } else {
            lines.add("screen " + top().getClass().getName() + (locked ? " (over the keyguard)" : ""));
        }
        for (View root : windows()) walk(root, lines);
        for (Intent i : home || !on || locked ? Collections.<Intent>emptyList() : system) {
            String[] names = i.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            lines.add("system screen " + i.getAction() + (names == null ? "" : " " + String.join(" ", names)) + " (allow or back)");
        }
        return lines;
    }

    private void walk(View v, List<String> lines) {
        if (!v.isShown()) return;
        String id = v.getId() > 0 ? idName(v.getId()) : null;
        if (v instanceof TextView) {
            CharSequence text = ((TextView) v).getText();
            if (id != null || text.length() > 0) {
                lines.add((v instanceof EditText ? "field" : v.isClickable() ? "button" : "text")
                        + (id != null ? " [" + id + "]" : "") + " " + text);
            }
        } else if (v instanceof WebView) {
            lines.add("web " + shadowOf((WebView) v).getLastLoadedUrl());
        } else if (id != null && v.isClickable()) {
            lines.add("button [" + id + "]");
        } else if (v.isClickable() && v.getContentDescription() != null) {
            lines.add("button (" + v.getContentDescription() + ")");
        } else if (picture(v) != null) {
            lines.add("image " + picture(v));
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) walk(g.getChildAt(i), lines);
        }
    }

    private String idName(int id) {
        try {
            return app.getResources().getResourceEntryName(id);
        } catch (Exception e) {
            return null;
        }
    }

    /** A view by id name, text or content description, top window first. */
    private View find(String key) {
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = find(roots.get(i), key);
            if (v != null) return v;
        }
        throw new IllegalArgumentException("no view " + key);
    }

    private View find(View v, String key) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if ((v.getId() > 0 && key.equals(idName(v.getId())))
                || (v instanceof TextView && key.contentEquals(((TextView) v).getText()))
                || key.contentEquals(v.getContentDescription() == null ? "" : v.getContentDescription())
                || key.equals(picture(v))) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), key);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The drawable's name of an image that takes touches and has no id or description to go by, else null. */
    private String picture(View v) {
        if (!(v instanceof ImageView) || v.getId() > 0 || v.getContentDescription() != null || ((ImageView) v).getDrawable() == null) return null;
        Object listeners = ReflectionHelpers.getField(v, "mListenerInfo");
        if (listeners == null || ReflectionHelpers.getField(listeners, "mOnTouchListener") == null) return null;
        int res = shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
        return res != 0 ? idName(res) : null;
    }

    private static View clickable(View v) {
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        return v;
    }

    /** Notes what the handset shows or does besides the screen (notification, vibration, LED, sound, toast). */
    private void noteCues() {
        Set<String> posted = new HashSet<>();
        for (StatusBarNotification sbn : app.getSystemService(NotificationManager.class).getActiveNotifications()) {
            String key = sbn.getTag() + "/" + sbn.getId();
            posted.add(key);
            if (notifications.get(key) == sbn.getNotification()) continue;
            notifications.put(key, sbn.getNotification());
            String line = describe(sbn.getNotification());
            if (!line.equals(notificationLines.put(key, line))) cues.add("notification " + line);
        }
        notifications.keySet().retainAll(posted);
        notificationLines.keySet().retainAll(posted);
        Vibrator vibrator = app.getSystemService(Vibrator.class);
        long[] pattern = shadowOf(vibrator).getPattern();
        if (pattern != null && pattern != vibration) {
            StringBuilder sb = new StringBuilder();
            for (long ms : pattern) sb.append(sb.length() > 0 ? "," : "").append(ms);
            cues.add("vibration " + sb + (shadowOf(vibrator).getRepeat() >= 0 ? " repeating" : ""));
        }
        vibration = pattern;
        for (; leds < LedServiceStandIn.PATTERNS.size(); leds++) {
            int[] led = LedServiceStandIn.PATTERNS.get(leds);
            cues.add("led " + (led[0] == 0 ? "off" : String.format("#%06x %d/%d", led[0] & 0xffffff, led[2], led[3])
                    + (led[1] != 0 ? String.format(" alternating #%06x", led[1] & 0xffffff) : "")));
        }
        for (; sounds < HandsetSystem.SOUNDS.size(); sounds++) cues.add("sound " + HandsetSystem.SOUNDS.get(sounds));
        List<Toast> shown = shadowOf(app).getShownToasts();
        for (; toasts < shown.size(); toasts++) cues.add("toast " + toastText(shown.get(toasts)));
    }

    /** A toast's text, or the texts its own view shows. */
    private static String toastText(Toast toast) {
        Object text = ReflectionHelpers.getField(shadowOf(toast), "text");
        if (text != null || toast.getView() == null) return String.valueOf(text);
        List<String> texts = new ArrayList<>();
        texts(toast.getView(), texts, null);
        return String.join(" ", texts);
    }

    private void printCues() {
        for (String cue : cues) System.out.println("* " + cue);
        cues.clear();
    }

    /** A notification as the status bar shows it: title | text [buttons]. */
    private String describe(Notification n) {
        CharSequence title = n.extras.getCharSequence(Notification.EXTRA_TITLE);
        CharSequence text = n.extras.getCharSequence(Notification.EXTRA_TEXT);
        List<String> buttons = new ArrayList<>();
        for (Notification.Action action : n.actions == null ? new Notification.Action[0] : n.actions) buttons.add(String.valueOf(action.title));
        if (title == null && n.contentView != null) {
            // a custom view shows its own texts: the first as title, the others as text
            List<String> texts = new ArrayList<>();
            texts(n.contentView.apply(app, new FrameLayout(app)), texts, null);
            title = texts.isEmpty() ? "" : texts.remove(0);
            text = String.join(" ", texts);
        }
        if (n.bigContentView != null) {
            View big = n.bigContentView.apply(app, new FrameLayout(app));
            texts(big, new ArrayList<>(), buttons);
        }
        return title + " | " + (text == null ? "" : text) + (buttons.isEmpty() ? "" : " " + buttons);
    }

    /** The texts shown in the view, in order; those on something to tap also go to buttons. */
    private static void texts(View v, List<String> texts, List<String> buttons) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            String text = ((TextView) v).getText().toString();
            texts.add(text);
            View c = clickable(v);
            if (buttons != null && c.isClickable() && c.getParent() != null) buttons.add(text);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), texts, buttons);
        }
    }

    private void png(String file) throws Exception {
        List<View> roots = windows();
        DisplayMetrics screen = app.getResources().getDisplayMetrics();
        Bitmap bitmap = Bitmap.createBitmap(screen.widthPixels, screen.heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View v : roots) {
            int[] at = new int[2];
            v.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            v.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  saved " + file);
    }

    private static void print(List<String> lines) {
        for (String s : lines) System.out.println("  " + s);
    }
}
