/*
 * Shows alert dialogs in a fragment manager on behalf of an AlertHandler. The fragment manager is
 * held weakly, so each dialog method first checks that it is still reachable; if it is not, the
 * method logs a warning and does nothing. Image requests open ImageViewerActivity instead, and
 * close-session requests are ignored.
 */
package com.ralvenex.unite.axess.activities;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ralvenex.application.Trace;
import com.ralvenex.messagingview.fragments.ImResponsePromptDialogFragment;
import com.ralvenex.messagingview.fragments.OptionSelectDialogFragment;
import com.ralvenex.messagingview.utils.AlertHandler;
import com.ralvenex.messagingview.utils.AlertHandlerDelegate;
import com.ralvenex.unitecommon.elements.usp.UspIm;
import com.ralvenex.unitecommon.elements.usp.UspImOption;
import com.ralvenex.unitecommon.elements.usp.UspPaging;

import java.lang.ref.WeakReference;

public class AlertDialogDelegate implements AlertHandlerDelegate {

    /**
     * A null get() is taken to mean the owning activity is gone, since the weak reference lets its
     * fragment manager be collected.
     */
    private final WeakReference<FragmentManager> mFragmentManagerRef;
    private final Context mContext;
    private final AlertHandler mAlertHandler;

    public AlertDialogDelegate(Context context, FragmentManager fragmentManager, AlertHandler alertHandler) {
        mContext = context;
        mAlertHandler = alertHandler;
        mFragmentManagerRef = new WeakReference<>(fragmentManager);
    }

    @Override
    public void handleShowOverflowDialog(UspIm parentUspIm, UspImOption notificationOption, boolean showAllOverflowOptions, boolean isOverflow) {
        final FragmentManager fragmentManager = mFragmentManagerRef.get();
        if(fragmentManager == null)
        {
            Trace.warning("Alert handler was called when activity was destroyed.");
            return;
        }

        // Prevent showing multiple dialogs.
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Removal and addition happen in one transaction, so a previous option dialog with this
        // tag is replaced rather than stacked.
        Fragment fragment = fragmentManager.findFragmentByTag("com.ralvenex.messagingview.fragments.AlertOptionSelectDialog");
        if (fragment != null) {
            ft.remove(fragment);
        }

        // The transaction joins the back stack only when the back stack already has entries.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            ft.addToBackStack(null);
        }

        OptionSelectDialogFragment optionSelectDialogFragment = OptionSelectDialogFragment.newInstance(parentUspIm, notificationOption, showAllOverflowOptions, isOverflow);

        // Option callbacks go to the hosting activity when the context is a MainActivity or
        // AlertActivity, and to the alert handler for any other context.
        if (mContext instanceof MainActivity) {
            optionSelectDialogFragment.setOnOptionListener((MainActivity) mContext);
        } else if (mContext instanceof AlertActivity) {
            optionSelectDialogFragment.setOnOptionListener((AlertActivity) mContext);
        } else {
            optionSelectDialogFragment.setOnOptionListener(mAlertHandler);
        }

        ft.add(optionSelectDialogFragment, "com.ralvenex.messagingview.fragments.AlertOptionSelectDialog");
        // commitAllowingStateLoss avoids an exception if state was already saved, and
        // executePendingTransactions applies the dialog at once, so a following call finds it by
        // tag.
        ft.commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
    }

    @Override
    public void handleShowPromptDialog(UspIm parentImToDisplay, UspImOption notificationOptionToDisplay) {
        final FragmentManager fragmentManager = mFragmentManagerRef.get();
        if(fragmentManager == null)
        {
            Trace.warning("Alert handler was called when activity was destroyed.");
            return;
        }

        // Unlike the option dialog, an existing prompt is not removed first and the transaction is
        // not executed immediately; the listener is always the alert handler.
        ImResponsePromptDialogFragment fragment = ImResponsePromptDialogFragment.newInstance(parentImToDisplay, notificationOptionToDisplay);
        fragment.setOnOptionListener(mAlertHandler);
        fragmentManager.beginTransaction().add(fragment, "com.ralvenex.messagingview.fragments.PromptDialog").commitAllowingStateLoss();
    }

    @Override
    public void handleUspOptionImage(UspImOption imageUspOption, UspIm parentUspIm) {
        // Does not use the fragment manager, so the viewer still opens after the activity's
        // fragment manager is gone.
        ImageViewerActivity.start(
                mContext.getApplicationContext(),
                parentUspIm,
                imageUspOption);
    }

    @Override
    public void handleCloseSession(UspPaging uspPagingWithClose) {
    }
}
