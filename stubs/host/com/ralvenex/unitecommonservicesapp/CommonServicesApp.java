/*
 * Stand-in for the login app (the Common Services App, package com.ralvenex.unitecommonservicesapp)
 * that owns sign-in on a handset. It installs the app's package, its login and main activities and its
 * content provider (authority com.ralvenex.unitecommonappservices.provider, declared in the package) into
 * the Robolectric host.
 * The provider answers every path from the rows of stubs/data/csa.json; updates and inserts change
 * those rows. The "login" block of the data file is what a sign-in writes into the user rows. A sign-in
 * on the login app's own main screen also sends the app the user_logIn broadcast with the signed-in
 * user's rows; an availability picked there goes into the getAvailabilityStatus row.
 */
package com.ralvenex.unitecommonservicesapp;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.ralvenex.unitecommonservicesapp.activities.LoginActivity;
import com.ralvenex.unitecommonservicesapp.activities.MainActivity;
import com.ralvenex.uniteidentityprovider.models.AxessDataForLoggedInUser;
import com.ralvenex.uniteidentityprovider.models.AxessUser;
import com.ralvenex.uniteidentityprovider.models.Parameter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import static org.robolectric.Shadows.shadowOf;

public class CommonServicesApp {
    public static final String PACKAGE = "com.ralvenex.unitecommonservicesapp";
    public static final String AUTHORITY = "com.ralvenex.unitecommonappservices.provider";
    /** Older than N_MR1, so the app starts the login for a result. */
    static final int VERSION_CODE = 24;

    static final Map<String, List<Map<String, Object>>> rows = new LinkedHashMap<>();
    static Map<String, Object> login;

    /** Installs the package and the provider; the axess server URL comes from -Daxess.server. */
    public static void install(Application app) throws Exception {
        String server = System.getProperty("axess.server", "http://127.0.0.1:8090/Axess/");
        InputStream in = CommonServicesApp.class.getResourceAsStream("/csa.json");
        JSONObject data = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next().replace("${axess.server}", server));
        rows.clear();
        JSONObject paths = data.getJSONObject("paths");
        for (Iterator<String> it = paths.keys(); it.hasNext(); ) {
            String path = it.next();
            JSONArray array = paths.getJSONArray(path);
            List<Map<String, Object>> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) list.add(toMap(array.getJSONObject(i)));
            rows.put(path, list);
        }
        login = toMap(data.getJSONObject("login"));

        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.versionCode = VERSION_CODE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        info.activities = new ActivityInfo[]{activity(info, LoginActivity.class), activity(info, MainActivity.class)};
        ProviderInfo provider = new ProviderInfo();
        provider.name = Provider.class.getName();
        provider.packageName = PACKAGE;
        provider.authority = AUTHORITY;
        provider.applicationInfo = info.applicationInfo;
        provider.exported = true;
        info.providers = new ProviderInfo[]{provider};
        shadowOf(app.getPackageManager()).installPackage(info);
        Robolectric.setupContentProvider(Provider.class, AUTHORITY);
    }

    private static ActivityInfo activity(PackageInfo info, Class<?> cls) {
        ActivityInfo activity = new ActivityInfo();
        activity.name = cls.getName();
        activity.packageName = PACKAGE;
        activity.applicationInfo = info.applicationInfo;
        activity.exported = true;
        return activity;
    }

    private static Map<String, Object> toMap(JSONObject object) throws Exception {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Iterator<String> it = object.keys(); it.hasNext(); ) {
            String key = it.next();
            map.put(key, object.isNull(key) ? null : object.get(key));
        }
        return map;
    }

    /** Sign-in: writes the login block's values into every row that has those columns. */
    public static void signIn(Context context, boolean in) {
        for (Map.Entry<String, List<Map<String, Object>>> path : rows.entrySet()) {
            for (Map<String, Object> row : path.getValue()) {
                for (Map.Entry<String, Object> value : login.entrySet()) {
                    if (row.containsKey(value.getKey())) row.put(value.getKey(), in ? value.getValue() : null);
                }
            }
            context.getContentResolver().notifyChange(Uri.parse("content://" + AUTHORITY + "/" + path.getKey()), null);
        }
    }

    public static boolean isSignedIn() {
        return rows.get("axessUser").get(0).get("sessionId") != null;
    }

    /** The login broadcast to the app, from the signed-in user's rows. */
    public static void sendLogIn(Context context) {
        Map<String, Object> u = rows.get("axessUser").get(0);
        Map<String, Object> server = rows.get("servers").get(0);
        AxessUser user = new AxessUser(str(u.get("callId")), str(u.get("firstName")), ((Number) u.get("id")).intValue(),
                str(u.get("initials")), str(u.get("lastName")), str(u.get("userProfilePicture")));
        AxessDataForLoggedInUser data = new AxessDataForLoggedInUser(str(u.get("userExternalPrefix")), str(u.get("userIsServiceEnable")),
                Boolean.parseBoolean(str(u.get("userRememberMe"))), str(u.get("sessionId")), ((Number) u.get("userSessionValidTo")).longValue(),
                user, str(u.get("userName")), Boolean.parseBoolean(str(u.get("user_show_notification_content"))));
        ArrayList<Parameter> parameters = new ArrayList<>();
        for (Map<String, Object> p : rows.get("axessParameters")) parameters.add(new Parameter(str(p.get("key")), str(p.get("value")), str(p.get("type"))));
        context.sendBroadcast(new Intent(PACKAGE + ".user_logIn").setPackage("com.ralvenex.unite.axess")
                .putExtra("axess", str(server.get("axess"))).putExtra("testEnvironment", Integer.valueOf(1).equals(server.get("testEnvironment")))
                .putExtra("axessLoginData", data).putParcelableArrayListExtra("axessParametersExtra", parameters)
                .putExtra("disEnvironment", Boolean.parseBoolean(str(u.get("disEnvironment")))).putExtra("sortBy", ((Number) u.get("sortBy")).intValue())
                .putExtra("showHeadsUpNotification", Boolean.parseBoolean(str(u.get("showHeadsUpNotification")))));
    }

    private static String str(Object value) {
        return value == null ? null : String.valueOf(value);
    }

    /** The user's availability (the row's code: 0 available, 1 busy, 3 do not disturb), observers told. */
    public static void setAvailability(Context context, int status) {
        Map<String, Object> row = rows.get("getAvailabilityStatus").get(0);
        row.put("availabilityStatus", status);
        row.put("availabilityTimestamp", System.currentTimeMillis());
        context.getContentResolver().notifyChange(Uri.parse("content://" + AUTHORITY + "/getAvailabilityStatus"), null);
    }

    public static int availability() {
        return ((Number) rows.get("getAvailabilityStatus").get(0).get("availabilityStatus")).intValue();
    }

    public static ComponentName component(Class<?> cls) {
        return new ComponentName(PACKAGE, cls.getName());
    }

    /** The login app's content provider. */
    public static class Provider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            List<Map<String, Object>> list = rows.get(uri.getLastPathSegment());
            if (list == null || list.isEmpty()) return new MatrixCursor(new String[0]);
            MatrixCursor cursor = new MatrixCursor(list.get(0).keySet().toArray(new String[0]));
            for (Map<String, Object> row : list) cursor.addRow(row.values().toArray());
            return cursor;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            List<Map<String, Object>> list = rows.computeIfAbsent(uri.getLastPathSegment(), k -> new ArrayList<>());
            if (list.isEmpty()) list.add(new LinkedHashMap<>());
            for (Map<String, Object> row : list) {
                for (String key : values.keySet()) row.put(key, values.get(key));
            }
            // an app's unread count goes into its row of the application list
            for (Map<String, Object> row : rows.get("getApplications")) {
                if (row.get("applications").equals(values.get("appPackageName"))) row.put("applicationNumberOfNotifications", values.get("applicationNumberOfNotifications"));
            }
            getContext().getContentResolver().notifyChange(uri, null);
            return list.size();
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            update(uri, values, null, null);
            return uri;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            List<Map<String, Object>> list = rows.remove(uri.getLastPathSegment());
            return list == null ? 0 : list.size();
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }
}
