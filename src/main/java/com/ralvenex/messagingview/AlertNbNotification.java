package com.ralvenex.messagingview;

import com.ralvenex.application.Trace;
import com.ralvenex.messagingview.interfaces.INotificationHandler;
import com.ralvenex.notificationmgr.NotificationMgrNotification;
import com.ralvenex.unitecommon.elements.usp.UspPaging;

/**
 * Class representing the behavior and information of notification bar notifications about alerts
 */
public class AlertNbNotification extends PagingNbNotification {


    public AlertNbNotification(NotificationMgrNotification notification, UspPaging pagingMessage) {
        super(notification, pagingMessage);
    }

    /** Reports the dismissal of the notification to the handler.
     *
     * @param notificationHandler {@link INotificationHandler} The handler that is told about the dismissal.
     */
    @Override
    public void onDismiss(INotificationHandler notificationHandler) {
        // Superclass handling always runs first. The handler is told only when both it and the
        // paging message exist, by the message's unique id; otherwise only a warning is traced.
        super.onDismiss(notificationHandler);
        if (notificationHandler != null && getUspPaging() != null) {
            notificationHandler.dismissNotification(getUspPaging().getUniqueId());
        } else {
            Trace.warning("Could not report dismissal of notification to handler.");
        }
    }

}
