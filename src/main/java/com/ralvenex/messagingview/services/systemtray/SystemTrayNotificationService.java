/*
 * Every static helper builds an action intent and sends it to this service with start. An
 * IntentService queues the intents it receives and handles them one after another on a single
 * worker thread, so notification actions never run concurrently and keep the order in which they
 * were started. Extras and action strings are defined by each action class; this service only
 * routes the intents.
 */
package com.ralvenex.messagingview.services.systemtray;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.ralvenex.notificationmgr.alarm.AlarmNotification;
import com.ralvenex.unitecommon.elements.usp.UspPaging;

/**
 * Posts and removes the system tray notifications. The static helpers build the intent of one
 * NotificationAction and start this service, which executes the actions one at a time on its
 * worker thread.
 */
public class SystemTrayNotificationService extends IntentService {

    public SystemTrayNotificationService() {
        // The class name becomes the name of the worker thread.
        super(SystemTrayNotificationService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // NotificationActionFactory chooses the action from the intent; an unrecognized intent
        // ends up with an action that only logs.
        NotificationActionFactory.createAction(this, intent).execute();
    }

    private static void start(Context context, Intent intent) {
        // setClass makes the intent explicit while keeping the action string the factory uses to
        // choose the action.
        intent.setClass(context, SystemTrayNotificationService.class);
        context.startService(intent);
    }

    public static void showAlertNotification(Context context, UspPaging paging, int priority, boolean isAllowedToActOnLockscreen) {
        start(context, AlertNotificationAction.createActionIntent(paging, priority, isAllowedToActOnLockscreen));
    }

    public static void showCallSetupNotification(Context context, UspPaging paging, int priority, boolean isOngoingCall,
            boolean isAllowedToActOnLockscreen) {
        // Call setups use the AlertNotificationAction overload that also takes the ongoing-call
        // flag.
        start(context, AlertNotificationAction.createActionIntent(paging, priority, isAllowedToActOnLockscreen, isOngoingCall));
    }

    public static void showConversationNotification(Context context, int priority, boolean showAsHeadsUp) {
        start(context, ConversationNotificationAction.createActionIntent(priority, showAsHeadsUp));
    }

    public static void updateConversationNotificationWithHiddenHeadsUp(Context context, int priority) {
        // Posts the conversation notification again with heads-up turned off, so it is updated
        // without popping up.
        showConversationNotification(context, priority, false);
    }

    public static void showAlarmNotification(Context context, AlarmNotification alarm, int priority) {
        start(context, AlarmNotificationAction.createActionIntent(alarm, priority));
    }

    public static void dismissNotification(Context context, int notificationId) {
        start(context, DismissNotificationAction.createActionIntent(notificationId));
    }

    public static void showProblemNotification(Context context, int problemTypes, boolean limitedUniteAccess, int priority) {
        start(context, ProblemNotificationAction.createActionIntent(problemTypes, limitedUniteAccess, priority));
    }

    public static void clearAllProblemNotifications(Context context) {
        // Like the other clear and dismiss helpers, this sends an intent that carries only its
        // action.
        start(context, ClearProblemsAction.createActionIntent());
    }

    public static void restoreUnprocessedNotifications(Context context, int conversationPriority, int alertPriority,
            boolean isAllowedToActOnLockscreen) {
        start(context, RestoreUnprocessedNotificationsAction.createActionIntent(conversationPriority, alertPriority,
                isAllowedToActOnLockscreen));
    }

    public static void dismissUnprocessedNotifications(Context context) {
        start(context, DismissUnprocessedNotificationsAction.createActionIntent());
    }

    public static void showSystemErrorNotification(Context context, int level, int count, String title, String description) {
        // When count is above SystemErrorUtils.SINGLE_SYSTEM_ERROR, the posted title begins with
        // the count.
        start(context, SystemErrorNotificationAction.createActionIntent(level, count, title, description));
    }

    public static void clearAllSystemErrorNotifications(Context context) {
        start(context, ClearSystemErrorAction.createActionIntent());
    }

}
