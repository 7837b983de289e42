/*
 * Shows a cancelable, untitled dialog whose body text comes in through the fragment arguments and
 * whose single negative button dismisses it. newDialog stores the text and onCreate reads it back.
 * onCreateView builds the views, and onActivityCreated writes the text once the body view exists.
 */
package com.ralvenex.unite.axess.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.ralvenex.unite.utilities.MyLog;
import com.ralvenex.uniteidentityprovider.R;

public class ConfirmationDialogFragment extends DialogFragment implements View.OnClickListener {
    public static final String CONFIRMATION_DIALOG = "ConfirmationDialog";

    private static final String TAG = ConfirmationDialogFragment.class.getSimpleName();
    private static final String KEY_BODY = "body";
    private TextView mViewBody;
    private View mView;
    private String mResBody;
    private Button mViewNegative;

    /**
     * Use this instead of the constructor: onCreate reads getArguments() without a null check.
     */
    public static ConfirmationDialogFragment newDialog(String resBody) {
        ConfirmationDialogFragment fragment = new ConfirmationDialogFragment();

        Bundle args = new Bundle();
        args.putString(KEY_BODY, resBody);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MyLog.v(TAG, "onCreate");

        // Falls back to the csa_not_installed string when the arguments hold no body, or a null
        // one.
        mResBody = getArguments().getString(KEY_BODY, getString(R.string.csa_not_installed));
        setHasOptionsMenu(false);
        setCancelable(true);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        MyLog.v(TAG, "onSaveInstanceState()");
        // The body is saved under the same key the arguments use.
        outState.putString(KEY_BODY, mResBody);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MyLog.v(TAG, "onCreateView");

        mView =
            getActivity().getLayoutInflater().inflate(com.ralvenex.unite.axess.R.layout.fragment_confirmation, container);
        mViewBody = mView.findViewById(com.ralvenex.unite.axess.R.id.fragment_confirmation_body);

        mViewNegative = mView.findViewById(com.ralvenex.unite.axess.R.id.fragment_confirmation_negative);
        mViewNegative.setOnClickListener(this);

        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        MyLog.v(TAG, "onActivityCreated");
        // The text is set here because mViewBody is only bound in onCreateView.
        mViewBody.setText(mResBody);
    }

    @Override
    public void onClick(View view) {
        // The negative button is the only view with this listener, so any click closes the dialog.
        MyLog.v(TAG, "onClick");
        dismiss();
    }
}
