/*
 * Shows a full-screen dialog listing organisation system errors returned by
 * SystemErrorsRestRequest. onCreate sets the frameless style before the view exists, then
 * onCreateView inflates the layout, wires the toolbar's navigation button to remove the fragment,
 * and shows the test-environment banner when SettingsHelper reports one. It also shows a spinner
 * and hands the request a callback. On success the callback attaches a new adapter built from the
 * response; on failure it only hides the spinner and logs a warning.
 */
package com.ralvenex.unite.axess.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvenex.unite.am.models.unite.SystemStatusErrorResponseObject;
import com.ralvenex.unite.axess.R;
import com.ralvenex.unite.axess.adapters.SystemWarningsListViewAdapter;
import com.ralvenex.unite.axess.utilities.SystemErrorsRestRequest;
import com.ralvenex.unite.utilities.MyLog;
import com.ralvenex.unite.utilities.SettingsHelper;
import com.google.android.material.appbar.MaterialToolbar;

import java.util.List;

public class SystemWarningsFragment extends DialogFragment {

    /**
     * Equals the simple class name, "SystemWarningsFragment".
     */
    public static final String SYSTEM_WARNING_DIALOG = SystemWarningsFragment.class.getSimpleName();

    List<SystemStatusErrorResponseObject> itemList;

    /**
     * Kept as a field so both request callbacks can hide the spinner after onCreateView has
     * returned.
     */
    private ProgressBar indeterminateProgressBar;

    public SystemWarningsFragment() {
        super();
    }

    /**
     * Takes no arguments, so no argument Bundle is attached to the fragment.
     */
    public static SystemWarningsFragment newInstance() {
        return new SystemWarningsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View convertView = inflater.inflate(R.layout.fragment_system_warnings, container, false);

        MaterialToolbar toolbar = convertView.findViewById(R.id.toolbar);
        // Navigation removes this fragment through its own transaction on the activity's support
        // fragment manager; requireActivity throws IllegalStateException if the fragment is no
        // longer attached when clicked.
        toolbar.setNavigationOnClickListener(v -> {
            FragmentTransaction ft = requireActivity().getSupportFragmentManager().beginTransaction();
            ft.remove(this);
            ft.commit();
        });

        SharedPreferences mSharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The banner is only ever made visible here, never hidden, so its hidden state comes from
        // the layout.
        if (SettingsHelper.getIsTestEnvironment(mSharedPref)) {
            TextView mTextView = convertView.findViewById(R.id.is_test_environment_text);
            mTextView.setVisibility(View.VISIBLE);
        }

        RecyclerView recyclerView = convertView.findViewById(R.id.system_alerts_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(convertView.getContext()));

        indeterminateProgressBar = convertView.findViewById(R.id.systemErrorIndeterminateProgressBar);
        // Shown before the request is created; both callbacks hide it, so it stays visible only
        // while no answer has arrived.
        indeterminateProgressBar.setVisibility(View.VISIBLE);

        new SystemErrorsRestRequest(getContext(), new SystemErrorsRestRequest.SystemErrorRequestInterface() {
            @Override
            public void requestDone(SystemStatusErrorResponseObject object) {
                // Each successful response replaces the adapter with a new one, so the list always
                // reflects the latest response only.
                recyclerView.setAdapter(new SystemWarningsListViewAdapter(getContext(),
                        object.getOrganisationSystemErrors()));
                indeterminateProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void requestFailure() {
                // On failure no adapter is set, so the list stays empty and the user sees only the
                // hidden spinner.
                indeterminateProgressBar.setVisibility(View.GONE);
                MyLog.w("SystemWarningFragment", "System status request failed.");
            }
        });

        return convertView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so the frameless style and Holo theme are set before
        // the dialog is built.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light_DarkActionBar);
    }

}
