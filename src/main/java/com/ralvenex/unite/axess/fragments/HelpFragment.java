/*
 * A full-screen dialog that shows a bundled HTML help page in a WebView loaded from the app's
 * asset folder, with a toolbar navigation button that dismisses it. onCreate builds a lockscreen
 * runner, and onActivityCreated runs it once the host activity exists. The page's scroll offset is
 * saved in onPause and put back in onResume, so returning to the dialog keeps the reading
 * position. A banner text is made visible when the test-environment setting is on. When the dialog
 * is destroyed inside MainActivity, it sets that activity's overlay service state to 2.
 */
package com.ralvenex.unite.axess.fragments;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.ralvenex.unite.axess.R;
import com.ralvenex.unite.axess.activities.MainActivity;
import com.ralvenex.unite.axess.utilities.DialogFragmentLockscreenRunner;
import com.ralvenex.unite.axess.utilities.LockscreenRunner;
import com.ralvenex.unite.utilities.SettingsHelper;
import com.google.android.material.appbar.MaterialToolbar;

public class HelpFragment extends DialogFragment {
    public static final String HELP_PAGE_DIALOG = HelpFragment.class.getSimpleName();
    private static final String TAG = HelpFragment.class.getSimpleName();
    private static final String ASSET_FOLDER = "file:///android_asset/";

    /**
     * Scroll offsets taken in onPause and reapplied in onResume; they start at 0, so the first
     * display opens at the top. They live only in fields, so a recreated fragment starts at the
     * top again.
     */
    private int mScrollX = 0;
    private int mScrollY = 0;
    private ActionBarFragment mActionBar;
    private LockscreenRunner mLockscreenRunner;

    private WebView mWebView;

    public static HelpFragment newInstance() {
        HelpFragment fragment = new HelpFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLockscreenRunner = new DialogFragmentLockscreenRunner(this);
        // Called in onCreate because the dialog style has to be set before the dialog itself is
        // created.
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_help, container, false);

        MaterialToolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> this.dismiss());

        mWebView = view.findViewById(R.id.fragment_help_webview);
        WebSettings webSettings = mWebView.getSettings();
        // JavaScript is enabled for the help page, which is loaded only from the app's own asset
        // folder.
        webSettings.setJavaScriptEnabled(true);

        String helpPage = getString(R.string.help_page_name) + ".html";

        String url = ASSET_FOLDER + helpPage;
        mWebView.loadUrl(url);

        if (SettingsHelper.getIsTestEnvironment(PreferenceManager.getDefaultSharedPreferences(getActivity()))) {
            TextView testText = view.findViewById(R.id.is_test_environment_text);
            testText.setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the activity is created, so the runner can rely on the host activity
        // existing.
        mLockscreenRunner.runConditonally();
    }

    @Override
    public void onResume() {
        // Undoes the INVISIBLE set in onPause before the saved offsets are applied.
        mWebView.setVisibility(View.VISIBLE);
        mWebView.scrollTo(mScrollX, mScrollY);
        super.onResume();
    }

    @Override
    public void onPause() {
        mScrollX = mWebView.getScrollX();
        mScrollY = mWebView.getScrollY();
        mWebView.setVisibility(View.INVISIBLE);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The overlay state is only changed when the host is MainActivity; other hosts are left
        // alone.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setMedicOverlayServiceState(2);
        }
    }
}
