/*
 * Static helpers that build content URIs for two providers, check for installed packages and for
 * activities that can handle an intent, show a one-button message dialog, compare a package's
 * version code with a number, and broadcast a data string to two explicit receivers. The
 * availability helpers form a set: register an observer, trigger it with
 * notifyAvailabilityContentProvider, then unregister the same instance.
 */
package com.ralvenex.uniteidentityprovider;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.List;

public class Utils {

    private static final String TAG = "Utils";
    public static final String TEL_URI_STRING = "tel:";
    public static final String CALL_NUMBER_PLACEHOLDER = "[%callno%]";

    public static String getContentUrl(String action) {
        return "content://com.ralvenex.unitecommonappservices.provider" + "/" + action;
    }

    public static String getContentUrlForPersonalAlarm(String action) {
        // Same pattern with the personal alarm authority, matching Constants.UPA_PROVIDER_NAME.
        return "content://com.ralvenex.personalalarm.provider" + "/" + action;
    }

    //here we check if there is any activity who can handle this kind of intent.
    public static boolean isActivityAvailable(Context context, Intent intent) {
        // MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, as startActivity
        // with an implicit intent requires; one match is enough for true.
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);

        return activities.size() > 0;
    }

    public static boolean isApplicationInstalled(String packageName, Context context) {
        // Stays false when getPackageInfo throws NameNotFoundException; the exception is printed
        // and not rethrown.
        boolean isInstalled = false;
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName, 0);
            isInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return isInstalled;
    }

    public static void showCustomMessageErrorsDialog(final Context context, String messageBody, boolean isPopBack) {
        // Other contexts get neither a dialog nor an error, since a Dialog needs an activity
        // window.
        if (context instanceof Activity) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.alert_dialog);

            final Button button = (Button) dialog.findViewById(R.id.confirm_button);
            final TextView text = (TextView) dialog.findViewById(R.id.text);
            text.setText(messageBody);
            // Tapping confirm dismisses first; with isPopBack it then pops the activity's fragment
            // back stack, returning to the previous entry.
            button.setOnClickListener(v -> {
                dialog.dismiss();
                if (isPopBack) {
                    ((FragmentActivity) context).getSupportFragmentManager().popBackStack();
                }
            });

            // A dialog cannot be shown on a finishing activity's window, so in that case it is
            // built but never shown.
            if (!((Activity) context).isFinishing()) {
                dialog.show();
            }
        }
    }

    public static boolean hasFeature(Context context, String packageName, int licenseId) {
        // A missing package leaves versionCode at 0, so the result is false for any licenseId
        // above 0; installed versionCode 30 against licenseId 25 gives true, 24 against 25 gives
        // false.
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode >= licenseId;
    }

    public static void dataSendServiceRequest(Context context, String dataJson) {
        Log.d(TAG, "dataSendServiceRequest: " + dataJson);
        Intent intent = new Intent();
        intent.setAction(Constants.DATA_SEND_ACTION);
        intent.putExtra(Constants.DATA_SEND_DATA, dataJson);

        // The same intent goes to two explicit receivers with one class name, first in the main
        // package, then in CSA_PRIVATE_PACKAGE; the second setComponent only replaces the target,
        // so action and data stay the same.
        intent.setComponent(new ComponentName("com.ralvenex.unitecommonservicesapp",
                "com.ralvenex.unitecommonservicesapp.receivers.DataSendBroadcastReceiver"));
        context.sendBroadcast(intent);

        intent.setComponent(new ComponentName(Constants.CSA_PRIVATE_PACKAGE, Constants.CSA_DATA_SEND_BROADCAST_RECEIVER));
        context.sendBroadcast(intent);
    }

    public static void registerAvailabilityObserver(Context context, AvailabilityObserver observer) {
        if (context != null) {
            // Observes two URIs, and notifyForDescendants true also delivers changes for paths
            // below them; the update segment is defined only here.
            String URI_UPDATE_AVAILABILITY = "updateUserAvailability";
            String URL_GET_AVAILABILITY_URI = getContentUrl("getAvailabilityStatus");
            String URL_UPDATE_AVAILABILITY_URI = getContentUrl(URI_UPDATE_AVAILABILITY);
            ContentResolver resolver = context.getContentResolver();
            resolver.registerContentObserver(Uri.parse(URL_GET_AVAILABILITY_URI), true, observer);
            resolver.registerContentObserver(Uri.parse(URL_UPDATE_AVAILABILITY_URI), true, observer);
            Log.d("RegAvailabilityOb: ", context.getPackageName());
        }
    }

    public static void unregisterAvailabilityObserver(Context context, AvailabilityObserver observer) {
        if (context != null) {
            // One call detaches the observer from every URI it was registered for, including both
            // availability URIs.
            context.getContentResolver().unregisterContentObserver(observer);
            Log.d("UnregAvailabilityObs: ", context.getPackageName());
        }
    }

    public static void notifyAvailabilityContentProvider(Context context) {
        // Runs notifyChange on a new thread so the caller does not wait; a null originator means
        // no observer is skipped, and only the get-availability URI is notified.
        new Thread() {
            @Override
            public void run() {
                context.getContentResolver().notifyChange(Uri.parse(Utils.getContentUrl(Constants.URI_GET_AVAILABILITY_STATUS)), null);
            }
        }.start();
    }


    public static boolean isUriHandled(Context context, String uriString) {
        // Any exception while parsing or querying, such as from a null string, gives false instead
        // of propagating.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
            PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            return resolveInfos != null && !resolveInfos.isEmpty();
        } catch (Exception e) {
            return false;
        }

    }

}
