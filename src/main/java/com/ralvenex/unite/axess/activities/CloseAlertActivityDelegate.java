/*
 * Finishes one AlertActivity when a close session arrives for the paging it was opened with; every
 * other alert request is a no-op.
 */
package com.ralvenex.unite.axess.activities;

import android.app.Activity;

import com.ralvenex.messagingview.utils.AlertHandlerDelegate;
import com.ralvenex.unitecommon.elements.usp.UspIm;
import com.ralvenex.unitecommon.elements.usp.UspImOption;
import com.ralvenex.unitecommon.elements.usp.UspPaging;

import java.lang.ref.WeakReference;

/**
 * This delegate will close alarm activity
 * if received {@link UspPaging} is equal
 * to an {@link UspPaging} which was used to open the alert.
 */

public class CloseAlertActivityDelegate implements AlertHandlerDelegate
{
    /**
     * If the reference has been cleared, a matching close does nothing.
     */
    private WeakReference<Activity> mActivityRef;
    private UspPaging mAlertPaging;

    public CloseAlertActivityDelegate(AlertActivity activity, UspPaging alertPaging)
    {
        mActivityRef = new WeakReference<Activity>(activity);
        this.mAlertPaging = alertPaging;
    }

    @Override
    public void handleShowOverflowDialog(UspIm parentUSPIm, UspImOption notificationOption, boolean showAllOverflowOptions,
                                         boolean isOverflow)
    {
    }

    @Override
    public void handleShowPromptDialog(UspIm parentUSPIm, UspImOption notificationOption)
    {
    }

    @Override
    public void handleUspOptionImage(UspImOption imageUspOption, UspIm parentUspIm)
    {
    }

    @Override
    public void handleCloseSession(UspPaging uspPagingWithClose)
    {
        // A missing paging on either side never closes the activity.
        if(mAlertPaging == null || uspPagingWithClose == null)
        {
            return;
        }
        // The match uses getUniqueId alone, compared with ==; on a match the activity is finished
        // if it is still referenced.
        if(mAlertPaging.getUniqueId() == uspPagingWithClose.getUniqueId())
        {
            Activity activity = mActivityRef.get();
            if(activity == null) return;
            activity.finish();
        }
    }
}
