/*
 * Shows a spinning circle and, once allPermissionsAreGranted() reports true, picks the first real
 * screen. That is AddSiteActivity when no site URL is stored, MainActivity when stored credentials
 * are still valid, and LoginActivity otherwise. onStart records whether the separate login app is
 * installed, and that flag chooses between two routes. With the app present, routing is posted at
 * once. Without it, a receiver for the device-manager system response is registered, and routing
 * waits on a background HandlerThread. The wait is either a fixed delay or, when no site is
 * stored, a site request followed by up to three seconds for the response.
 */
package com.ralvenex.unite.axess.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvenex.unite.axess.BuildConfig;
import com.ralvenex.unite.axess.R;
import com.ralvenex.unite.axess.activities.base.PermissionCheckActivity;
import com.ralvenex.unite.dm.DeviceManagementWorker;
import com.ralvenex.unite.sm.AvailabilityController;
import com.ralvenex.unite.sm.SupervisionManager;
import com.ralvenex.unite.um.Credentials;
import com.ralvenex.unite.um.UserManagementWorker;
import com.ralvenex.unite.utilities.MyLog;
import com.ralvenex.unite.utilities.SettingsHelper;

/**
 * Splash screen that routes to the add site, login or main screen.
 */
public class SplashActivity extends PermissionCheckActivity {
    private static final String TAG = "SplashActivity";

    /**
     * Name of the background HandlerThread that runs the delayed routing.
     */
    private static final String SPLASH_ACTIVITY_BACKGROUND_HANDLER = "SplashActivity";

    /**
     * Delay in ms before routing when a site is stored, and before the site request when none is.
     */
    private static final int SPLASH_TIMEOUT = 1000;

    /**
     * Delay in ms before routing after a site request, used if no system response arrives first;
     * the receiver can cut it short.
     */
    private static final int TIMEOUT_WAITING_DEVICE_MGR_RESPONSE = 3000;

    //Constants for animation
    private static final float ANIMATION_ROTATION_FROM = 0.0f;
    private static final float ANIMATION_ROTATION_TO = 360.0f;
    private static final int ANIMATION_TIME = 500;
    private static final float PIVOT_HALF = 0.5f;

    /**
     * Registered in onStart only while the login-app flag is false, and unregistered in onStop
     * under the same check.
     */
    private BroadcastReceiver mDeviceManagerBroadcastReceiver;

    /**
     * Every routing step is posted here, so evaluateExitConditions runs on the HandlerThread, not
     * on the main thread.
     */
    private Handler mBackgroundThreadHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If another activity already roots this task and credentials exist, the splash closes
        // unseen. Calling finish() in onCreate skips onStart through onStop, so only onDestroy
        // runs, which is why it checks the handler for null.
        if (!isTaskRoot() && SettingsHelper.getCredentials(PreferenceManager.getDefaultSharedPreferences(this)) != null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_splash);

        final ImageView progressCircle = findViewById(R.id.fragment_splash_progress_circle);

        final Animation rotate = new RotateAnimation(
                ANIMATION_ROTATION_FROM,
                ANIMATION_ROTATION_TO,
                Animation.RELATIVE_TO_SELF,
                PIVOT_HALF,
                Animation.RELATIVE_TO_SELF,
                PIVOT_HALF
        );

        rotate.setDuration(ANIMATION_TIME);
        rotate.setRepeatMode(Animation.RESTART);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        progressCircle.startAnimation(rotate);

        // The thread lives until onDestroy quits its looper.
        final HandlerThread handlerThread = new HandlerThread(SPLASH_ACTIVITY_BACKGROUND_HANDLER);
        handlerThread.start();

        mBackgroundThreadHandler = new Handler(handlerThread.getLooper());

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        //put the is_test_environment text if it's a test one
        if (SettingsHelper.getIsTestEnvironment(preferences)) {
            final TextView textViewTestEnvironment = findViewById(R.id.is_test_environment_text);

            textViewTestEnvironment.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs before the flag is read below, so the receiver decision uses the state that was
        // just checked.
        checkIfAscomLoginIsInstalled();

        if (!SettingsHelper.isAscomLoginAppInstalled(PreferenceManager.getDefaultSharedPreferences(this))) {
            mDeviceManagerBroadcastReceiver = new DeviceManagerBroadcastReceiver();

            final IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.ralvenex.unite.dm.intent.action.SET_SYSTEM_RESP");

            // From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED, so broadcasts
            // from other apps do not reach it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(mDeviceManagerBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(mDeviceManagerBroadcastReceiver, intentFilter);
            }
        }
    }

    /**
     * Compares the live package check with the stored flag. Without credentials, the flag simply
     * follows the live check, and SupervisionManager is told whenever the two differed, for
     * example stored false and now installed, or stored true and now gone. With credentials, only
     * a change from not installed to installed acts on it: the flag is set, a logout is requested
     * and SupervisionManager is told.
     */
    private void checkIfAscomLoginIsInstalled() {
        final Credentials credentials = SettingsHelper.getCredentials(PreferenceManager.getDefaultSharedPreferences(this));
        final boolean isAscomLoginAppInstalled = isAscomLoginAppInstalled(this);

        //Store ascom login installed status in shared preferences.
        if (credentials == null) {
            //Inform SupervisionManager that ASCOMLogin has been installed/uninstalled
            if (SettingsHelper.isAscomLoginAppInstalled(PreferenceManager.getDefaultSharedPreferences(this)) != isAscomLoginAppInstalled) {
                SupervisionManager.setIntentActionAscomLoginInstalled(getApplicationContext());
            }
            SettingsHelper.setAscomLoginAppInstalledValue(PreferenceManager.getDefaultSharedPreferences(this), isAscomLoginAppInstalled);
        } else {
            //Logout if ASCOMlogin has been installed and no logout has occured so far
            if (!SettingsHelper.isAscomLoginAppInstalled(PreferenceManager.getDefaultSharedPreferences(this)) && isAscomLoginAppInstalled) {
                //Store that ascom login has been installed in shared preferences.
                SettingsHelper.setAscomLoginAppInstalledValue(PreferenceManager.getDefaultSharedPreferences(this), true);

                //send logout due to AscomLogin installed
                UserManagementWorker.requestLogoutDueToAscomLoginInstalled(this);

                //Inform SupervisionManager that ASCOMLogin has been installed
                SupervisionManager.setIntentActionAscomLoginInstalled(getApplicationContext());
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When permissions are missing, nothing is posted and the splash stays on its spinner.
        if (allPermissionsAreGranted()) {
            route();
        }
    }

    @Override
    protected void onPause() {
        // Pending routing is posted again by route() on the next resume.
        mBackgroundThreadHandler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mBackgroundThreadHandler != null) {
            // Quitting the looper ends the HandlerThread and drops any messages still queued.
            mBackgroundThreadHandler.getLooper().quit();
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        // Mirrors the check in onStart, which registered the receiver only when this flag was
        // false.
        if (!SettingsHelper.isAscomLoginAppInstalled(PreferenceManager.getDefaultSharedPreferences(this))) {
            unregisterReceiver(mDeviceManagerBroadcastReceiver);
        }

        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Back is only logged, so the splash cannot be left while routing is pending.
        MyLog.v(TAG, "onBackPressed()");
    }

    /**
     * Three timings follow. With the login app installed, routing is evaluated at once. With a
     * site stored, it is evaluated after 1000 ms. With no site, a site is requested at 1000 ms and
     * routing is evaluated at 3000 ms, unless the system response arrives first.
     */
    private void route() {
        if (!SettingsHelper.isAscomLoginAppInstalled(PreferenceManager.getDefaultSharedPreferences(this))) {
            final String sitePath = SettingsHelper.getSiteUrl(PreferenceManager.getDefaultSharedPreferences(this));

            if (!TextUtils.isEmpty(sitePath)) {
                mBackgroundThreadHandler.postDelayed(this::evaluateExitConditions, SPLASH_TIMEOUT);

            } else {
                mBackgroundThreadHandler.postDelayed(() -> DeviceManagementWorker.requestSetSite(this, null), SPLASH_TIMEOUT);

                mBackgroundThreadHandler.postDelayed(this::evaluateExitConditions, TIMEOUT_WAITING_DEVICE_MGR_RESPONSE);
            }

        } else {
            mBackgroundThreadHandler.post(this::evaluateExitConditions);
        }
    }

    private void evaluateExitConditions() {
        MyLog.v(TAG, "evaluateExitConditions()");

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        final Credentials credentials = SettingsHelper.getCredentials(preferences);

        final String sitePath = SettingsHelper.getSiteUrl(preferences);

        final Intent mainIntent;

        //If ASCOMLogin is not installed use old logic
        if (!SettingsHelper.isAscomLoginAppInstalled(PreferenceManager.getDefaultSharedPreferences(this))) {
            if (TextUtils.isEmpty(sitePath)) {
                //When we don't have a sitePath, we move to the Add Site activity.
                mainIntent = new Intent(this, AddSiteActivity.class);

            } else if (credentials != null && credentials.getValidTo() > System.currentTimeMillis()) {
                //If we already have valid credentials and still didn't reach the ValidTo just move to Main activity.
                mainIntent = new Intent(this, MainActivity.class);

                // Only on this path, with the login app absent, are availability and supervision
                // state refreshed before MainActivity opens.
                AvailabilityController.getInstance().actualizeAvailabilityStatusIfNeeded();
                SupervisionManager.stateRequest(getApplicationContext());

            } else {
                mainIntent = new Intent(this, LoginActivity.class);
            }

        } else { //ASCOMLogin is installed
            //If we already have valid credentials and still didn't reach the ValidTo just move to Main activity.
            if (credentials != null && credentials.getValidTo() > System.currentTimeMillis()) {
                mainIntent = new Intent(this, com.ralvenex.unite.axess.activities.MainActivity.class);

            } else {
                mainIntent = new Intent(this, com.ralvenex.unite.axess.activities.LoginActivity.class);
            }

            // With the login app installed, the target starts in a fresh task that replaces the
            // current one. CLEAR_TASK takes effect only together with NEW_TASK.
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mainIntent);

        // The splash always finishes after handing off, whichever target was chosen.
        finish();
    }

    /**
     * Reacts only to the set-system response action, which triggers routing at once instead of
     * waiting for the 3000 ms fallback.
     */
    private final class DeviceManagerBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            final String action = intent.getAction();

            if ("com.ralvenex.unite.dm.intent.action.SET_SYSTEM_RESP".equals(action)) {
                // Replaces the pending timed fallback and runs on the same background handler
                // thread.
                mBackgroundThreadHandler.removeCallbacksAndMessages(null);
                mBackgroundThreadHandler.post(SplashActivity.this::evaluateExitConditions);
            }
        }
    }

    /*** Check if AscomLogin has been installed ***/
    public static boolean isAscomLoginAppInstalled(Context context) {
        final String apkName = BuildConfig.APPLICATION_ID;
        if (apkName.contentEquals("com.ralvenex.unite.axess_alerts")) {
            return true;
        }

        final PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo("com.ralvenex.unitecommonservicesapp", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        try {
            pm.getPackageInfo("com.ralvenex.unitecommonservicesapp.private", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return false;
    }
}
