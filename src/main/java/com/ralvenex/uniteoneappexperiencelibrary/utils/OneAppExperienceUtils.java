/*
 * Helpers shared by apps that embed this library: they talk to a common content provider, draw
 * bottom-navigation icons and user avatars, launch sibling apps and manage a pin unlock dialog and
 * a logout-pin dialog. Provider writes go through content URIs built by getContentUrl.
 * Notification counts and availability are written on short-lived worker threads, and the pin lock
 * state and last-used timestamp are written on the caller's thread. The two pin dialogs share the
 * single static dialog field, so only one of them is tracked at a time, and dismissDialog clears
 * whichever is current. Successful pin entry writes lock state 0 and broadcasts a timer reset to
 * every supported package before restarting the app lock manager.
 */
package com.ralvenex.uniteoneappexperiencelibrary.utils;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.CycleInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.ralvenex.uniteascomlogger.UniteAscomLogger;
import com.ralvenex.uniteoneappexperiencelibrary.R;
import com.ralvenex.uniteoneappexperiencelibrary.model.Application;
import com.ralvenex.uniteoneappexperiencelibrary.model.UserAndServers;
import com.ralvenex.uniteoneappexperiencelibrary.pinlock.AppLockManager;
import com.ralvenex.uniteoneappexperiencelibrary.provider.OneAppExperienceContentObserver;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.textfield.TextInputLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class OneAppExperienceUtils {

    private static final String TAG = OneAppExperienceUtils.class.getSimpleName();
    /**
     * Fully qualified class name of the main activity that the logout link starts, in either the
     * plain or the ".private" package variant.
     */
    private static final String CSA_MAIN_ACTIVITY = "com.ralvenex.unitecommonservicesapp.activities.MainActivity";
    /**
     * Format appended to the user's server base URL; the first %s takes the session id and the
     * second the user id.
     */
    private static final String GET_USER_AVATAR_URL = "/UserManagerService.svc/GetUserProfileImage?sessionId=%s&id=%s";

    /**
     * The pin lock dialog or the logout-pin dialog currently in use, whichever was built last;
     * null when neither is tracked.
     */
    private static Dialog dialog;
    /**
     * Upper bound on the letters getInitials returns, so a name of three or more words yields at
     * most two letters.
     */
    private static final int MAX_INITIALS = 2;

    /**
     * The path is appended unchanged, so "pinlockState" becomes the content URI for that path
     * under the shared provider authority.
     */
    public static String getContentUrl(String path) {
        return "content://com.ralvenex.unitecommonappservices.provider/" + path;
    }

    /**
     * Register the given content observer on each content url necessary to listen to
     *
     * @param context
     * @param contentObserver
     */
    public static void registerBottomContentObserver(final Context context, OneAppExperienceContentObserver contentObserver) {
        // A null context makes this a no-op, so callers need not guard during teardown.
        if (context != null) {
            // notifyForDescendants is true, so the observer also fires for changes reported on
            // URIs below each path, not only on the exact path.
            context.getContentResolver().registerContentObserver(
                    Uri.parse(getContentUrl("updateApplicationNotificationsNumber")), true, contentObserver);
            context.getContentResolver().registerContentObserver(
                    Uri.parse(getContentUrl("updateUserAvailability")), true, contentObserver);
            Log.d("OneAppExperienceLibrary", "registerContentObserver for" + context.getPackageName());
        }
    }

    /**
     * Unregister the given content observer on each content url
     *
     * @param context
     * @param contentObserver
     */
    public static void unregisterBottomContentObserver(final Context context, OneAppExperienceContentObserver contentObserver) {
        if (context != null) {
            // A single unregister call detaches the observer from both URIs registered above.
            context.getContentResolver().unregisterContentObserver(contentObserver);
            Log.d("OneAppExperienceLibrary", "unregisterContentObserver for" + context.getPackageName());
        }
    }

    /**
     * Update the number of notifications for a specific activity of a package
     *
     * @param context
     * @param activityName
     * @param nrOfNotifications
     */
    public static void updateNotificationBubble(final Context context, final String activityName, final int nrOfNotifications) {
        // The provider update runs on a new thread so the caller, often the UI thread, does not
        // wait on the cross-process call; nothing joins the thread, and failures are only logged.
        Thread t = new Thread() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put("activityPath", activityName);
                String packageName = context.getPackageName();
                // The ".private" suffix is stripped so both variants of an app report under one
                // key, e.g. "a.b.private" becomes "a.b".
                if (packageName.endsWith(".private")) {
                    packageName = packageName.replace(".private", "");
                }
                values.put("appPackageName", packageName);
                values.put("applicationNumberOfNotifications", nrOfNotifications);

                Uri uri = Uri.parse(getContentUrl("updateApplicationNotificationsNumber"));
                try {
                    // An IllegalArgumentException here, as thrown when no provider accepts the
                    // URI, is caught and logged as a warning instead of ending the worker thread.
                    context.getContentResolver().update(uri, values, null, null);
                    UniteAscomLogger.d("OneAppExperienceLibrary", "update number of notifications for " + packageName + " with " + nrOfNotifications);
                } catch (IllegalArgumentException e) {
                    UniteAscomLogger.w("OneAppExp exception ", Objects.requireNonNull(e.getMessage()));
                }
            }
        };
        t.start();
    }

    /**
     * Update the availability of user
     *
     * @param context
     */
    public static void updateUserAvailability(final Context context) {
        // Same threading pattern as updateNotificationBubble; the write carries no values, so the
        // provider is only told that availability should be refreshed.
        Thread t = new Thread() {
            @Override
            public void run() {
                // Left empty on purpose: the update acts as a signal on the updateUserAvailability
                // URI rather than carrying data.
                ContentValues values = new ContentValues();
                Uri uri = Uri.parse(getContentUrl("updateUserAvailability"));
                try {
                    context.getContentResolver().update(uri, values, null, null);
                    UniteAscomLogger.d("OneAppExperienceLibrary", "update availability for " + context.getPackageName());
                } catch (IllegalArgumentException e) {
                    UniteAscomLogger.w("OneAppExp exception ", Objects.requireNonNull(e.getMessage()));
                }
            }
        };
        t.start();
    }

    /**
     * Calculates the width of a menu item based on its content
     *
     * @param adapter
     * @param context
     * @return the wanted width
     */
    public static int measureContentWidth(BaseAdapter adapter, Context context) {
        // UNSPECIFIED specs with size 0 let each row report its natural width with no parent
        // constraint.
        int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        View v = null;
        RelativeLayout relativeLayout = null;
        int maxWidth = 0;
        int previousType = 0;
        int adapterCount = adapter.getCount();
        // One convert view is reused across rows of the same view type, and it is dropped whenever
        // the type changes so the adapter is never handed a view of the wrong type.
        for (int i = 0; i < adapterCount; i++) {
            int type = adapter.getItemViewType(i);
            if (type != previousType) {
                previousType = type;
                v = null;
            }
            // The RelativeLayout is created once and only passed as the parent argument to
            // getView, so row layout params inflate correctly; it is never shown.
            if (relativeLayout == null)
                relativeLayout = new RelativeLayout(context);
            v = adapter.getView(i, v, relativeLayout);
            v.measure(width, height);
            int iwidth = v.getMeasuredWidth();
            if (iwidth > maxWidth)
                maxWidth = iwidth;
        }
        // Adding an extra padding
        maxWidth = maxWidth + 10;

        // Example: rows measuring 40, 95 and 60 px give 95 + 10 = 105; an empty adapter returns
        // just the 10 px padding.
        return maxWidth;
    }

    /**
     * Set the icon of an application
     *
     * @param context
     * @param toSet
     * @param application
     * @param isSelected
     */
    public static void setIcon(Context context, ImageView toSet, Application application, boolean isSelected) {
        // The cast requires an Activity context; any other context type throws ClassCastException
        // here, while a null context returns before the cast.
        if (context == null || ((Activity) context).isFinishing())
            return;
        // A null application means the "more" slot, which gets the local more icon instead of a
        // downloaded one.
        if (application != null) {
            Drawable placeholder = AppCompatResources.getDrawable(context,
                    isSelected ? R.drawable.ic_bottomnav_placeholder_selected : R.drawable.ic_bottomnav_placeholder);
            try {
                // Icon URLs from the application are relative and are joined to the server base
                // URL read from the provider, which can fail with RemoteException.
                String axessUrl = ContentProviderHelper.getAxessUrl(context);
                String iconUrl = isSelected ? axessUrl + application.getIconSelectedUrl() : axessUrl + application.getIconUrl();
                GlideUrl url = new GlideUrl(iconUrl);
                // Disk caching is off, so the icon is fetched again on each load; the placeholder
                // shows until it arrives.
                Glide.with(context).load(url).placeholder(placeholder).fitCenter().diskCacheStrategy(DiskCacheStrategy.NONE).into(toSet);
            } catch (RemoteException e) {
                // If the server base URL cannot be read, the placeholder stays as the final icon.
                toSet.setImageDrawable(placeholder);
                e.printStackTrace();
            }
        } else
            toSet.setImageDrawable(AppCompatResources.getDrawable(context,
                    isSelected ? R.drawable.ic_bottomnav_more_selected : R.drawable.ic_bottomnav_more));
    }

    /**
     * Open an application
     *
     * @param context     activity context which started the action
     * @param application applications object which includes all necessary details to start the application
     */
    public static void openApplication(final Context context, final Application application) {
        // If the target package is not installed, nothing happens: no toast and no change to the
        // current activity.
        if (!isPackageInstalled(application.getAppPackageName(), context))
            return;
        try {
            //move only if there is the needed permission to draw over apps
            if (Settings.canDrawOverlays(context) && context instanceof Activity) {
                if (context.getPackageName().equals(application.getAppPackageName()))
                    //same package: finish the current activity
                    exitActivity((Activity) context);
                else
                    ((Activity) context).moveTaskToBack(true);
            }

            Intent intent = new Intent();
            // Only this chat activity path is also given the intent action equal to its own class
            // name.
            if (application.getActivityPath().equals("com.ralvenex.collaboration_chat.activities.ChatsActivity")) {
                intent.setAction("com.ralvenex.collaboration_chat.activities.ChatsActivity");
            }
            // Stripping ".private" lets the checks below treat both variants of the current app
            // the same way.
            String packageName = context.getPackageName().replace(".private", "");
            if ((packageName.equals("com.ralvenex.collaboration") || packageName.equals("com.ralvenex.collaboration.private")) && context instanceof Activity) {
                ((Activity) context).moveTaskToBack(true);
            }
            if (packageName.equals("com.ralvenex.collaboration_chat") || packageName.equals("com.ralvenex.collaboration_chat.private")) {
                ((Activity) context).finish();
            }
            // NEW_TASK with CLEAR_TASK starts the target on a fresh task, clearing any existing
            // task of that activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.setComponent(new ComponentName(application.getAppPackageName(), application.getActivityPath()));
            // From Android 14 on, the start goes through a PendingIntent whose options explicitly
            // allow a background activity start, since the current app may already have been sent
            // to the back above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                ActivityOptions options = ActivityOptions.makeBasic();
                options.setPendingIntentBackgroundActivityStartMode(ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED);
                pendingIntent.send(context, 0, null, null, null, null, options.toBundle());
            } else {
                // Below Android 14 the context is cast to Activity here, so callers on those
                // versions must pass an Activity.
                startActivityWithFadeOutAnimation((Activity) context, intent);
            }
        } catch (ActivityNotFoundException e) {
            // Reached when the package exists but the stored activity path does not resolve to an
            // activity in it.
            Toast.makeText(context, context.getString(R.string.one_app_wrong_path_for_activity), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            // Any other failure, including a canceled PendingIntent, is logged and otherwise
            // ignored.
            UniteAscomLogger.e("Exception occurred in open method with stack trace ");
            e.printStackTrace();
        }
    }

    /**
     * True when the build model string contains "SH1".
     */
    public static boolean isDeviceMyco2() {
        return Build.MODEL.contains("SH1");
    }

    /**
     * True when the build model string contains either of the two model names given.
     */
    public static boolean isDeviceMyco3or4() {
        return Build.MODEL.contains("Myco 3") || Build.MODEL.contains("Myco 4");
    }

    /**
     * This method is used for checking if an application is installed or not
     *
     * @param context     context used to query the package manager
     * @param packageName package name of the application to check
     */
    private static boolean isPackageInstalled(String packageName, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            // Flags 0 asks only whether the package is known; NameNotFoundException is the
            // not-installed signal.
            pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * Dismiss the unlock Dialog
     */
    public static void dismissDialog() {
        // Safe to call when no dialog exists; the field is cleared only after a successful
        // dismiss.
        if (dialog != null && dialog.isShowing()) {
            try {
                Log.d(TAG, "Pin dialog is dismissed because activity is paused.");
                dialog.dismiss();
                dialog = null;
            } catch (IllegalArgumentException e) {
                // The field keeps its value here, so a later call will see the same dialog again.
                Log.w(TAG, "Dialog already detached from window", e);
            }
        }
    }

    /**
     * This method show a dialog for asking the user to enter pin
     *
     * @param activity the activity from which is called the method
     */
    public static void showPinLockDialog(final Activity activity, boolean isForPrivateMode) {

        final InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        if (inputMethodManager != null) {
            // The keyboard is closed before the dialog appears so it does not stay open over the
            // fully dimmed background.
            inputMethodManager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getRootView().getWindowToken(), 0);
        }

        // With isForPrivateMode true and a dialog already showing, the existing dialog is kept and
        // the listeners below are attached again to its views.
        initPinLockDialog(activity, isForPrivateMode);

        // All views are looked up in the static dialog, so they belong to whichever dialog
        // initPinLockDialog left in the field.
        final TextInputLayout layout = dialog.findViewById(R.id.text);
        final EditText pinEdittext = dialog.findViewById(R.id.pin_edit_text);
        final TextView logoutTextView = dialog.findViewById(R.id.logout_text_view);
        final Button cancelButton = dialog.findViewById(R.id.cancel_button);
        final Button confirmButton = dialog.findViewById(R.id.confirm_button);

        ImageView profileImage = dialog.findViewById(R.id.profile_image);
        TextView userName = dialog.findViewById(R.id.user_text_view);
        // The avatar is requested from the server on each call, and the user's full name is shown
        // beneath it.
        displayUserDetailsInPinDialog(activity, profileImage, userName);

        // The logout link is hidden for Zenvovo logins.
        logoutTextView.setVisibility(ContentProviderHelper.isLoggedInWithZenvovo(activity) ? View.GONE : View.VISIBLE);
        // Cancel does not close the dialog: it sends the user to the home screen and restarts the
        // lock manager, so the dialog still blocks the app on return.
        cancelButton.setOnClickListener(v -> {
            Intent startMain = new Intent();
            startMain.setAction(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startActivity(activity, startMain);
            // restart the app lock
            Objects.requireNonNull(AppLockManager.getInstance()).start(activity);
        });
        confirmButton.setOnClickListener(view -> {
            // The entered text is compared with the lock pin read from the provider on each tap,
            // so a pin changed elsewhere applies at once.
            if (pinEdittext.getText().toString().contentEquals(ContentProviderHelper.getLockPin(activity))) {
                // Observers of the pin lock are told about the unlock before the dialog is
                // removed.
                PinLockObserver.Companion.getInstance().pinLockStatus(new PinLockUnlocked(true));

                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                // The null check guards against the field having been cleared by dismissDialog; it
                // is reset to null either way.
                if (dialog != null) {
                    dialog.dismiss();
                }
                dialog = null;
                // State 0 with resetTimer true also broadcasts a timer reset to every supported
                // app before writing the state.
                setPinlockState(activity, 0, true);

                // Start app lock to reset timer
                Objects.requireNonNull(AppLockManager.getInstance()).start(activity);
            } else {
                // If the dialog was already dismissed elsewhere, a wrong pin is ignored rather
                // than animating a missing window.
                if (dialog == null) {
                    return;
                }
                // CycleInterpolator(7) runs the 16 px translation back and forth seven times,
                // giving a shake that ends where it started.
                Objects.requireNonNull(dialog.getWindow()).getDecorView().animate()
                        .translationX(16)
                        .setInterpolator(new CycleInterpolator(7));
                // The wrong entry is cleared so the user types the pin again from empty.
                pinEdittext.setText("");
                layout.setError(activity.getString(R.string.wrong_pin_try_again));
            }

        });
        // Logout is delegated to the common services app, which is asked by the extra to show its
        // own logout dialog.
        logoutTextView.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // The plain package is preferred; the ".private" package is used only when the plain
            // one is not installed.
            if (isPackageInstalled("com.ralvenex.unitecommonservicesapp", activity)) {
                intent.setComponent(new ComponentName("com.ralvenex.unitecommonservicesapp", CSA_MAIN_ACTIVITY));
            } else {
                intent.setComponent(new ComponentName("com.ralvenex.unitecommonservicesapp.private", CSA_MAIN_ACTIVITY));
            }
            intent.putExtra("showLogoutDialog", true);
            activity.startActivity(intent);
            // The current task is finished and removed so the locked app is not left behind the
            // logout screen.
            activity.finishAndRemoveTask();
        });

        // Show dialog only if:
        // 1. it is not already showing
        // 2. activity is not destroyed
        // 3. activity is not finishing
        if (!dialog.isShowing()) {
            // Showing a dialog on a finishing or destroyed activity would fail, so the dialog is
            // dropped instead.
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                Log.d(TAG, "Dialog not showing. Show dialog");
                dialog.show();
            } else {
                Log.d(TAG, "Dialog is not showing but activity is finishing or destroyed. Not show it.");
                dialog.dismiss();
                dialog = null;
            }
        } else {
            Log.d(TAG, "Dialog isShowing. Do not show it once more.");
        }
    }

    /**
     * This method displays a user's profile picture and his username
     *
     * @param activity    current activity
     * @param profileView ImageView which holds profile picture
     * @param nameView    TextView which holds username
     */
    public static void displayUserDetails(Activity activity, ImageView profileView, TextView nameView) {
        try {
            // The user record comes from the content provider; a null record leaves both views as
            // they were.
            UserAndServers userAndServers = ContentProviderHelper.getUserAndServers(activity);
            if (userAndServers != null) {
                // From server API version 11 on, a user without an image URL gets initials instead
                // of an avatar request.
                if (userAndServers.getmAxessApiVersion() >= 11 && !userAndServers.getmHasImageUrl()) {
                    // user doesn't have an avatar associated
                    profileView.setVisibility(View.GONE);
                    nameView.setVisibility(View.VISIBLE);
                    // Example: first name "Jane" and last name "Doe" give "Jane Doe", shown as
                    // "JD".
                    nameView.setText(getInitials(userAndServers.getFirstName() + " " + userAndServers.getLastName()));
                } else {
                    // load the avatar from the server
                    String urlImage = userAndServers.getAxess() + String.format(GET_USER_AVATAR_URL, userAndServers.getSessionId(), userAndServers.getId());

                    // The session id is sent both in the URL query and as a request header.
                    GlideUrl url = new GlideUrl(urlImage, new LazyHeaders.Builder()
                            .addHeader("sessionId", userAndServers.getSessionId())
                            .build());
                    // The image is loaded as a bitmap, cropped to a circle, and replaced by the
                    // avatar placeholder if the request fails.
                    Glide.with(activity)
                            .asBitmap()
                            .load(url)
                            .centerCrop()
                            .apply(RequestOptions.circleCropTransform())
                            .error(ContextCompat.getDrawable(activity, R.drawable.avatar_placeholder))
                            .into(profileView);
                }
            }
        } catch (Exception e) {
            // Any failure, including a provider error, is only printed; the views keep their
            // previous content.
            e.printStackTrace();
        }
    }

    /**
     * This method displays the profile picture of a user
     *
     * @param activity    current activity
     * @param profileView ImageView which holds profile picture
     * @param nameView    TextView which holds username
     */
    public static void displayUserDetailsInPinDialog(Activity activity, ImageView profileView, TextView nameView) {
        try {
            // Unlike displayUserDetails, this always requests the avatar and never switches to
            // initials.
            UserAndServers userAndServers = ContentProviderHelper.getUserAndServers(activity);

            if (userAndServers != null) {
                String urlImage = userAndServers.getAxess() + String.format(GET_USER_AVATAR_URL, userAndServers.getSessionId(), userAndServers.getId());

                GlideUrl url = new GlideUrl(urlImage,
                        new LazyHeaders.Builder()
                                .addHeader("sessionId", userAndServers.getSessionId())
                                .build());
                Glide.with(activity)
                        .asBitmap()
                        .load(url)
                        .centerCrop()
                        .apply(RequestOptions.circleCropTransform())
                        .error(ContextCompat.getDrawable(activity, R.drawable.avatar_placeholder))
                        .into(profileView);

                // nameView may be null when only the picture is wanted.
                if (nameView != null) {
                    nameView.setText(String.format("%s %s", userAndServers.getFirstName(), userAndServers.getLastName()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method shows a dialog asking the user for the logout pin
     *
     * @param activity
     */
    public static void showPinLogoutDialog(final Activity activity) {
        initPinLogoutDialog(activity);
        // The local copy ties the listeners to this dialog even if the static field is replaced by
        // a later dialog.
        final Dialog logoutDialog = dialog;

        // This layout names its input layout differently from the pin unlock layout, so the ids
        // are not interchangeable.
        final TextInputLayout layout = dialog.findViewById(R.id.pin_edittext_input);
        final EditText pinEdittext = dialog.findViewById(R.id.pin_edit_text);
        final Button cancelButton = dialog.findViewById(R.id.cancel_button);
        final Button confirmButton = dialog.findViewById(R.id.confirm_button);

        // As in the pin lock dialog, cancel goes home and restarts the app lock without dismissing
        // the dialog.
        cancelButton.setOnClickListener(v -> {
            Intent startMain = new Intent();
            startMain.setAction(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            activity.startActivity(startMain);
            // restart the app lock
            Objects.requireNonNull(AppLockManager.getInstance()).start(activity);
        });
        confirmButton.setOnClickListener(view -> {
            String logoutPin = null;
            try {
                // A RemoteException leaves the logout pin null, which the check below treats as a
                // wrong pin.
                logoutPin = ContentProviderHelper.getLogoutPin(activity);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // Only an exact match with a non-null logout pin triggers the logout broadcast.
            if (logoutPin != null && pinEdittext.getText().toString().equals(logoutPin)) {
                sendLoggedOutBroadcastToLoginApp(activity);
                logoutDialog.dismiss();
                // The static field is cleared only if it still points to this dialog, so a newer
                // dialog stored there is not lost.
                if (dialog == logoutDialog) {
                    dialog = null;
                }
            } else {
                // Animation to show wrong PIN
                Objects.requireNonNull(logoutDialog.getWindow()).getDecorView().animate()
                        .translationX(16)
                        .setInterpolator(new CycleInterpolator(7));
                pinEdittext.setText("");
                layout.setError(activity.getString(R.string.wrong_pin_try_again));
            }
        });

        // Show dialog only if:
        // 1. it is not already showing
        // 2. activity is not destroyed
        // 3. activity is not finishing
        if (!dialog.isShowing()) {
            // Same rule as for the pin lock dialog: a finishing or destroyed activity gets no
            // dialog, and the field is cleared.
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                Log.d(TAG, "Dialog not showing. Show dialog");
                dialog.show();
            } else {
                Log.d(TAG, "Dialog is not showing but activity is finishing or destroyed. Not show it.");
                dialog.dismiss();
                dialog = null;
            }
        } else {
            Log.d(TAG, "Dialog isShowing. Do not show it once more.");
        }
    }

    /**
     * This method shows a dialog asking the user to confirm the logout
     *
     * @param activity
     * @param pinLogoutDialog
     */
    private static void showLogoutConfirmationDialog(Activity activity, Dialog pinLogoutDialog) {
        // This dialog is kept only in a local variable, so dismissDialog never touches it.
        final Dialog confirmationLogoutDialog = new Dialog(activity);

        // The title feature must be removed before setContentView, as Android requires.
        confirmationLogoutDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = confirmationLogoutDialog.getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // A dim amount of 1 blacks out everything behind the dialog.
            window.setDimAmount(1f);
        }

        confirmationLogoutDialog.setContentView(R.layout.confirmation_logout_dialog);

        final Button cancelButton = confirmationLogoutDialog.findViewById(R.id.cancel_button);
        final Button confirmButton = confirmationLogoutDialog.findViewById(R.id.confirm_button);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmationLogoutDialog != null) {
                    confirmationLogoutDialog.dismiss();
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming logs out through the broadcast and closes both this dialog and the
                // pin dialog that opened it.
                sendLoggedOutBroadcastToLoginApp(activity);
                if (pinLogoutDialog != null) {
                    pinLogoutDialog.dismiss();
                }
                if (confirmationLogoutDialog != null) {
                    confirmationLogoutDialog.dismiss();
                }
            }
        });
        confirmationLogoutDialog.show();
    }

    /**
     * This method sends a broadcast for informing login app a logout has been initiated
     *
     * @param context
     */
    private static void sendLoggedOutBroadcastToLoginApp(Context context) {
        Intent stopApp = new Intent();
        stopApp.setAction("com.ralvenex.unitecommonservicesapp.one_app_third_party_logout");
        // Both variants of the login app receive the same explicit broadcast, so whichever is
        // installed gets it.
        stopApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // INCLUDE_STOPPED_PACKAGES lets the receiver get the broadcast even if its app has not run
        // since being installed or force-stopped.
        stopApp.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        stopApp.setComponent(new ComponentName("com.ralvenex.unitecommonservicesapp", "com.ralvenex.unitecommonservicesapp.receivers.LogoutBroadcastReceiver"));
        // An explicit component targets the logout receiver directly rather than any app listening
        // for the action.
        context.sendBroadcast(stopApp);
        stopApp.setComponent(new ComponentName("com.ralvenex.unitecommonservicesapp.private", "com.ralvenex.unitecommonservicesapp.receivers.LogoutBroadcastReceiver"));
        context.sendBroadcast(stopApp);
    }

    /**
     * This method sets up the dialog for the user to enter the pin, unless it is already showing and showOnlyOnce is set
     *
     * @param activity
     */
    private static void initPinLockDialog(Activity activity, boolean showOnlyOnce) {
        // With showOnlyOnce true and a dialog already showing, that dialog is reused; otherwise a
        // new dialog replaces the field.
        if (showOnlyOnce && dialog != null && dialog.isShowing()) {
            return;
        }
        // The theme is set on the activity before the Dialog is built, so the dialog picks up the
        // library's styles.
        activity.setTheme(R.style.OneAppTheme);

        dialog = new Dialog(activity);
        // Not cancelable, so back presses and outside touches cannot close the dialog; only a
        // correct pin or the dialog's own buttons can.
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.pin_unlock_dialog);

        Window window = dialog.getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setDimAmount(1f);
        }
    }

    /**
     * This method sets up the dialog for the user to enter the logout pin
     *
     * @param activity
     */
    private static void initPinLogoutDialog(Activity activity) {
        // Always builds a new dialog and replaces the field, with the same theme, title and dim
        // setup as the pin lock dialog.
        activity.setTheme(R.style.OneAppTheme);

        dialog = new Dialog(activity);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.pin_logout_dialog);

        Window window = dialog.getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setDimAmount(1f);
        }
    }

    public static void setPinlockState(Context context, int state, boolean resetTimer) {
        // Timers are reset by broadcast before the new state is written, and only when unlocking
        // with resetTimer true.
        if (state == 0 && resetTimer) {
            resetPinlockTimer(context);
        }
        ContentValues values = new ContentValues();
        values.put("showPinlock", state);
        Uri uri = Uri.parse(getContentUrl("pinlockState"));
        try {
            // The update runs on the caller's thread; an IllegalArgumentException is logged and
            // the state is left unwritten.
            context.getContentResolver().update(uri, values, null, null);
            Log.d(TAG, "Reset pinlock timeout");
        } catch (IllegalArgumentException e) {
            UniteAscomLogger.w(TAG, "setPinlockState exception - " + Objects.requireNonNull(e.getMessage()));
        }
    }

    /**
     * The timestamp is stored as given and written synchronously on the caller's thread.
     */
    public static void setLastUsed(Context context, long timestamp) {
        ContentValues values1 = new ContentValues();
        values1.put("lastUsedTimestamp", timestamp);
        Uri uri1 = Uri.parse(getContentUrl("lastUsed"));
        try {
            context.getContentResolver().update(uri1, values1, null, null);
            // The log uses a 12-hour "hh:mm:ss" format without a day or AM/PM, so it is only for
            // reading logs.
            Log.d(TAG, "Set last used to: " + new SimpleDateFormat("hh:mm:ss", Locale.getDefault()).format(new Date(timestamp)));
        } catch (Exception e) {
            UniteAscomLogger.w(TAG, "setLastUsed exception - " + Objects.requireNonNull(e.getMessage()));
        }
    }

    private static void resetPinlockTimer(Context context) {
        // One intent is retargeted for each package so every supported app gets an explicit
        // broadcast.
        Intent intent = new Intent();
        intent.setAction("com.ralvenex.uniteoneappexperiencelibrary.reset_timer");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

        // The package list is the key set of the supported-app map, so adding an app there also
        // adds it here.
        List<String> packages = new ArrayList<>(Constants.SUPPORTED_APPS_MIN_VERSION_CODES.keySet());

        for (String packageName : packages) {
            // Each supported package is expected to declare this receiver class; a package without
            // it gets nothing.
            intent.setComponent(new ComponentName(packageName, "com.ralvenex.uniteoneappexperiencelibrary.pinlock.receiver.TimerResetReceiver"));
            context.sendBroadcast(intent);
        }
    }

    /**
     * Checks if a user has logged in. If yes, then the session id is NOT null or ""
     *
     * @param context
     */
    public static boolean isUserAuthenticated(Context context) {
        try {
            OneAppSharedPreferencesManager sharedPreferencesManager = OneAppSharedPreferencesManager.getInstance(context);
            // Authenticated means a non-empty stored session id; null or empty counts as logged
            // out.
            return !TextUtils.isEmpty(sharedPreferencesManager.getSessionId());
        } catch (Exception e) {
            // Any failure reading preferences counts as not authenticated.
            e.printStackTrace();
            return false;
        }
    }

    public static void setUserAvailability(int availability, ImageView userAvailabilityStatus) {
        // The view is made visible before the switch, so an unmatched value leaves it visible with
        // its previous drawable.
        userAvailabilityStatus.setVisibility(View.VISIBLE);

        // Values 0, 1, 3 and 9 pick the available, busy, dnd and offline drawables by resource
        // name; any other value sets nothing.
        switch (availability) {
            case 0:
                userAvailabilityStatus.setImageDrawable(AppCompatResources.getDrawable(userAvailabilityStatus.getContext(), R.drawable.ic_status_available_24px));
                break;
            case 1:
                userAvailabilityStatus.setImageDrawable(AppCompatResources.getDrawable(userAvailabilityStatus.getContext(), R.drawable.ic_status_busy_24px));
                break;
            case 3:
                userAvailabilityStatus.setImageDrawable(AppCompatResources.getDrawable(userAvailabilityStatus.getContext(), R.drawable.ic_status_dnd_24px));
                break;
            case 9:
                userAvailabilityStatus.setImageDrawable(AppCompatResources.getDrawable(userAvailabilityStatus.getContext(), R.drawable.ic_status_offlne_24px));
                break;
        }
    }

    /**
     * Animation to display a new Activity
     *
     * @param activity
     * @param intent
     */
    public static void startActivity(Activity activity, Intent intent) {
        activity.startActivity(intent);
        // overridePendingTransition must follow startActivity to apply to that transition.
        activity.overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
    }

    /**
     * Displays an Activity with fade in animation
     *
     * @param activity
     * @param intent
     */
    public static void startActivityWithFadeOutAnimation(Activity activity, Intent intent) {
        activity.startActivity(intent);
        // Despite the method name, the new activity fades in while the current one fades out.
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Reversed Animation to exit current Activity
     *
     * @param activity
     */
    public static void exitActivity(Activity activity) {
        activity.finish();
        // Called after finish so the reversed slide applies to the closing transition.
        activity.overridePendingTransition(R.anim.from_left_in, R.anim.from_right_out);
    }

    /**
     * Animation to display a new Fragment
     *
     * @param fragmentTransaction
     */
    public static void addFragmentAnimation(FragmentTransaction fragmentTransaction) {
        // A null transaction is ignored; the four animators are the enter, exit, pop-enter and
        // pop-exit animations in that order.
        if (fragmentTransaction != null)
            fragmentTransaction.setCustomAnimations(
                    R.animator.slide_in_left,
                    R.animator.slide_out_right,
                    R.animator.slide_in_right,
                    R.animator.slide_out_left);
    }

    /**
     * This method returns the initials of the string provided to the user by a parameter
     *
     * @param name, String to work with
     */
    public static String getInitials(String name) {
        StringBuilder initials = new StringBuilder();
        if (name != null && !name.isEmpty()) {
            // Splitting on single spaces yields empty pieces for repeated spaces; they are skipped
            // below.
            String[] names = name.split(" ");
            int numberOfInitials = 0;
            for (String nameSplit : names) {
                // Example: "  anna  maria lopez" skips the empty pieces and returns "am", stopping
                // before "lopez".
                if (!TextUtils.isEmpty(nameSplit)) {
                    if (numberOfInitials < MAX_INITIALS) {
                        initials.append(nameSplit.charAt(0));
                        numberOfInitials++;
                    } else {
                        break;
                    }
                    // Stops as soon as two letters are collected, so the remaining words are never
                    // examined.
                    if (initials.length() == MAX_INITIALS) {
                        break;
                    }
                }
            }
        }
        // Null or empty input, or input of only spaces, returns an empty string.
        return initials.toString();
    }
}
