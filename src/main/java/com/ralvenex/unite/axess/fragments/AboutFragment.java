/*
 * Shows a full-screen About dialog with the app version, the saved server details, the stored user
 * name, the device model, the OS release and a disclaimer block. onCreateView binds every view
 * first. It then fills them from the package manager, from the default shared preferences through
 * SettingsHelper and from Build, and builds the disclaimer from string resources and a fixed date.
 * Five taps on the version text open a hidden logger menu. The lock-screen check runs once the
 * activity exists, and destroying the dialog reports a state to a MainActivity host.
 */
package com.ralvenex.unite.axess.fragments;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.ralvenex.unite.axess.R;
import com.ralvenex.unite.axess.activities.MainActivity;
import com.ralvenex.unite.axess.utilities.DialogFragmentLockscreenRunner;
import com.ralvenex.unite.axess.utilities.LockscreenRunner;
import com.ralvenex.unite.um.Credentials;
import com.ralvenex.unite.utilities.MyLog;
import com.ralvenex.unite.utilities.SettingsHelper;
import com.ralvenex.uniteascomlogger.UniteAscomLogger;
import com.google.android.material.appbar.MaterialToolbar;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AboutFragment extends DialogFragment {
    public static final String ABOUT_PAGE_DIALOG = "AboutFragment";
    private static final String TAG = AboutFragment.class.getSimpleName();
    private ActionBarFragment mActionBar;
    private TextView mAppVersion;
    private TextView mAppName;
    /**
     * Both start empty, so the version view shows a blank string rather than null when the package
     * lookup below fails.
     */
    private String mVersionName = "";
    private String mVersionNumber = "";
    private TextView mServerName;
    private TextView mServerUrl;
    private TextView mServerVersion;
    private TextView mUserName;
    private TextView mDeviceModel;
    private TextView mOsVersion;
    private TextView mDisclaimerVersion;
    private TextView mUdi;
    private TextView mManufDate;
    private TextView mItemNumber;
    private LockscreenRunner mLockscreenRunner;
    private TextView mPrivacyPolicy;

    public static AboutFragment newInstance() {
        return new AboutFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The runner is only built here; it runs later in onActivityCreated.
        mLockscreenRunner = new DialogFragmentLockscreenRunner(this);

        // setStyle must be called before the dialog is created, so onCreate is the latest point
        // where the full-screen theme still applies.
        this.setStyle(STYLE_NORMAL, R.style.FullScreenDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View aboutView =
            requireActivity().getLayoutInflater().inflate(R.layout.fragment_about, container, false);

        // Every view field is null until bindViews runs, so it must come before any setText below.
        bindViews(aboutView);

        MaterialToolbar myToolbar = aboutView.findViewById(R.id.toolbar);
        myToolbar.setNavigationOnClickListener(v -> dismiss());

        mPrivacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());

        // Builds whose package name ends in ".private" get " Private" appended to the name text
        // taken from the layout.
        if (getContext().getPackageName().endsWith(".private")) {
            mAppName.setText(mAppName.getText() + " Private");
        }

        try {
            PackageInfo packageInfo = requireActivity().getPackageManager().getPackageInfo(requireActivity().getPackageName(), 0);
            mVersionName = packageInfo.versionName;
            mVersionNumber = replaceLast(mVersionName, "." + packageInfo.versionCode, "");
        } catch (PackageManager.NameNotFoundException e) {
            MyLog.e(TAG, "Unable to set mVersionName and packageName!", e);
        }

        mAppVersion.setText(mVersionName);
        setTouchListenerOnAppVersionView();

        // Set specified values into the corresponding views

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mServerName.setText(SettingsHelper.getSiteName(prefs));
        mServerUrl.setText(SettingsHelper.getSiteUrl(prefs));
        mServerVersion.setText(SettingsHelper.getSiteVersion(prefs));

        // When no credentials are stored, the user name view keeps whatever text the layout gave
        // it.
        Credentials credendials = SettingsHelper.getCredentials(prefs);
        if (credendials != null) {
            mUserName.setText(credendials.getUserName());
        }

        mDeviceModel.setText(Build.MODEL);
        mOsVersion.setText(Build.VERSION.RELEASE);

        // The test-environment notice is only ever switched to visible here; nothing in this class
        // hides it again.
        if (SettingsHelper.getIsTestEnvironment(PreferenceManager.getDefaultSharedPreferences(getActivity()))) {
            ((TextView) aboutView.findViewById(R.id.is_test_environment_text)).setVisibility(View.VISIBLE);
        }

        fillDisclaimer();

        return aboutView;
    }

    private void setTouchListenerOnAppVersionView() {
        mAppVersion.setOnTouchListener(new View.OnTouchListener() {
            // The counter lives in the anonymous listener, so it lasts as long as the view does
            // and is reset only on reaching five, never by elapsed time.
            int nrOfTaps = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // performClick runs for every touch event, including down and move, while only
                // ACTION_UP counts as a tap.
                v.performClick();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    nrOfTaps++;
                    // On the fifth release the count restarts at zero, so taps ten, fifteen and so
                    // on open the hidden menu again.
                    if (nrOfTaps == 5) {
                        nrOfTaps = 0;

                        FragmentManager fm = getActivity().getSupportFragmentManager();
                        if (fm != null) {
                            UniteAscomLogger.showHiddenMenuDialog(fm);
                        }
                    }
                }
                // Returning true consumes every event, so the view gets no other touch handling.
                return true;
            }
        });
    }

    /**
     * toReplace is treated as a regular expression: the greedy (.*) with (?s) captures everything
     * up to its last match, which is then swapped for replacement. Dots in toReplace match any
     * character, and a $ or backslash in replacement is read as a group reference or escape.
     */
    public static String replaceLast(String string, String toReplace, String replacement) {
        return string.replaceFirst("(?s)(.*)" + toReplace, "$1" + replacement);
    }

    private void bindViews(View aboutView) {
        mAppVersion = aboutView.findViewById(R.id.fragment_about_app_version);
        mAppName = aboutView.findViewById(R.id.application_name_text_view);
        mServerName = aboutView.findViewById(R.id.fragment_about_server_name);
        mServerUrl = aboutView.findViewById(R.id.fragment_about_server_url);
        mServerVersion = aboutView.findViewById(R.id.fragment_about_server_version);
        mUserName = aboutView.findViewById(R.id.fragment_about_user_name);
        mDeviceModel = aboutView.findViewById(R.id.fragment_about_device_model);
        mOsVersion = aboutView.findViewById(R.id.fragment_about_os_version);
        mDisclaimerVersion =
            aboutView.findViewById(R.id.fragment_about_version_number_in_disclaimer);
        mUdi = aboutView.findViewById(R.id.fragment_about_item_UDI);
        mManufDate = aboutView.findViewById(R.id.fragment_about_date_of_Manufacture);
        mItemNumber = aboutView.findViewById(R.id.fragment_about_item_number);
        mPrivacyPolicy = aboutView.findViewById(R.id.privacy_policy_item);
    }

    private void fillDisclaimer() {
        String udiVersion = getString(R.string.udi_version);
        mDisclaimerVersion.setText(udiVersion);

        // This fixed epoch-millisecond timestamp gives the same manufacture date on every run;
        // both formatters below use the device's default time zone and locale.
        Date date = new Date(1771347368551L);

        final String dateFormat = "yyyy-MM-dd";
        SimpleDateFormat dateFormatter = new SimpleDateFormat(dateFormat);
        String manufDate = dateFormatter.format(date);
        mManufDate.setText(manufDate);

        final String udiDateFormat = "yyMMdd";
        SimpleDateFormat udiDateFormatter = new SimpleDateFormat(udiDateFormat);
        String udiDate = udiDateFormatter.format(date);

        // The UDI joins bracketed identifiers: (01) with the UDI body string, (10) with the UDI
        // version, and (11) with the same date as six yyMMdd digits.
        String udi = "(01)" +
            getString(R.string.disclaimer_udi_body) +
            "(10)" +
            udiVersion +
            "(11)" +
            udiDate;
        mUdi.setText(udi);

        String itemNumber = getString(R.string.disclaimer_item_number_body);
        mItemNumber.setText(itemNumber);
    }

    //
    // Lifecycle events
    //

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The lock-screen check is deferred until the host activity is attached.
        mLockscreenRunner.runConditonally();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // On teardown only a MainActivity host is given state 2; any other host is left untouched.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setMedicOverlayServiceState(2);
        }
    }
}
