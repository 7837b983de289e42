/*
 * A full-screen dialog that hosts a SettingsFragment declared in its layout. It finds that
 * fragment by container id in its child fragment manager. The toolbar's navigation button
 * dismisses the dialog and removes the settings fragment in a child transaction. The lockscreen
 * runner is created in onCreate and run in onActivityCreated. A test-environment banner shows when
 * that setting is on. On destroy inside MainActivity, it sets the overlay service state to 2.
 */
package com.ralvenex.unite.axess.fragments;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.ralvenex.unite.axess.R;
import com.ralvenex.unite.axess.activities.MainActivity;
import com.ralvenex.unite.axess.fragments.bases.SettingsFragment;
import com.ralvenex.unite.axess.utilities.DialogFragmentLockscreenRunner;
import com.ralvenex.unite.axess.utilities.LockscreenRunner;
import com.ralvenex.unite.utilities.SettingsHelper;
import com.google.android.material.appbar.MaterialToolbar;

public class SettingsFragmentWrapper extends DialogFragment {
    public static final String SETTINGS_PAGE_DIALOG = SettingsFragmentWrapper.class.getSimpleName();
    private static final String TAG = SettingsFragmentWrapper.class.getSimpleName();

    private SettingsFragment mContent;
    private LockscreenRunner mLockscreenRunner;

    public static SettingsFragmentWrapper newInstance() {
        SettingsFragmentWrapper fragment = new SettingsFragmentWrapper();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLockscreenRunner = new DialogFragmentLockscreenRunner(this);
        // Set in onCreate because the dialog style must be fixed before the dialog is created.
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_settings_fragment_wrapper, container, false);

        MaterialToolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> {
            // Dismisses first, then removes the content fragment. If mContent is null, an empty
            // transaction is still committed.
            dismiss();
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            if (mContent != null) {
                ft.remove(mContent);
            }
            ft.commit();
        });

        // Looked up by container id in the child fragment manager, which holds the fragment
        // inflated from the layout; null when no fragment is found there.
        mContent = (SettingsFragment) getChildFragmentManager()
                .findFragmentById(R.id.view_settings_fragment_wrapper_content);

        if (SettingsHelper.getIsTestEnvironment(PreferenceManager.getDefaultSharedPreferences(
                getActivity()))) {
            TextView testText = view.findViewById(R.id.is_test_environment_text);
            testText.setVisibility(View.VISIBLE);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs once the host activity is created, after the view and content fragment are set up.
        mLockscreenRunner.runConditonally();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Only a MainActivity host has its overlay state changed.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setMedicOverlayServiceState(2);
        }
    }
}
