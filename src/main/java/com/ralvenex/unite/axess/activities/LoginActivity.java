/*
 * Shows a spinning progress circle while it decides, on each resume, where the user goes. Stored
 * credentials lead straight to MainActivity. Otherwise, when the separate login app is reported
 * installed, its content provider supplies servers, parameters and user data. If neither holds, a
 * dialog reports that the required app is missing. When the provider has no server or no session,
 * the login app is started for a result. A RESULT_OK answer reruns the same decision, while a
 * cancel finishes this activity. Each successful path ends in handleLoginSuccess, which opens
 * MainActivity and finishes this screen.
 */
package com.ralvenex.unite.axess.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ralvenex.services.MedicOverlayService;
import com.ralvenex.unite.axess.R;
import com.ralvenex.unite.axess.activities.base.PermissionCheckActivity;
import com.ralvenex.unite.axess.fragments.ConfirmationDialogFragment;
import com.ralvenex.unite.axess.utilities.LoginUtilities;
import com.ralvenex.unite.dm.DeviceManagementWorker;
import com.ralvenex.unite.nm.NotificationMgrService;
import com.ralvenex.unite.um.Credentials;
import com.ralvenex.unite.utilities.MyLog;
import com.ralvenex.unite.utilities.SettingsHelper;
import com.ralvenex.uniteidentityprovider.CommonIntents;
import com.ralvenex.uniteidentityprovider.ContentProviderHelper;
import com.ralvenex.uniteidentityprovider.models.AxessUserDataForContentProvider;
import com.ralvenex.uniteidentityprovider.models.Parameter;
import com.ralvenex.uniteidentityprovider.models.Servers;

import java.util.List;

public class LoginActivity extends PermissionCheckActivity {

    private static final String TAG = "LoginActivity";

    /**
     * Status code sent with the success broadcast when credentials come from the content provider.
     */
    public static final int SERVER_SUCCESS = 200;

    /**
     * Length in milliseconds of one full turn of the progress circle.
     */
    private static final int ANIMATION_CIRCLE_TIME = 500;

    //Constants for animation
    private static final float ANIMATE_FROM = 0.0f;
    /**
     * A full turn from 0 to 360 degrees, pivoting at half the view's width and height, so the
     * circle spins about its own centre.
     */
    private static final float ANIMATE_TO = 360.0f;
    private static final float PIVOT_POINT = 0.5f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        ImageView progressCircle = findViewById(R.id.fragment_splash_progress_circle);
        // Turns at constant speed and restarts every 500 ms forever, so the screen keeps moving
        // while routing runs.
        Animation rotate = new RotateAnimation(ANIMATE_FROM, ANIMATE_TO,
                Animation.RELATIVE_TO_SELF, PIVOT_POINT,
                Animation.RELATIVE_TO_SELF, PIVOT_POINT);
        rotate.setDuration(ANIMATION_CIRCLE_TIME);
        rotate.setRepeatMode(Animation.RESTART);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        progressCircle.startAnimation(rotate);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Routing runs on every resume, not only on create, so coming back from the login app or a
        // dialog re-reads the stored credentials.
        handleScreenNavigationBasedOnUserAuthentication();
    }

    @Override
    protected void onDestroy() {
        MyLog.v(TAG, "onDestroy()");

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        MyLog.d(TAG, "User pressed back key, exiting");
        // Finishing closes the login screen outright instead of stepping back to an earlier
        // screen.
        finish();
    }

    /**
     * Credentials take priority: once SettingsHelper returns non-null credentials, the content
     * provider is never queried.
     */
    public void handleScreenNavigationBasedOnUserAuthentication() {
        //ask SharedPreferences if we have user
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        Credentials credentials = SettingsHelper.getCredentials(preferences);

        //if already logged in move to main screen
        if (credentials != null) {
            handleLoginSuccess();

        } else if (LoginUtilities.isAscomLoginAppInstalled(this)) {
            try {
                //Set content provider flag in shared preferences
                SettingsHelper.setAscomLoginAppInstalledValue(PreferenceManager.getDefaultSharedPreferences(this), true);

                // The site request goes out only when servers and its Axess entry are both
                // non-null. A null servers result also skips the environment flag.
                Servers servers = ContentProviderHelper.getServers(this);

                if (servers != null && servers.getAxess() != null) {
                    DeviceManagementWorker.requestSetSite(this, servers.getAxess());
                }

                if (servers != null) {
                    //Set environment info (release or test)
                    boolean isTest = servers.ismTestEnvironment();
                    SettingsHelper.setIsTestEnvironment(preferences, isTest);
                }

                List<Parameter> parameters = ContentProviderHelper.getAxessParameters(this);
                AxessUserDataForContentProvider userData = ContentProviderHelper.getAxessUser(this);

                // When servers is null, nothing further happens: no login and no dialog, and the
                // spinner stays on screen.
                if (servers != null) {
                    if (servers.getAxess() == null || userData.getmSessionId() == null) {
                        //server or session is missing, let the login app provide them
                        CommonIntents.startLoginActivityForResult(this);

                    } else {
                        // Order matters: the provider data is handled first, then
                        // handleLoginSuccess opens MainActivity, then the broadcast reports
                        // success with code 200.
                        LoginUtilities.handleCredentialsFromAscomLoginContentProvider(this, servers, parameters, preferences, userData);
                        handleLoginSuccess();
                        LoginUtilities.broadcastLoginStatusResponse(this, true, null, true, SERVER_SUCCESS);
                    }
                }
            } catch (Exception e) {
                // Any exception from the provider steps above reaches the user as a confirmation
                // dialog carrying its message.
                e.printStackTrace();
                final DialogFragment dialogFragment = ConfirmationDialogFragment.newDialog(e.getMessage());
                showDialogFragment(dialogFragment, "ConfirmationDialog");
            }
        } else {
            // With neither credentials nor the login app, the user only gets this dialog and no
            // route onward.
            final DialogFragment dialogFragment = ConfirmationDialogFragment.newDialog(getString(com.ralvenex.uniteidentityprovider.R.string.csa_not_installed));
            showDialogFragment(dialogFragment, "ConfirmationDialog");
        }
    }

    private void showDialogFragment(DialogFragment fragment, String tag) {
        MyLog.i(TAG, "Showing dialog " + tag);

        final FragmentManager fragmentManager = getSupportFragmentManager();

        // An existing dialog with the same tag is kept, or shown again if no longer added, instead of adding a second instance.
        final Fragment f = fragmentManager.findFragmentByTag(tag);

        if (null != f) {
            // A fragment that is found and still added is left alone, so no second copy appears.
            if (!f.isAdded()) {
                ((DialogFragment) f).show(fragmentManager, tag);
            }

        } else {
            final FragmentTransaction ft = fragmentManager.beginTransaction();

            //Only add to the back stack when it already has entries
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                ft.addToBackStack(null);
            }

            //Show new instance of dialog.
            fragment.show(ft, tag);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        //CSA edit was cancelled, quit app
        if (intent.hasExtra("activity_result") && intent.getIntExtra("activity_result", 1) == 0) {
            // Only an extra equal to 0 finishes. A missing extra, or any other value (the default
            // is 1), keeps the activity open.
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 is handled. OK reruns routing so the newly provided session is read,
        // cancel closes this screen, and any other result code does nothing.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                handleScreenNavigationBasedOnUserAuthentication();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                finish();
            }
        }
    }

    /**
     * Resources are requested before MainActivity starts. CLEAR_TOP brings an existing
     * MainActivity in the task forward and removes the activities above it.
     */
    private void handleLoginSuccess() {
        DeviceManagementWorker.requestGetResources(this);

        final Intent signedInIntent = new Intent(this, MainActivity.class);
        signedInIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(signedInIntent);

        // finish() only schedules the close, so the two notification calls below still run in this
        // call.
        finish();

        //Clear old alerts after login
        NotificationMgrService.muteUnreadAlerts(this, true);
        //Also clear conversation notifications
        MedicOverlayService.disallowToShowCoversationNotifications(this, true);
    }
}
