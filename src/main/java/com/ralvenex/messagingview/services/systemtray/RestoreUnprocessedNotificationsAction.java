/*
 * Rebuilds the system tray from stored data: execute first runs the conversation action with the
 * priority from its intent, then loads every alert through the data source and runs an alert
 * action for each one MessagingUtils.isNeedToRestore accepts. The actions themselves come from the
 * FactoryCallback, so this class only decides which are run and in what order.
 */
package com.ralvenex.messagingview.services.systemtray;

import android.content.Context;
import android.content.Intent;

import com.ralvenex.messagingview.utils.MessagingUtils;
import com.ralvenex.unite.library.mm.query.QueryAllAlerts;
import com.ralvenex.unitecommon.elements.usp.UspPaging;

/**
 * Posts the conversation summary again and the notification of every alert not yet processed.
 */
class RestoreUnprocessedNotificationsAction extends PagingsQueryNotificationAction {

    static final String ACTION = "com.ralvenex.messagingview.services.systemtray.RestoreUnprocessedAction.ACTION";

    private static final String EXTRA_CONVERSATION_PRIORITY = "com.ralvenex.messagingview.services.systemtray.RestoreUnprocessedAction.EXTRA_CONVERSATION_PRIORITY";

    /**
     * Builds the actions that post the restored notifications.
     */
    interface FactoryCallback {
        NotificationAction createAlertAction(UspPaging paging, int priority, boolean headsUp);

        NotificationAction createConversationAction(int priority);
    }

    static Intent createActionIntent(int conversationPriority, int alertPriority, boolean isAllowedToActOnLockscreen) {
        Intent intent = new Intent();
        intent.setAction(ACTION);
        intent.putExtra(EXTRA_CONVERSATION_PRIORITY, conversationPriority);
        // The alert priority is stored under the inherited notification priority key, not under a
        // key of this class.
        intent.putExtra(EXTRA_NOTIFICATION_PRIORITY, alertPriority);
        intent.putExtra(EXTRA_ALLOWED_TO_ACT_ON_LOCKSCREEN, isAllowedToActOnLockscreen);
        return intent;
    }

    /**
     * Supplies the actions that are run; this class never posts a notification itself.
     */
    private final FactoryCallback mFactoryCallback;

    RestoreUnprocessedNotificationsAction(final Context context, final Intent intent,
        final UspPagingsDataSource dataSource, final FactoryCallback factoryCallback) {
        super(context, intent, dataSource);
        mFactoryCallback = factoryCallback;
    }

    @Override
    void execute() {
        // The conversation notification is run before any alert; a missing priority extra gives 0.
        mFactoryCallback.createConversationAction(getIntent().getIntExtra(EXTRA_CONVERSATION_PRIORITY, 0)).execute();

        boolean isAllowedToActOnLockscreen = getIntent().getBooleanExtra(EXTRA_ALLOWED_TO_ACT_ON_LOCKSCREEN, false);
        // Alerts the isNeedToRestore check rejects are skipped. Every restored alert gets the same
        // priority and lock-screen flag, so, for example, three qualifying alerts produce three
        // alert actions that differ only in their paging.
        for (UspPaging uspPaging : loadPagings(QueryAllAlerts.getInstance())) {
            if (MessagingUtils.isNeedToRestore(uspPaging)) {
                mFactoryCallback.createAlertAction(uspPaging, getPriority(), isAllowedToActOnLockscreen).execute();
            }
        }
    }

}
