/*
 * Two-button confirmation dialog whose title, body and button labels travel in the fragment
 * arguments. newInstance fills the arguments, onCreateView inflates the layout, reads them and
 * wires both buttons, and onViewCreated hides an empty title or body and sets the texts. onStart
 * tells a hosting activity that implements OnShowDialogListener that the dialog view is shown. A
 * click dismisses the dialog first and then reports onPositive or onNegative to the listener given
 * to setConfirmationDialogFragmentListener, which is a plain field rather than an argument.
 */
package com.ralvenex.messagingview.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.ralvenex.application.Trace;
import com.ralvenex.messagingview.interfaces.OnShowDialogListener;
import com.ralvenex.messagingviewlib.R;

public class ConfirmationDialogFragment extends DialogFragment implements View.OnClickListener {
    public static final String TAG_CONFIRMATION_DIALOG = "com.ralvenex.messagingview.fragments.ConfirmationDialog";
    private static final String LOG_TAG = ConfirmationDialogFragment.class.getName();

    /**
     * Bundle keys for the four strings; newInstance writes and onCreateView reads under the same
     * keys.
     */
    private static final String KEY_BUNDLE_TITLE = "key_bundle_title";
    private static final String KEY_BUNDLE_BODY = "key_bundle_body";
    private static final String KEY_BUNDLE_POSITIVE = "key_bundle_positive";
    private static final String KEY_BUNDLE_NEGATIVE = "key_bundle_negative";

    private String mTitle;
    private String mBody;
    private String mPositive;
    private String mNegative;

    private Button mPositiveButton;
    private Button mNegativeButton;
    private TextView mTitleTextView;
    private TextView mBodyTextView;

    private OnConfirmationDialogFragmentListener mConfirmationDialogFragmentListener;
    private OnShowDialogListener mOnShowDialogListener;

    public static ConfirmationDialogFragment newInstance(String title, String body, String positiveButtonLabel, String negativeButtonLabel) {
        ConfirmationDialogFragment confirmationDialog = new ConfirmationDialogFragment();
        Bundle args = new Bundle();
        args.putString(KEY_BUNDLE_TITLE, title);
        args.putString(KEY_BUNDLE_BODY, body);
        args.putString(KEY_BUNDLE_POSITIVE, positiveButtonLabel);
        args.putString(KEY_BUNDLE_NEGATIVE, negativeButtonLabel);
        confirmationDialog.setArguments(args);
        return confirmationDialog;
    }

    public interface OnConfirmationDialogFragmentListener {
        void onPositive();

        void onNegative();
    }

    public void setConfirmationDialogFragmentListener(OnConfirmationDialogFragmentListener confirmationDialogFragmentListener) {
        mConfirmationDialogFragmentListener = confirmationDialogFragmentListener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnShowDialogListener) {
            mOnShowDialogListener = (OnShowDialogListener) context;
        } else {
            Trace.warning("%s: Activity fragment attached to does not implement OnShowDialogListener.", LOG_TAG);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE removes the dialog's own title bar; the layout carries its own title
        // view.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View confirmationDialogRootView = inflater.inflate(R.layout.fragment_delete_confirmation, container);

        Bundle args = getArguments();
        // Without arguments the four string fields keep their previous values, null on a fresh
        // instance.
        if (args != null) {
            mTitle = args.getString(KEY_BUNDLE_TITLE);
            mBody = args.getString(KEY_BUNDLE_BODY);
            mPositive = args.getString(KEY_BUNDLE_POSITIVE);
            mNegative = args.getString(KEY_BUNDLE_NEGATIVE);
        }

        mTitleTextView = confirmationDialogRootView.findViewById(R.id.delete_confirmation_title);
        mBodyTextView = confirmationDialogRootView.findViewById(R.id.delete_confirmation_body);
        mPositiveButton = confirmationDialogRootView.findViewById(R.id.delete_confirmation_positive);
        mNegativeButton = confirmationDialogRootView.findViewById(R.id.delete_confirmation_negative);

        mPositiveButton.setOnClickListener(this);
        mNegativeButton.setOnClickListener(this);

        return confirmationDialogRootView;
    }

    @Override
    public void onViewCreated(View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // An empty title or body is set to GONE so it takes no space; for example, an empty title
        // leaves only the body and the buttons.
        mTitleTextView.setVisibility(mTitle.length() != 0 ? View.VISIBLE : View.GONE);
        mBodyTextView.setVisibility(mBody.length() != 0 ? View.VISIBLE : View.GONE);

        mTitleTextView.setText(mTitle);
        mBodyTextView.setText(mBody);
        mPositiveButton.setText(mPositive);
        mNegativeButton.setText(mNegative);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (null != mOnShowDialogListener) {
            // getView() is the root view returned from onCreateView.
            mOnShowDialogListener.onDialogShown(getView());
        }
    }

    @Override
    public void onDetach() {
        // Cleared so the dialog holds no reference to the activity after detaching.
        mOnShowDialogListener = null;
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        // Dismissing first closes the dialog even without a listener; the clicked view is matched
        // by identity against the two stored buttons.
        dismiss();
        if (mConfirmationDialogFragmentListener == null) {
            return;
        }

        if (v == mPositiveButton) {
            mConfirmationDialogFragmentListener.onPositive();
        } else if (v == mNegativeButton) {
            mConfirmationDialogFragmentListener.onNegative();
        }
    }
}
