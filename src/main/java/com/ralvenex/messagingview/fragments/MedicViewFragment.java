/*
 * Base fragment that removes the four known dialog fragments, looked up by their tags, whenever it
 * pauses, so no menu, option list, prompt or confirmation sheet stays open without an answer. It
 * also offers a helper that sets the bottom margin of its view from the phone bar button size.
 */
package com.ralvenex.messagingview.fragments;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ralvenex.messagingview.utils.UiUtils;
import com.ralvenex.messagingviewlib.R;

/**
 * Base class for MedicView fragments
 */
public class MedicViewFragment extends Fragment {


    @Override
    public void onPause() {
        closeAllDialogFragments();

        super.onPause();
    }

    private void closeAllDialogFragments() {
        //close all dialogFragments that might be open without waiting any response from user
        final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // All removals go into one transaction, so the dialogs disappear together in a single
        // commit.
        FragmentTransaction ft = fragmentManager.beginTransaction();

        Fragment dialog = fragmentManager.findFragmentByTag(MenuDialog.TAG_MENU_DIALOG);
        if (dialog != null) {
            ft.remove(dialog);
        }

        dialog = fragmentManager.findFragmentByTag(OptionSelectDialogFragment.TAG_ALERT_OPTION_SELECT_DIALOG);
        if (dialog != null) {
            ft.remove(dialog);
        }

        dialog = fragmentManager.findFragmentByTag(ImResponsePromptDialogFragment.TAG_PROMPT_DIALOG);
        if (dialog != null) {
            ft.remove(dialog);
        }

        dialog = fragmentManager.findFragmentByTag("com.ralvenex.messagingview.fragments.ConfirmationDialog");
        if (dialog != null) {
            ft.remove(dialog);
        }

        // An empty transaction is never committed, which covers the case where no dialog was open.
        if (!ft.isEmpty()) {
            ft.commit();
        }
    }

    /**
     * Adjusts the bottom margin of this fragment's view, using the phone bar button size.
     */
    public void adjustBottomMargin(final boolean scanEnabled) {
        // getDimension returns the button size in pixels, and that size is passed to UiUtils with
        // the scan flag and this fragment's root view.
        UiUtils.adjustBottomMargin(getView(), scanEnabled, getResources().getDimension(R.dimen.phone_bar_button_size), getActivity().getBaseContext());
    }
}
