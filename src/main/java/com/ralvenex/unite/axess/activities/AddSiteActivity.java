/*
 * Presents a form where the user enters a site URL, checks it locally and asks the
 * device-management worker to set it, then moves to LoginActivity when the response broadcast
 * reports success. The same path runs when an axess new-site URI arrives, at launch or later: it
 * logs the user out, fills the field and clicks submit. While the activity is started, a second
 * receiver follows supervision state replies and disables the form while the no-network code is
 * current. mErrorCode holds the previous supervision code so a later code can decide whether to
 * re-enable the form, and a looping rotation on the progress image acts as a spinner between
 * submit and the reply.
 */
package com.ralvenex.unite.axess.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvenex.unite.axess.AxessIntents;
import com.ralvenex.unite.axess.R;
import com.ralvenex.unite.axess.activities.base.PermissionCheckActivity;
import com.ralvenex.unite.axess.utilities.UiHelper;
import com.ralvenex.unite.axess.utilities.ViewAnimationHelper;
import com.ralvenex.unite.dm.DeviceManagementWorker;
import com.ralvenex.unite.sm.SupervisionManager;
import com.ralvenex.unite.um.UserManagementWorker;
import com.ralvenex.unite.utilities.MyLog;
import com.ralvenex.unite.utilities.SettingsHelper;

import okhttp3.HttpUrl;

public class AddSiteActivity extends PermissionCheckActivity implements View.OnClickListener,
        TextView.OnEditorActionListener {

    private static final String TAG = "AddSiteActivity";

    // UI references.
    private EditText mInputUrlView;
    private TextView mErrorMessageView;
    private Button mSubmitButton;
    private ImageView mProgressBar;
    private RelativeLayout mErrorLayout;

    /**
     * One full turn around the image centre every 500 ms, restarting endlessly at linear speed,
     * until handleError or clearErrorsAndAnimations cancels it.
     */
    private Animation mRotateAnimation;
    private static final int ANIMATION_TIME = 500;
    private static final float PIVOT_POINT = .5f;
    private static final float ANIMATE_FROM = 0.0f;
    private static final float ANIMATE_TO = 360.0f;

    private BroadcastReceiver mSupervisionBroadcastReceiver;
    private BroadcastReceiver mDeviceManagerBroadcastReceiver;

    /**
     * Last supervision code received; it starts at 0, and handleSupervisionStateChange compares
     * each new code with it before overwriting it.
     */
    private int mErrorCode = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MyLog.i(TAG, "onCreate()");
        // Set up the add-site form.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_site);

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        final String siteUrl = SettingsHelper.getSiteUrl(preferences);

        mInputUrlView = (EditText) findViewById(R.id.fragment_add_site_url);
        mSubmitButton = (Button) findViewById(R.id.fragment_add_site_process_button);
        mProgressBar = (ImageView) findViewById(R.id.fragment_add_site_progress_circle);
        mErrorLayout = (RelativeLayout) findViewById(R.id.fragment_add_site_error_layout);
        mErrorMessageView = (TextView) findViewById(R.id.fragment_add_site_alert_text);
        final TextView appVersionView = (TextView) findViewById(R.id.fragment_add_site_app_version);

        UiHelper.hideFooterOnKeyboardEvent(
                findViewById(R.id.fragment_add_site_layout),
                findViewById(R.id.fragment_add_site_footer),
                this);

        mRotateAnimation = new RotateAnimation(
                ANIMATE_FROM, ANIMATE_TO,
                Animation.RELATIVE_TO_SELF, PIVOT_POINT,
                Animation.RELATIVE_TO_SELF, PIVOT_POINT);
        mRotateAnimation.setDuration(ANIMATION_TIME);
        mRotateAnimation.setRepeatMode(Animation.RESTART);
        mRotateAnimation.setRepeatCount(Animation.INFINITE);
        mRotateAnimation.setInterpolator(new LinearInterpolator());

        mSubmitButton.setOnClickListener(this);
        mInputUrlView.setOnEditorActionListener(this);

        // Set text of url from preferences
        if (siteUrl != null) {
            // Any stored site URL pre-fills the field; a new-site intent handled just below
            // overwrites it.
            mInputUrlView.setText(siteUrl);
        }

        UiHelper.initAppVersionView(this, appVersionView);

        // The launch intent goes through onNewIntent, so a new-site URI behaves the same whether
        // it starts the activity or arrives while it runs.
        Intent intent = getIntent();
        if (intent != null) {
            onNewIntent(intent);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Both receivers are created and registered anew on every start, so onStop must unregister
        // them each cycle; the state request is sent last, once the supervision receiver can hear
        // its reply.
        mSupervisionBroadcastReceiver = new SupervisionBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ralvenex.unite.sm.intent.action.STATE_RESP");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(mSupervisionBroadcastReceiver, intentFilter, RECEIVER_EXPORTED);
        } else {
            registerReceiver(mSupervisionBroadcastReceiver, intentFilter);
        }

        mDeviceManagerBroadcastReceiver = new DeviceManagerBroadcastReceiver();
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction("com.ralvenex.unite.dm.intent.action.SET_SYSTEM_RESP");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(mDeviceManagerBroadcastReceiver, localIntentFilter, RECEIVER_EXPORTED);
        } else {
            registerReceiver(mDeviceManagerBroadcastReceiver, localIntentFilter);
        }

        SupervisionManager.stateRequest(this);
    }

    @Override
    protected void onStop() {
        // The supervision receiver always exists here because onStart created it. The
        // device-manager one may already have been unregistered and cleared by handleSuccess,
        // hence the null check, since unregistering a receiver twice throws
        // IllegalArgumentException.
        unregisterReceiver(mSupervisionBroadcastReceiver);
        if (mDeviceManagerBroadcastReceiver != null) {
            unregisterReceiver(mDeviceManagerBroadcastReceiver);
            mDeviceManagerBroadcastReceiver = null;
        }
        super.onStop();
    }

    @Override
    protected void onNewIntent(final Intent aIntent) {
        MyLog.d(TAG, "onNewIntent() called with: aIntent = [" + aIntent + "]");

        if (aIntent == null) {
            return;
        }

        final Uri data = aIntent.getData();

        if (AxessIntents.isAxessUriScheme(data)) {
            if (AxessIntents.isNewSite(data)) {
                final String siteUrl = AxessIntents.getNewSite(data);
                // getNewSite returns null when the URI lacks a d parameter, and that case is
                // ignored.
                if (siteUrl != null) {
                    onRequestToChangeSite(siteUrl);
                }
            }
        }
    }

    private void onRequestToChangeSite(String aSiteUrl) {
        MyLog.i(TAG, "Got request to change site. Go to Add-site state");
        // Ensure that we are in the Logged-out state, before entering a new site.
        UserManagementWorker.requestLogout(this);
        mInputUrlView.setText(aSiteUrl);
        // performClick goes through onClick, so the injected URL is checked and submitted exactly
        // like a typed one.
        mSubmitButton.performClick();
    }

    /**
     * Handles a state change for supervision
     *
     */
    private void handleSupervisionStateChange(int aCode) {
        // Worked example: codes 2 then 1 disable the form with the no-network error and then
        // re-enable it; code 1 after 0 changes nothing; code 0 after 1 or 2 clears errors and
        // re-enables the form.
        if (2 == aCode) {
            handleError(R.string.supervision_error_login_no_network);
            setFormEnabled(false);
        }
        else if (1 == aCode) {
            if (2 == mErrorCode) {
                clearErrorsAndAnimations();
                setFormEnabled(true);
            }
        }
        else if (aCode == 0) {
            if (2 == mErrorCode
                    || 1 == mErrorCode) {
                clearErrorsAndAnimations();
                setFormEnabled(true);
            }
        }
        // Stored for every code, including unmatched ones, so the next call compares against the
        // latest.
        mErrorCode = aCode;
    }

    @Override
    public void onClick(View aView) {
        if (mSubmitButton == aView) {
            submit();
        }
    }

    @Override
    public boolean onEditorAction(TextView aTextView, int aActionId, KeyEvent aEvent) {
        // Only the Done action on the URL field submits; returning false for anything else lets
        // the default editor handling run.
        if ((mInputUrlView == aTextView) && aActionId == EditorInfo.IME_ACTION_DONE) {
            submit();
            return true;
        }
        return false;
    }

    private void submit() {
        MyLog.v(TAG, "submit()");
        // Hide soft keyboard
        UiHelper.hideSoftKeyboard(this, mInputUrlView);
        final String siteUrl = mInputUrlView.getText().toString();
        // The spinner starts and any earlier error hides before validation, so an invalid URL
        // reaches handleError, which stops the spinner again.
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressBar.startAnimation(mRotateAnimation);
        ViewAnimationHelper.hideWithAnimation(mErrorLayout);
        // OkHttp's HttpUrl.parse returns null for text without an http or https scheme or with an
        // unparsable host, so such input never reaches the device-management worker.
        if (HttpUrl.parse(siteUrl) == null) {
            handleError(R.string.add_site_not_a_valid_url);
            return;
        }
        MyLog.v(TAG, "SetSystemRequest()");
        // The outcome arrives later as a SET_SYSTEM_RESP broadcast handled by
        // DeviceManagerBroadcastReceiver.
        DeviceManagementWorker.requestSetSite(this, siteUrl);
    }

    private void handleSuccess() {
        // Unregistering here stops further responses from reaching this finishing activity, and
        // the null field tells onStop not to unregister it again.
        if (mDeviceManagerBroadcastReceiver != null) {
            unregisterReceiver(mDeviceManagerBroadcastReceiver);
            mDeviceManagerBroadcastReceiver = null;
        }
        Toast.makeText(this,
                R.string.add_site_successful,
                Toast.LENGTH_SHORT)
                .show();
        Intent intent = new Intent(this, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK replaces the current task, so back navigation cannot return to
        // the add-site form.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }


    /**
     * Stops and resets the spinner, then shows the error layout with the given string resource;
     * clearErrorsAndAnimations does the same steps but hides the layout.
     */
    private void handleError(int aErrorResourceId) {
        MyLog.v(TAG, "showErrorMessage(" + aErrorResourceId + ")");
        mRotateAnimation.cancel();
        mRotateAnimation.reset();
        mProgressBar.clearAnimation();
        mProgressBar.setVisibility(View.INVISIBLE);
        ViewAnimationHelper.showWithAnimation(mErrorLayout);
        mErrorMessageView.setText(aErrorResourceId);
    }


    /**
     * Enables or disables the form
     *
     * @param aEnabled true to enable the form, false to disable it
     */
    private void setFormEnabled(boolean aEnabled) {
        mSubmitButton.setEnabled(aEnabled);
        mInputUrlView.setEnabled(aEnabled);
    }


    private void clearErrorsAndAnimations() {
        mRotateAnimation.cancel();
        mRotateAnimation.reset();
        mProgressBar.clearAnimation();
        mProgressBar.setVisibility(View.INVISIBLE);
        ViewAnimationHelper.hideWithAnimation(mErrorLayout);
    }

    /**
     * Package-visible accessors for the live receivers; the device-manager one reads null after
     * success or stop.
     */
    BroadcastReceiver getSupervisionBroadcastReceiver() {
        return mSupervisionBroadcastReceiver;
    }

    BroadcastReceiver getDeviceManagerBroadcastReceiver() {
        return mDeviceManagerBroadcastReceiver;
    }

    private class SupervisionBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context aContext, Intent aIntent) {
            if (aIntent == null) {
                return;
            }
            if ("com.ralvenex.unite.sm.intent.action.STATE_RESP".equals(aIntent.getAction())) {
                // A missing code extra becomes 999, which matches no branch in
                // handleSupervisionStateChange.
                final int code = aIntent.getIntExtra("code", 999);
                handleSupervisionStateChange(code);
            }
        }
    }

    private final class DeviceManagerBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context aContext, Intent aIntent) {
            if (aIntent == null) {
                return;
            }
            MyLog.d(TAG, "Received aIntent with action: " + aIntent.getAction());
            if ("com.ralvenex.unite.dm.intent.action.SET_SYSTEM_RESP".equals(aIntent.getAction())) {
                // Example: 200 calls handleSuccess, 406 shows the not-acceptable message, and any
                // other value, including -1 when the extra is missing, shows the
                // service-unavailable message.
                final int result = aIntent.getIntExtra("code", -1);
                if (200 == result) {
                    handleSuccess();
                } else if (406 == result) {
                    handleError(R.string.add_site_not_acceptable);
                } else {
                    handleError(R.string.add_site_service_unavailable);
                }
            }
        }
    }
}
