/*
 * Clears the conversation notification, then one notification for each alert paging that the
 * all-alerts query returns. It therefore needs a data source that can run that query.
 */
package com.ralvenex.messagingview.services.systemtray;

import android.content.Context;
import android.content.Intent;

import com.ralvenex.messagingview.NotificationIds;
import com.ralvenex.unite.library.mm.query.QueryAllAlerts;
import com.ralvenex.unitecommon.elements.usp.UspPaging;

import java.util.List;

class DismissUnprocessedNotificationsAction extends PagingsQueryNotificationAction {

    static final String ACTION = "com.ralvenex.messagingview.services.systemtray.DismissUnprocessedNotificationsAction.ACTION";

    static Intent createActionIntent() {
        //This intent is used to dismiss all 'unprocessed' notifications from the Notification bar
        Intent intent = new Intent();
        intent.setAction(ACTION);
        return intent;
    }

    DismissUnprocessedNotificationsAction(final Context context, final Intent intent,
        final UspPagingsDataSource dataSource) {
        super(context, intent, dataSource);
    }

    @Override
    void execute() {
        // The conversation notification needs no query and is cancelled first, so it is gone even
        // if the alert pagings fail to load.
        dismissConversationNotification();
        dismissAlertNotifications();
    }

    private void dismissConversationNotification() {
        cancelNotification(NotificationIds.CONVERSATION_ID);
    }

    private void dismissAlertNotifications() {
        List<UspPaging> paging = loadPagings(QueryAllAlerts.getInstance());
        for (UspPaging uspPaging : paging) {
            // Each alert's notification id is derived from its paging's unique id through
            // NotificationIds. An empty list cancels nothing.
            cancelNotification(NotificationIds.getFromAlertId(uspPaging.getUniqueId()));
        }
    }

}
