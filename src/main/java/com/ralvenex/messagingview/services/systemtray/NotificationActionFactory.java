/*
 * Maps an incoming intent's action string to the NotificationAction subclass that handles it. The
 * strings are checked in a fixed order and the first match wins. Actions that query pagings share
 * one static data source, which callers can swap through setDataSource before they create actions.
 * The restore action also receives a callback that builds alert and conversation actions for it.
 */
package com.ralvenex.messagingview.services.systemtray;

import android.content.Context;
import android.content.Intent;

import com.ralvenex.messagingview.utils.UspLoader;
import com.ralvenex.unite.library.accessor.Query;
import com.ralvenex.unitecommon.elements.usp.UspPaging;

import java.util.List;

final class NotificationActionFactory {

    /**
     * The default source loads through UspLoader with the application context, not the context
     * that was passed in.
     */
    private static PagingsQueryNotificationAction.UspPagingsDataSource sDataSource =
        new PagingsQueryNotificationAction.UspPagingsDataSource() {
            @Override
            public List<UspPaging> getPagings(final Context context, final Query<UspPaging> query) {
                return UspLoader.loadPagings(context.getApplicationContext(), query);
            }
        };

    /**
     * Replaces the source for every action created afterwards; actions already built keep the
     * source they were given.
     */
    static void setDataSource(PagingsQueryNotificationAction.UspPagingsDataSource dataSource) {
        sDataSource = dataSource;
    }

    private NotificationActionFactory() {
    }

    static NotificationAction createAction(Context context, Intent intent) {
        // A null intent gives an unknown action with no intent attached.
        if (null == intent) {
            return new UnknownNotificationAction(context);
        }

        // A null action matches none of the checks below, because each one calls equals on a
        // non-null string. It therefore falls through to the unknown action.
        String action = intent.getAction();

        if (DismissUnprocessedNotificationsAction.ACTION.equals(action)) {
            return new DismissUnprocessedNotificationsAction(context, intent, sDataSource);
        }

        if (DismissNotificationAction.ACTION.equals(action)) {
            return new DismissNotificationAction(context, intent);
        }

        if ("com.ralvenex.messagingview.services.systemtray.ClearProblemsAction.ACTION".equals(action)) {
            return new ClearProblemsAction(context, intent);
        }

        if (ProblemNotificationAction.ACTION.equals(action)) {
            return new ProblemNotificationAction(context, intent);
        }

        if ("com.ralvenex.messagingview.services.systemtray.AlarmNotificationAction.ACTION".equals(action)) {
            return new AlarmNotificationAction(context, intent);
        }

        if(ConversationNotificationAction.ACTION.equals(action)) {
            return new ConversationNotificationAction(context, intent, sDataSource);
        }

        if ("com.ralvenex.messagingview.services.systemtray.AlertNotificationAction.ACTION".equals(action)) {
            return new AlertNotificationAction(context, intent);
        }

        if ("com.ralvenex.messagingview.services.systemtray.RestoreUnprocessedAction.ACTION".equals(action)) {
            return new RestoreUnprocessedNotificationsAction(context, intent, sDataSource,
                    new UnprocessedActionsFactory(context));
        }

        if ("com.ralvenex.messagingview.services.systemtray.SystemErrorNotificationAction.ACTION".equals(action)) {
            return new SystemErrorNotificationAction(context, intent);
        }

        if (ClearSystemErrorAction.ACTION.equals(action)) {
            return new ClearSystemErrorAction(context, intent);
        }
        // Any unmatched action string ends here, and the intent is kept.
        return new UnknownNotificationAction(context, intent);
    }

    //Used by restore action
    private static class UnprocessedActionsFactory implements RestoreUnprocessedNotificationsAction.FactoryCallback {

        private final Context mContext;

        UnprocessedActionsFactory(Context context) {
            mContext = context;
        }

        @Override
        public NotificationAction createAlertAction(UspPaging paging, int priority, boolean headsUp) {
            Intent alertIntent = AlertNotificationAction.createActionIntent(paging, priority, headsUp);
            return new AlertNotificationAction(mContext, alertIntent);
        }

        @Override
        public NotificationAction createConversationAction(int priority) {
            Intent conversationIntent = ConversationNotificationAction.createActionIntent(priority, false);
            // Reads sDataSource at call time, so a source set later through setDataSource is used
            // here as well.
            return new ConversationNotificationAction(mContext, conversationIntent, sDataSource);
        }

    }

}
