/*
 * Routes notification events from the messaging view: dismissals go to NotificationMgrService, and
 * clicks on an alert open it through MedicViewIntents. A null context at construction is only
 * logged, so each handler checks mContext and does nothing when it is null.
 */
package com.ralvenex.unite.nm;

import android.content.Context;

import com.ralvenex.medicviewlib.MedicViewIntents;
import com.ralvenex.messagingview.interfaces.INotificationHandler;
import com.ralvenex.unite.utilities.MyLog;
import com.ralvenex.unitecommon.elements.usp.UspPaging;

/**
 * Implements the notification events of INotificationHandler.
 */
public class AxessNotificationHandler implements INotificationHandler {

    private static final String TAG =
            AxessNotificationHandler.class.getSimpleName();

    private Context mContext;

    public AxessNotificationHandler(Context context) {
        if (context != null) {
            mContext = context;
        } else {
            MyLog.e(TAG, "AxessNotificationHandler was passed null Context");
        }
    }

    @Override
    public void dismissNotification(long aUniqueUspPagingId) {
        MyLog.d(TAG, "dismissNotification() called with: aUniqueUspPagingId = [" + aUniqueUspPagingId + "]");
        if (mContext == null) {
            MyLog.e(TAG, "null context passed to dismiss the notification!");
            return;
        }
        // Dismissal is keyed by the paging's unique id, the same value clickedNotification uses to
        // open an alert.
        NotificationMgrService.dismissMessageNotification(mContext, aUniqueUspPagingId);
    }

    @Override
    public void clickedNotification(UspPaging aPaging) {
        if (mContext == null) {
            return;
        } else if (aPaging == null) {
            MyLog.e(TAG, "MedicViewNotificationHandler: clickedNotification UspPaging passed null");
            return;
        }
        // Pagings that have a counterpart are only logged and not opened; the rest open by unique
        // id.
        if (aPaging.hasCounterpart()) {
            MyLog.e(TAG, "Conversation was shown as overlay. It is not expected behaviour. Doing nothing.");
        } else {
            MedicViewIntents.openAlert(mContext, aPaging.getUniqueId(), false);
        }
    }

    @Override
    public void muteWarningNotification(int aKey) {

    }
}
