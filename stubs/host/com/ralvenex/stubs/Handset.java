/*
 * Stand-in for the handset (screen, touch and system) that runs the app under Robolectric: it starts
 * AxessApplication and the launcher activity from the manifest with the stand-ins of stubs/ installed,
 * starts the activities and services the app asks for, and reads one command a line from standard input:
 *   show | tap <id or text> | type <id> <text> | back | broadcast <action> [key=value ...]
 *   | start <action or component> [key=value ...] | wait <seconds> | png <file> | allow | quit
 * (an extra value of true/false is a boolean, of digits an int, of digits with L a long). A system screen
 * that the app opens (a permission request, a settings page) is left with allow (granting it) or back.
 * After each command it runs the main looper until idle and prints what changed on the screen.
 */
package com.ralvenex.stubs;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvenex.myco.HandsetServices;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class Handset {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<Activity, ShadowActivity.IntentForResult> callers = new HashMap<>();
    private final Map<Activity, Activity> callerOf = new HashMap<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final List<Intent> system = new ArrayList<>();
    private Application app;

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
        // the system creates an app's content providers when it starts the app's process
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider(load(provider.name, ContentProvider.class)).create(provider);
        }
        HandsetServices.install(app);
        CommonServicesApp.install(app);
        UniteService.install(app);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        app.startActivity(launcher.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        Set<String> screen = settle();
        print(screen);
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
            Set<String> now = settle();
            if (!words[0].equals("show")) {
                for (String s : screen) if (!now.contains(s)) System.out.println("- " + s);
                for (String s : now) if (!screen.contains(s)) System.out.println("+ " + s);
            }
            screen = now;
        }
    }

    private boolean command(String[] w) throws Exception {
        switch (w[0]) {
            case "show": print(dump()); return true;
            case "tap": clickable(find(rest(w, 1))).performClick(); return true;
            case "type": ((EditText) find(w[1])).setText(w.length > 2 ? w[2] : ""); return true;
            case "back":
                if (system.isEmpty()) top().onBackPressed();
                else closeSystemScreen(false);
                return true;
            case "allow": closeSystemScreen(true); return true;
            case "broadcast": app.sendBroadcast(intent(rest(w, 1))); return true;
            case "start": app.startActivity(intent(rest(w, 1)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)); return true;
            case "wait": shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.round(Double.parseDouble(w[1]) * 1000))); return true;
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

    /** An intent from "action-or-component key=value ...". */
    private static Intent intent(String spec) {
        String[] parts = spec.split("\\s+");
        Intent intent = new Intent();
        if (parts[0].contains("/")) intent.setComponent(ComponentName.unflattenFromString(parts[0]));
        else intent.setAction(parts[0]);
        for (int i = 1; i < parts.length; i++) {
            String[] kv = parts[i].split("=", 2);
            String v = kv[1];
            if (v.equals("true") || v.equals("false")) intent.putExtra(kv[0], Boolean.parseBoolean(v));
            else if (v.matches("-?\\d+L")) intent.putExtra(kv[0], Long.parseLong(v.substring(0, v.length() - 1)));
            else if (v.matches("-?\\d{1,9}")) intent.putExtra(kv[0], Integer.parseInt(v));
            else intent.putExtra(kv[0], v);
        }
        return intent;
    }

    /** Runs the looper and starts what the app asked for until nothing more happens. */
    private Set<String> settle() throws Exception {
        for (int round = 0; round < 50; round++) {
            ShadowLooper.idleMainLooper();
            boolean acted = false;
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; acted = true) startService(i);
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; acted = true) startActivity(i);
            for (int k = stack.size() - 1; k >= 0; k--) {
                Activity a = stack.get(k).get();
                if (a.isFinishing() || a.isDestroyed()) {
                    finish(k);
                    acted = true;
                }
            }
            if (!acted) break;
        }
        return dump();
    }

    private void startService(Intent intent) throws Exception {
        ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
        String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                : info != null ? info.serviceInfo.name : null;
        Class<? extends Service> cls = name == null ? null : load(name, Service.class);
        if (cls == null) {
            System.out.println("  (system: service " + intent + ")");
            return;
        }
        ServiceController<? extends Service> c = services.get(name);
        if (c == null) services.put(name, c = Robolectric.buildService(cls, intent).create());
        c.withIntent(intent).startCommand(0, 1);
    }

    private void startActivity(Intent intent) throws Exception {
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                : info != null && info.activityInfo != null ? info.activityInfo.name : null;
        Class<? extends Activity> cls = name == null ? null : load(name, Activity.class);
        if (cls == null) {
            system.add(intent);
            return;
        }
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
            while (!stack.isEmpty()) stack.remove(stack.size() - 1).pause().stop().destroy();
        } else if ((intent.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)) != 0) {
            for (int k = stack.size() - 1; k >= 0; k--) {
                if (stack.get(k).get().getClass() == cls) {
                    while (stack.size() > k + 1) stack.remove(stack.size() - 1).pause().stop().destroy();
                    stack.get(k).newIntent(intent);
                    if (!stack.get(k).get().isFinishing()) stack.get(k).restart().resume();
                    return;
                }
            }
        }
        if (!stack.isEmpty()) top(stack).pause().stop();
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
        stack.add(c);
        if (forResult != null) {
            callers.put(c.get(), forResult);
            callerOf.put(c.get(), caller);
        }
    }

    /** The user leaves the system screen on top, allowing what it asks for or not. */
    private void closeSystemScreen(boolean allow) {
        Intent intent = system.remove(system.size() - 1);
        String action = String.valueOf(intent.getAction());
        if (allow && action.equals(PackageManager.ACTION_REQUEST_PERMISSIONS)) {
            String[] names = intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            shadowOf(app).grantPermissions(names);
            int[] grants = new int[names.length];
            top().onRequestPermissionsResult(shadowOf(top()).getLastRequestedPermission().requestCode, names, grants);
        } else if (allow && action.equals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)) {
            ShadowSettings.setCanDrawOverlays(true);
        } else if (allow && action.equals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS)) {
            for (ResolveInfo listener : app.getPackageManager().queryIntentServices(
                    new Intent(NotificationListenerService.SERVICE_INTERFACE).setPackage(app.getPackageName()), 0)) {
                Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                        new ComponentName(app.getPackageName(), listener.serviceInfo.name).flattenToString());
            }
        } else if (allow && action.contains("IGNORE_BATTERY_OPTIMIZATION")) {
            shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        }
        if (system.isEmpty() && !stack.isEmpty()) top(stack).pause().resume();
    }

    private void finish(int k) {
        ActivityController<? extends Activity> c = stack.remove(k);
        Activity a = c.get();
        if (!a.isDestroyed()) c.pause().stop().destroy();
        Activity caller = callerOf.remove(a);
        if (caller != null && !caller.isDestroyed()) {
            shadowOf(caller).receiveResult(callers.remove(a).intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        }
        if (k == stack.size() && !stack.isEmpty() && !top().isFinishing()) top(stack).restart().resume();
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
            if (v != null && v.isShown() && (!(c instanceof Activity) || c == top())) roots.add(v);
        }
        return roots;
    }

    private Set<String> dump() {
        Set<String> lines = new LinkedHashSet<>();
        if (stack.isEmpty()) {
            lines.add("screen (home: start android.intent.action.MAIN opens the app)");
            return lines;
        }
        lines.add("screen " + top().getClass().getName());
        for (View root : windows()) walk(root, lines);
        for (Intent i : system) {
            String[] names = i.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            lines.add("system screen " + i.getAction() + (names == null ? "" : " " + String.join(" ", names)) + " (allow or back)");
        }
        return lines;
    }

    private void walk(View v, Set<String> lines) {
        if (!v.isShown()) return;
        String id = v.getId() > 0 ? idName(v.getId()) : null;
        if (v instanceof TextView) {
            CharSequence text = ((TextView) v).getText();
            if (id != null || text.length() > 0) {
                lines.add((v instanceof EditText ? "field" : v.isClickable() ? "button" : "text")
                        + (id != null ? " [" + id + "]" : "") + " " + text);
            }
        } else if (id != null && v.isClickable()) {
            lines.add("button [" + id + "]");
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

    /** A view by id name or by its text, top window first. */
    private View find(String key) {
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = find(roots.get(i), key);
            if (v != null) return v;
        }
        throw new IllegalArgumentException("no view " + key);
    }

    private View find(View v, String key) {
        if (!v.isShown()) return null;
        if ((v.getId() > 0 && key.equals(idName(v.getId())))
                || (v instanceof TextView && key.contentEquals(((TextView) v).getText()))) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), key);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View clickable(View v) {
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        return v;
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

    private static void print(Set<String> lines) {
        for (String s : lines) System.out.println("  " + s);
    }
}
