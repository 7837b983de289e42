/*
 * Carries login and logout between this app and a separate login app. Login data, whether passed
 * in directly or taken from the login app's content provider data, ends up in settings through
 * setLoginDataIntoSettingsHelper, which re-initialises the service provider when the site URL
 * changes. A logout after an unauthorized response asks user management to log out, tells the
 * login app by broadcast and shows a toast. The helpers address the login app under two package
 * names, either of which may be installed.
 */
package com.ralvenex.unite.axess.utilities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.ralvenex.messagingview.utils.FilterAndSortSettingsHelper;
import com.ralvenex.services.OkHttpClientProvider;
import com.ralvenex.services.ServiceProvider;
import com.ralvenex.unite.axess.R;
import com.ralvenex.unite.axess.receivers.AxessEventDispatcher;
import com.ralvenex.unite.axess.views.AxessToast;
import com.ralvenex.unite.um.Credentials;
import com.ralvenex.unite.um.LogoutReason;
import com.ralvenex.unite.um.UserManagementWorker;
import com.ralvenex.unite.um.models.Parameter;
import com.ralvenex.unite.utilities.PlatformUtilities;
import com.ralvenex.unite.utilities.SettingsHelper;
import com.ralvenex.uniteascomlogger.UniteAscomLogger;
import com.ralvenex.uniteidentityprovider.Utils;
import com.ralvenex.uniteidentityprovider.models.AxessUserDataForContentProvider;
import com.ralvenex.uniteidentityprovider.models.Servers;

import java.util.List;

public class LoginUtilities {
    /**
     * The same receiver class name is used with each of the two login app package names.
     */
    static final String CSA_LOGOUT_BROADCAST_RECEIVER = "com.ralvenex.unitecommonservicesapp.receivers.LogoutBroadcastReceiver";
    static final String THIRD_PARTY_LOGOUT ="com.ralvenex.unitecommonservicesapp.third_party_logout";

    public static void setLoginDataIntoSettingsHelper(Context context, SharedPreferences sharedPref,
                                                        Credentials credentials, String externalPrefix,
                                                        Parameter[] parameters, String unitePlatformUrl) {
        SettingsHelper.setCredentials(sharedPref, credentials);
        SettingsHelper.setExternalPrefix(sharedPref, externalPrefix);
        SettingsHelper.storeSessionSettings(sharedPref, parameters);

        // The stored URL is compared before it is overwritten, so ServiceProvider.init runs only
        // when the URL differs; TextUtils.equals treats two nulls as equal.
        if (!TextUtils.equals(SettingsHelper.getSiteUrl(sharedPref), unitePlatformUrl)) {
            SettingsHelper.setSiteUrl(sharedPref, unitePlatformUrl);
            //noinspection ResultOfMethodCallIgnored
            ServiceProvider.init(context);
        }
        SettingsHelper.setSiteUrl(sharedPref, unitePlatformUrl);
        // The new-login flag is set last, after credentials, session settings and URL are stored.
        SettingsHelper.setNewLoginPerformed(sharedPref, true);
    }

    @Nullable
    public static Parameter[] convertParamsListReceivedInArray(List<com.ralvenex.uniteidentityprovider.models.Parameter> parameterListToConvert) {

        // A null list gives null and an empty list gives an empty array; keys and values are
        // copied in list order.
        Parameter[] axessParamArray = null;
        if (parameterListToConvert != null) {
            axessParamArray = new Parameter[parameterListToConvert.size()];
            for (int i = 0; i < parameterListToConvert.size(); i++) {
                com.ralvenex.uniteidentityprovider.models.Parameter identityParameter = parameterListToConvert.get(i);
                Parameter axessParameter = new Parameter(identityParameter.getKey(), identityParameter.getValue());
                axessParamArray[i] = axessParameter;
            }
        }
        return axessParamArray;
    }

    /**
     * The broadcast goes explicitly to AxessEventDispatcher, and the reason extra is added only
     * when a reason is given, so a receiver sees no extra for a null reason.
     */
    public static void broadcastLoginStatusResponse(Context context, boolean isLoggedIn, @Nullable LogoutReason reason, boolean wasAttemptingToLogin, int responseCode) {
        Intent intent = new Intent(context, AxessEventDispatcher.class);
        intent.setAction("com.ralvenex.unite.um.intent.action.STATUS_RESP");
        intent.putExtra("is_logged_in", isLoggedIn);
        intent.putExtra("response_code", responseCode);
        if (reason != null) {
            intent.putExtra("reason", reason);
        }
        intent.putExtra("was_attempting_to_login", wasAttemptingToLogin);
        context.sendBroadcast(intent);
    }

    /**
     * Logout user from application in case of unauthorized response code received from the server while user credentials are not equal to null
     * One additional check is done here if the user credentials are not null before requesting user management to logout.
     * @param context context of the activity/application
     */
    public static void logoutUserDueToUnauthorizedResponseFromServer(Context context) {
        // A null context does nothing at all, not even the toast.
        if (context == null) {
            return;
        }

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        Credentials credentials = SettingsHelper.getCredentials(sharedPref);
        // Logout is requested only when credentials are stored, while the login app broadcast and
        // the toast follow in either case.
        if (credentials != null) {
            UserManagementWorker.requestLogout(context, LogoutReason.SESSION_EXPIRED);
        }
        if (SettingsHelper.isAscomLoginAppInstalled(sharedPref)) {
            UniteAscomLogger.w("Sending logout broadcast to AscomLogin due to a 401 response code received in Axess.");
            sendLoggedOutBroadcastToLoginApp(context);
        }

        // The toast is posted to the main looper so it can be shown even when this method runs on
        // a thread without a looper.
        new Handler(Looper.getMainLooper()).post(() -> AxessToast.makeText(context, context.getText(R.string.you_are_being_logged_out), Toast.LENGTH_LONG).show());
    }

    private static void sendLoggedOutBroadcastToLoginApp(Context context) {
        Intent intent = new Intent();
        intent.setAction(THIRD_PARTY_LOGOUT);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(0x00000020);
        // The same intent is sent twice, once per package name, because either variant of the
        // login app may be installed.
        intent.setComponent(new ComponentName("com.ralvenex.unitecommonservicesapp", CSA_LOGOUT_BROADCAST_RECEIVER));
        Log.d(OkHttpClientProvider.class.toString(), "sending logout broadcast to - " + CSA_LOGOUT_BROADCAST_RECEIVER);
        context.sendBroadcast(intent);

        intent.setComponent(new ComponentName("com.ralvenex.unitecommonservicesapp.private", CSA_LOGOUT_BROADCAST_RECEIVER));
        context.sendBroadcast(intent);
    }

    /**
     * True when the login activity resolves in either package variant.
     */
    public static boolean isAscomLoginAppInstalled(Context context) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.ralvenex.unitecommonservicesapp", "com.ralvenex.unitecommonservicesapp.activities.LoginActivity"));
        boolean isActivityAvailable = isActivityAvailable(context, intent);

        intent.setComponent(new ComponentName("com.ralvenex.unitecommonservicesapp.private", "com.ralvenex.unitecommonservicesapp.activities.LoginActivity"));
        return (isActivityAvailable || isActivityAvailable(context, intent));
    }

    private static boolean isActivityAvailable(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // An empty query result means the component does not resolve on this device.
        return !activities.isEmpty();
    }

    public static void handleCredentialsFromAscomLoginContentProvider(Context context, Servers servers, List<com.ralvenex.uniteidentityprovider.models.Parameter> parameters, SharedPreferences sharedPreferences, AxessUserDataForContentProvider axessUserDataForCP) {
        // The profile picture path is prefixed with the server address; for example, server "S"
        // and path "/p.png" give "S/p.png".
        if (axessUserDataForCP.getmProfilePictureUrl() != null) {
            axessUserDataForCP.setmProfilePictureUrl(servers.getAxess() + axessUserDataForCP.getmProfilePictureUrl());
        }
        // The display name is built as "first last", and the session expiry adds
        // getmSessionValidTo to the current time, treating it as a millisecond offset; for
        // example, 3600000 gives an expiry one hour from now.
        Credentials credentials = new Credentials(axessUserDataForCP.getmUserName(),
                String.format("%s %s", axessUserDataForCP.getmFirstName(), axessUserDataForCP.getmLastName()),
                axessUserDataForCP.getmSessionId(), axessUserDataForCP.getmProfilePictureUrl(),
                axessUserDataForCP.getmId(), axessUserDataForCP.getmSessionValidTo() + System.currentTimeMillis(),
                axessUserDataForCP.getmCallId(), axessUserDataForCP.getmFirstName());

        // The DIS flag is stored before the rest of the login data.
        SettingsHelper.setDisEnvironment(sharedPreferences, axessUserDataForCP.isDisEnvironment());
        setLoginDataIntoSettingsHelper(context, sharedPreferences, credentials,
                axessUserDataForCP.getmExternalPrefix(),
                convertParamsListReceivedInArray(parameters),
                servers.getAxess());
        // The sort value from the login app is shifted by one before storing, so 0 becomes 1.
        FilterAndSortSettingsHelper.storeSortOrder(context, axessUserDataForCP.getSortBy() + 1);

        boolean displayLargeBannerEnabled = axessUserDataForCP.getShowHeadsUpNotification();
        // The overlay setting is the inverse of the heads-up setting, and the heads-up channel is
        // created only when heads-up is enabled.
        SettingsHelper.setDisplayOverlay(sharedPreferences, !displayLargeBannerEnabled);
        if (displayLargeBannerEnabled) {
            // Heads-Up Notification channel creation.
            PlatformUtilities.createHeadsUpNotificationChannel(context);
        }
    }

    /**
     * Tries the main activity in the first package, then in the private one; this activity
     * finishes only when one of them was started, and stays open when neither resolves.
     */
    public static void openMyProfileFromAscomLogin(Activity activity) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.ralvenex.unitecommonservicesapp", "com.ralvenex.unitecommonservicesapp.activities.MainActivity"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        if(Utils.isActivityAvailable(activity, intent)) {
            activity.startActivity(intent);
            activity.finish();
        } else {
            intent.setComponent(new ComponentName("com.ralvenex.unitecommonservicesapp.private", "com.ralvenex.unitecommonservicesapp.activities.MainActivity"));
            if(Utils.isActivityAvailable(activity, intent)){
                activity.startActivity(intent);
                activity.finish();
            }
        }
    }

    public static void startLogoutFromAscomLogin(Activity activity) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(new ComponentName("com.ralvenex.unitecommonservicesapp", "com.ralvenex.unitecommonservicesapp.activities.MainActivity"));

        // The target activity gets showLogoutDialog set to true, with the same two-package
        // fallback and finishing rule as openMyProfileFromAscomLogin.
        intent.putExtra("showLogoutDialog", true);
        if(Utils.isActivityAvailable(activity, intent)) {
            activity.startActivity(intent);
            activity.finish();
        } else {
            intent.setComponent(new ComponentName("com.ralvenex.unitecommonservicesapp.private", "com.ralvenex.unitecommonservicesapp.activities.MainActivity"));
            if(Utils.isActivityAvailable(activity, intent)){
                activity.startActivity(intent);
                activity.finish();
            }
        }
    }
}
