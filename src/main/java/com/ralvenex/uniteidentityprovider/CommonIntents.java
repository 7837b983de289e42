package com.ralvenex.uniteidentityprovider;

import android.app.Activity;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.ralvenex.uniteidentityprovider.models.Link;

import java.io.Serializable;
import java.util.List;

/**
 * Builds intents to the common services app. Each lookup tries the public package first and the
 * ".private" package second.
 */
public class CommonIntents {

    /**
     * Obtain the intent to start LoginActivity, if the it is installed on the device
     *
     * @param context Context
     * @return Intent to the login activity
     */
    public static Intent getLoginActivityIntent(@NonNull Context context) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.ralvenex.unitecommonservicesapp",
                "com.ralvenex.unitecommonservicesapp.activities.LoginActivity"));
        boolean available = Utils.isActivityAvailable(context, intent);
        if (!available) {
            intent.setComponent(new ComponentName("com.ralvenex.unitecommonservicesapp.private",
                    "com.ralvenex.unitecommonservicesapp.activities.LoginActivity"));
            available = Utils.isActivityAvailable(context, intent);
        }
        // When neither package has the activity, an error dialog is shown on the given context and
        // null is returned. Callers must check for null.
        if (!available) {
            Utils.showCustomMessageErrorsDialog(context, context.getString(R.string.csa_not_installed), false);
            intent = null;
        }
        return intent;
    }

    /**
     * Start Login Activity for login procedure
     *
     * @param activity Activity
     */
    public static void startLoginActivityForResult(@NonNull Activity activity) {
        Intent loginServiceIntent = CommonIntents.getLoginActivityIntent(activity);
        if (loginServiceIntent != null) {
            // Put calling component in extras
            if (activity.getClass().getCanonicalName() != null) {
                loginServiceIntent.putExtra("calling_component",
                        new ComponentName(activity.getBaseContext()
                                .getPackageName(), activity.getClass().getCanonicalName())
                );
            }
            // If Utils.hasFeature reports true for either package at N_MR1, login starts in a new
            // task and no result comes back. Otherwise it starts for result with request code 1.
            if (Utils.hasFeature(activity.getApplicationContext(), "com.ralvenex.unitecommonservicesapp",
                    Build.VERSION_CODES.N_MR1) ||
                    Utils.hasFeature(activity.getApplicationContext(), "com.ralvenex.unitecommonservicesapp.private",
                            Build.VERSION_CODES.N_MR1)) {
                // setFlags replaces any flags already on the intent. NEW_TASK is needed because
                // the start goes through the base context rather than the activity.
                loginServiceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.getBaseContext().startActivity(loginServiceIntent);
            } else {
                activity.startActivityForResult(loginServiceIntent, 1);
            }
        }
    }

    /**
     * Obtain the intent to start MainActivity, if the it is installed on the device
     *
     * @param context Context
     * @return Intent to the main activity
     */
    public static Intent getMainActivityIntent(@NonNull Context context) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.ralvenex.unitecommonservicesapp",
                "com.ralvenex.unitecommonservicesapp.activities.MainActivity"));
        // CLEAR_TOP makes an existing MainActivity instance come forward and finishes the
        // activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        boolean available = Utils.isActivityAvailable(context, intent);
        if (!available) {
            intent.setComponent(new ComponentName("com.ralvenex.unitecommonservicesapp.private",
                    "com.ralvenex.unitecommonservicesapp.activities.MainActivity"));
            available = Utils.isActivityAvailable(context, intent);
        }
        if (!available) {
            Utils.showCustomMessageErrorsDialog(context, context.getString(R.string.csa_not_installed), false);
            intent = null;
        }
        return intent;
    }

    /**
     * Intent to logout user
     *
     * @param context Context
     * @return Intent containing logout string
     */
    public static Intent getMainActivityWithLogoutIntent(@NonNull Context context) {
        Intent logoutIntent = new Intent();
        logoutIntent.setComponent(new ComponentName("com.ralvenex.unitecommonservicesapp",
                "com.ralvenex.unitecommonservicesapp.activities.MainActivity"));
        // This does the same lookup as getMainActivityIntent but without CLEAR_TOP. The boolean
        // extra tells MainActivity to log out.
        logoutIntent.putExtra("com.ralvenex.unitecommonservicesapp.perform_logout_action", true);
        boolean available = Utils.isActivityAvailable(context, logoutIntent);
        if (!available) {
            logoutIntent.setComponent(new ComponentName("com.ralvenex.unitecommonservicesapp.private",
                    "com.ralvenex.unitecommonservicesapp.activities.MainActivity"));
            available = Utils.isActivityAvailable(context, logoutIntent);
        }
        if (!available) {
            Utils.showCustomMessageErrorsDialog(context, context.getString(R.string.csa_not_installed), false);
            logoutIntent = null;
        }
        return logoutIntent;
    }

    /**
     * Pass the values from links and attached image (URI's) to SHARE_ALERT intent
     * of CommonServicesApp
     *
     * @param context    Context
     * @param uri        Uri of the attached image
     * @param uriList    List of app links
     * @param notesText  Text regarding image, if any
     * @param sourceName Source Name to which the event occured
     */
    public static void shareAlert(@NonNull Context context, @NonNull Uri uri, @NonNull List<Link> uriList, String notesText, @NonNull String sourceName) {

        Intent shareIntent = prepareShareIntent(new Intent(), uri, uriList);
        final String extraTitle = context.getString(R.string.shared_from, sourceName);
        // Notes are attached only when they are non-null and non-empty.
        if (!TextUtils.isEmpty(notesText) && !notesText.contentEquals("")) {
            shareIntent.putExtra(Intent.EXTRA_TEXT, notesText);
        }
        // Just include title key containing extra title to be shown in Activity
        shareIntent.putExtra("title_key", extraTitle);

        Intent chooser = Intent.createChooser(shareIntent, context.getString(R.string.forward_alert));
        // The chooser starts only if some activity handles the share intent. Otherwise nothing
        // happens and no error is shown.
        if (shareIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(chooser);
        }
    }

    /**
     * Pass the values from links and attached image (Uri's) to SHARE_ALERT intent
     * of CommonServicesApp
     *
     * @param intent  Empty intent
     * @param uri     Uri of the attached image
     * @param uriList List of app links
     */
    public static Intent prepareShareIntent(@NonNull Intent intent, @NonNull Uri uri, @NonNull List<Link> uriList) {
        // Only apps that declare this custom action for the image/png type will match, even though
        // the intent goes through a chooser.
        intent.setAction("com.ralvenex.collaboration.action.SHARE_ALERT");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("image/png");

        Bundle extraBundle = new Bundle();
        // The cast needs uriList's runtime class to be Serializable, for example ArrayList. Other
        // List types throw ClassCastException here.
        extraBundle.putSerializable("app_uri", (Serializable) uriList);
        intent.putExtra("bundle_key", extraBundle);

        // Putting the same Uri in ClipData lets the read and write grant flags below reach the
        // receiving app for the stream.
        intent.setClipData((ClipData.newRawUri("", uri)));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }
}
