/*
 * Base for the bottom-sheet dialogs here. When the host activity implements
 * OnMedicViewDialogFragmentListener, it is told the dialog is shown on each resume and dismissed
 * on each pause. Because these calls follow the resume and pause cycle, a dialog that stays open
 * while its host goes to the background reports several shown and dismissed pairs.
 */
package com.ralvenex.messagingview.fragments;

import android.content.Context;

import androidx.annotation.NonNull;

import com.ralvenex.messagingview.interfaces.OnMedicViewDialogFragmentListener;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public abstract class MedicViewDialogFragment extends BottomSheetDialogFragment {


    private OnMedicViewDialogFragmentListener mOnMedicViewDialogFragmentListener;

    @Override
    public void onResume() {
        super.onResume();

        if (mOnMedicViewDialogFragmentListener != null) {
            mOnMedicViewDialogFragmentListener.onDialogShown();
        }
    }

    @Override
    public void onPause() {
        if (mOnMedicViewDialogFragmentListener != null) {
            mOnMedicViewDialogFragmentListener.onDialogDismissed();
        }

        super.onPause();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        if (context instanceof OnMedicViewDialogFragmentListener) {
            // A host that does not implement the interface leaves the field null, and both
            // callbacks are then skipped.
            mOnMedicViewDialogFragmentListener = (OnMedicViewDialogFragmentListener)context;
        }
    }
}
