/*
 * Shows a bottom-sheet prompt that asks the user to type a reply for one option of a message, then
 * hands the typed text back through OnOptionListener. newInstance stores the message and option as
 * parcelable arguments. onCreateView reads them, fills in the prompt text, wires both buttons to
 * this fragment and may switch the field to numeric input. The soft keyboard is raised once the
 * view exists and lowered on stop, on cancel and before a button dismisses the sheet. A failed
 * show that throws IllegalStateException is logged and dropped instead of crashing the caller.
 */
package com.ralvenex.messagingview.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ralvenex.application.Trace;
import com.ralvenex.messagingview.interfaces.OnOptionListener;
import com.ralvenex.messagingview.utils.UiUtils;
import com.ralvenex.messagingviewlib.R;
import com.ralvenex.unitecommon.elements.usp.UspIm;
import com.ralvenex.unitecommon.elements.usp.UspImOption;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Prompt for user input.
 */
public class ImResponsePromptDialogFragment extends MedicViewDialogFragment implements View.OnClickListener {
    /**
     * MedicViewFragment looks the dialog up by this tag and removes it when its host pauses, so
     * callers must add the dialog under this tag for that cleanup to reach it.
     */
    public static final String TAG_PROMPT_DIALOG = "com.ralvenex.messagingview.fragments.PromptDialog";

    private static final String KEY_BUNDLE_USPIM = "key_bundle_uspim";
    private static final String KEY_BUNDLE_USPIMOPTION = "key_bundle_uspimoption";
    /**
     * Only the OK button carries this tag, and onClick uses a non-null view tag to tell OK apart
     * from Cancel.
     */
    private static final String BUTTON_OK_TAG = "button_ok";

    private TextView mPromptTextView;
    private EditText mEditText;

    private UspIm mUspIm;
    private UspImOption mUspImOption;

    private OnOptionListener mOnOptionListener;

    public ImResponsePromptDialogFragment() {
        // Required empty public constructor
    }

    /**
     * Passing the data through arguments rather than fields lets the framework restore it when it
     * recreates the fragment through the empty constructor.
     */
    public static ImResponsePromptDialogFragment newInstance(final @NonNull UspIm uspIm, final @NonNull UspImOption option) {
        ImResponsePromptDialogFragment dialog = new ImResponsePromptDialogFragment();

        Bundle args = new Bundle();
        args.putParcelable(KEY_BUNDLE_USPIM, uspIm);
        args.putParcelable(KEY_BUNDLE_USPIMOPTION, option);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(BottomSheetDialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = requireActivity().getLayoutInflater().inflate(R.layout.fragment_prompt_dialog, container);

        if (getArguments() != null) {
            mUspIm = getArguments().getParcelable(KEY_BUNDLE_USPIM);
            mUspImOption = getArguments().getParcelable(KEY_BUNDLE_USPIMOPTION);
        }

        // The fields stay null when the arguments are missing, and then no view below is looked up
        // or wired, so mEditText is only set when both parcelables are present.
        if (mUspImOption != null && mUspIm != null) {
            String promptText = mUspImOption.getPromptText();

            mPromptTextView = v.findViewById(R.id.prompt_text);
            if (mPromptTextView != null) {
                mPromptTextView.setText(promptText);
            }

            Button btnCancel = v.findViewById(R.id.button_cancel);
            btnCancel.setOnClickListener(this);

            Button btnOk = v.findViewById(R.id.button_ok);
            btnOk.setOnClickListener(this);
            btnOk.setTag(BUTTON_OK_TAG);
            btnOk.setSelected(true);

            mEditText = v.findViewById(R.id.edit_text);

            // 1 = numeric input requested
            if (mUspImOption.getPromptForUserInputType() == 1) {
                mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
            }

        }

        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Runs after onCreateView, so mEditText has already been looked up whenever both arguments
        // were present.
        super.onViewCreated(view, savedInstanceState);

        //open keyboard
        UiUtils.showKeyboard(mEditText.getContext());
    }

    @Override
    public void onStop() {
        // Hiding the keyboard on every stop covers exits that bypass onClick and onCancel, such as
        // the host going to the background.
        UiUtils.hideKeyboard(mEditText);

        super.onStop();
    }


    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        // Showing after the host has saved its state throws IllegalStateException; the exception
        // is logged and no dialog appears.
        try {
            super.show(manager, tag);
        } catch (IllegalStateException ex) {
            Trace.exception(ex, "Exception while trying to show %s. Canceling the show request...", getClass().getSimpleName());
        }
    }

    @Override
    public int show(@NonNull FragmentTransaction transaction, @Nullable String tag) {
        // Stays -1 when showing failed; otherwise it holds the id returned by the committed
        // transaction.
        int ret = -1;
        try {
            ret = super.show(transaction, tag);
        } catch (IllegalStateException ex) {
            Trace.exception(ex, "Exception while trying to show %s. Canceling the show request...", getClass().getSimpleName());
        }
        return ret;
    }

    public void setOnOptionListener(OnOptionListener mOnOptionListener) {
        this.mOnOptionListener = mOnOptionListener;
    }

    @Override
    public void onClick(View view) {
        // Clicks do nothing while no listener is set. With a listener set, both buttons hide the
        // keyboard and dismiss the sheet, but only OK reports the text.
        if (mOnOptionListener != null && mPromptTextView != null) {
            String prompt = mEditText.getText().toString();

            // Example: tapping Cancel, which has no tag, skips onPromptResponse, so the listener
            // is not told about the dismissal; tapping OK on an empty field sends an empty string.
            if (view.getTag() != null) {
                mOnOptionListener.onPromptResponse(mUspIm, mUspImOption, prompt);
            }
            UiUtils.hideKeyboard(mEditText);

            dismiss();
        }
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // The activity can be null once the dialog is detached; hiding the keyboard is then
        // skipped.
        FragmentActivity activity = getActivity();
        if (activity != null){
            InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // A cancel comes from back or a tap outside the sheet, which bypasses onClick, so the
            // keyboard has to be hidden here as well.
            imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        }
    }
}
