/*
 * Handles notification actions by passing them as intents through NotificationMgrIntents and
 * MedicViewIntents with the stored Context. A null context is logged in the constructor and turns
 * every method into a no-op.
 */
package com.ralvenex.messagingview.services;

import android.content.Context;

import com.ralvenex.application.Trace;
import com.ralvenex.medicviewlib.MedicViewIntents;
import com.ralvenex.messagingview.interfaces.INotificationHandler;
import com.ralvenex.notificationmgr.NotificationMgrIntents;
import com.ralvenex.unitecommon.elements.usp.UspPaging;

public class MedicViewNotificationHandler implements INotificationHandler {
    private final Context mContext;

    public MedicViewNotificationHandler(Context aContext) {
        if (aContext == null) {
            Trace.error("MedicViewNotificationHandler: constructor was passed null context ");

        }
        // The context is stored even when null; each method checks it before use.
        mContext = aContext;
    }

    @Override
    public void dismissNotification(long aMessageId) {
        if (null == mContext) {
            return;
        }

        NotificationMgrIntents.dismissMessageNotification(mContext, aMessageId);
    }

    @Override
    public void clickedNotification(UspPaging uspPaging) {
        if (null == mContext) {
            return;
        }
        if (uspPaging == null) {
            Trace.warning("MedicViewNotificationHandler: clickedNotification UspPaging passed null");
            return;
        }
        // A paging with a counterpart is a conversation; this is logged and ignored rather than
        // opened.
        if (uspPaging.hasCounterpart()) {
            Trace.error("Conversation was shown as overlay. It is not expected behaviour. Doing nothing.");
            return;
        }
        // Opens the alert by the paging's unique id.
        MedicViewIntents.openAlert(mContext, uspPaging.getUniqueId(), false);
    }

    @Override
    public void muteWarningNotification(int aCategoryIconMaskResId) {
        if (null != mContext) {
            NotificationMgrIntents.muteWarningNotification(mContext, aCategoryIconMaskResId);
        }
    }
}
