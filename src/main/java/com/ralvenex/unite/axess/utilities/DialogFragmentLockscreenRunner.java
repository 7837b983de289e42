/*
 * Gives the lockscreen runner the window of the dialog fragment's dialog, or null when the
 * fragment has no dialog, in which case the runner does nothing.
 */
package com.ralvenex.unite.axess.utilities;

import android.view.Window;

import androidx.fragment.app.DialogFragment;

public class DialogFragmentLockscreenRunner extends LockscreenRunner {
    private final DialogFragment mDialogFragment;

    public DialogFragmentLockscreenRunner(DialogFragment dialogFragment) {
        mDialogFragment = dialogFragment;
    }

    @Override
    protected Window getWindow() {
        Window window = null;
        if (mDialogFragment.getDialog() != null)
            window = mDialogFragment.getDialog().getWindow();

        return window;
    }

}
