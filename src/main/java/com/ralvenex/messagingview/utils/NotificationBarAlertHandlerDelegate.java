/*
 * Implements AlertHandlerDelegate by dismissing the notification bar's paging notification
 * whenever an overflow dialog, a prompt dialog, an option image or a session close is handled. The
 * message and option arguments are ignored.
 */
package com.ralvenex.messagingview.utils;

import com.ralvenex.messagingview.NotificationBar;
import com.ralvenex.unitecommon.elements.usp.UspIm;
import com.ralvenex.unitecommon.elements.usp.UspImOption;
import com.ralvenex.unitecommon.elements.usp.UspPaging;

public class NotificationBarAlertHandlerDelegate implements AlertHandlerDelegate {
    /**
     * Every handler dereferences this field without a check, so the constructor must receive a
     * non-null bar.
     */
    private final NotificationBar mNotificationBar;

    public NotificationBarAlertHandlerDelegate(NotificationBar notificationBar) {
        mNotificationBar = notificationBar;
    }

    @Override
    public void handleShowOverflowDialog(UspIm message, UspImOption option, boolean showLimitationInfo, boolean hasPriority) {
        mNotificationBar.dismissPagingNotification();
    }

    @Override
    public void handleShowPromptDialog(UspIm uspIm, UspImOption uspIMPromptOption) {
        mNotificationBar.dismissPagingNotification();
    }

    @Override
    public void handleUspOptionImage(UspImOption uspImOption, UspIm uspIm) {
        mNotificationBar.dismissPagingNotification();
    }

    @Override
    public void handleCloseSession(UspPaging message) {
        mNotificationBar.dismissPagingNotification();
    }
}
