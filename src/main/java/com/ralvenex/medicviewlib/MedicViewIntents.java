package com.ralvenex.medicviewlib;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.ralvenex.notificationmgr.NotificationMgrNotification;
import com.ralvenex.notificationmgr.problem.ProblemNotification;
import com.ralvenex.unitecommon.elements.usp.UspCallSetup;
import com.ralvenex.unitecommon.elements.usp.UspConfirmation;
import com.ralvenex.unitecommon.elements.usp.UspIm;
import com.ralvenex.unitecommon.elements.usp.UspImOption;
import com.ralvenex.unitecommon.elements.usp.UspPaging;

/**
 * Class for creating MedicView intents to be used in views.
 */
public final class MedicViewIntents {

    /**
     * Static and shared by every caller in the process. Replacing it changes only intents built
     * afterwards; intents already built keep their old target. It must stay non-null, because
     * every getter below dereferences it.
     */
    private static ComponentResolver sComponentResolver = new DefaultComponentResolver();
    
    private MedicViewIntents() {
    }
    
    // This method is package local because only the Initializer class will use it.
    static void setComponentResolver(final ComponentResolver resolver) {
    	// No null check here. A null resolver makes the next getter throw NullPointerException.
    	sComponentResolver = resolver;
    }
    
    
    
    /**
     * Type of the LoginActivity.
     */
    public static final class LoginType {

        // Default Type
        public static final int NOT_SET = 0;
        // Presented when app is without IdToken and RefreshToken
        public static final int EASY_INSTALLATION = 1;
        // Is presented when app want to force Id/Refresh tokens so e. g. "Switch User" button was clicked.
        public static final int USER_LOGIN = 2;
    }

    /**
     * Type of remote view that was generated.
     */
    public static final class RemoteViewType {

        // Default Type
        public static final int NOT_SET = 0;
        // An Im option was selected.
        public static final int IM_OPTION = 1;
        // A paging confirmation was accepted or rejected.
        public static final int PAGING_CONFIRMATION = 2;
        // Presented to set up call.
        public static final int CALL_SETUP = 3;
        // A paging was read.
        public static final int ACKNOWLEDGEMENT = 4;
        // An attachment error was dismissed.
        public static final int PAGING_DISMISS_ERROR = 5;
    }

    /**
     * Enum of problem type, which can occur inside of the service.
     *
     * @deprecated use {@link NotificationMgrNotification} instead
     */
    @Deprecated
    public static final class ProblemType {

        /**
         * notifyProblem sends these as raw ints in EXTRA_PROBLEM_TYPE, and the receiver compares
         * the numbers. Keep existing values unchanged.
         */
        public static final int NO_CONNECTIVITY = 1;
        // Connectivity has come back, but no SIP registration
        public static final int NO_SIP = 3;
        // Phone out on storage
        public static final int OUT_OF_STORAGE = 4;
    }

    // Default keys for extras.
    public static final String EXTRA_READ_PAGING = "com.ralvenex.medicview.Paging";
    /**
     * These key and action strings are shared with the receiving app. Changing a value breaks
     * delivery to a receiver that still reads the old string.
     */
    public static final String EXTRA_USP_CALL_SETUP = "com.ralvenex.medicview.UspCallSetup";
    public static final String EXTRA_UNIQUE_MESSAGE_ID = "com.ralvenex.medicview.UniqueMessageId";
    public static final String EXTRA_COUNTERPART = "com.ralvenex.medicview.extra.Counterpart";
    public static final String EXTRA_REMOTE_VIEW_TYPE = "com.ralvenex.medicview.remoteview.type";
    public static final String EXTRA_IM = "com.ralvenex.medicview.Im";
    public static final String EXTRA_IM_OPTION = "com.ralvenex.medicview.ImOption";
    public static final String EXTRA_IM_OVERFLOW = "com.ralvenex.medicview.ImOverflow";
    public static final String EXTRA_IM_ALL_OPTIONS_OVERFLOW = "com.ralvenex.medicview.ImAllOptionsOverflow";
    /**
     * Also carries the UspPaging in PAGING_DISMISS_ERROR intents. A reader must check
     * EXTRA_REMOTE_VIEW_TYPE before deciding which type to read back.
     */
    public static final String EXTRA_USP_CONFIRMATION = "com.ralvenex.medicview.UspConfirmation";
    public static final String EXTRA_IS_ACCEPTED = "com.ralvenex.medicview.IsAccepted";
    public static final String EXTRA_BUTTON_ID = "com.ralvenex.medicview.ButtonId";
    public static final String EXTRA_PROBLEM_TYPE = "com.ralvenex.medicview.ProblemType";    
    public static final String EXTRA_PROBLEM_EXPANDED = "com.ralvenex.medicview.ProblemExpanded";
    public static final String EXTRA_CLICKED_PAGING = "com.ralvenex.medicview.ClickedPaging";
    public static final String EXTRA_ALERT_ID = "com.ralvenex.medicview.extra.EXTRA_ALERT_ID";
    public static final String EXTRA_NOTIFICATION = "com.ralvenex.medicview.Notification";
    public static final String EXTRA_HIDE_VIEWS = "com.ralvenex.medicview.extra.EXTRA_HIDE_VIEWS";
    public static final String EXTRA_NUMBER_OF_UNREAD_ALERTS_ID = "com.ralvenex.medicview.NumberOfUnreadAlerts";
    
    // Default actions for intents.
    public static final String ACTION_HANDLE_REMOTE_VIEW_INTENT = "com.ralvenex.medicview.action.HANDLE_REMOTE_VIEW_INTENT";
    @Deprecated
    public static final String ACTION_NOTIFY = "com.ralvenex.medicview.action.NOTIFY";
    public static final String ACTION_DISMISS = "com.ralvenex.medicview.action.DISMISS";
    public static final String ACTION_OPEN_CONVERSATION = "com.ralvenex.medicview.action.ACTION_OPEN_CONVERSATION";
    public static final String ACTION_CLICKED_ON_NOTIFY = "com.ralvenex.medicview.action.CLICKED_ON_NOTIFY";
    public static final String ACTION_OPEN_CONVERSATIONS_LIST = "com.ralvenex.medicview.action.OPEN_CONVERSATIONS_LIST";
    @Deprecated
    public static final String ACTION_NOTIFY_PROBLEM = "com.ralvenex.medicview.action.PROBLEM";
    @Deprecated
    public static final String ACTION_NOTIFY_PROBLEM_BUNDLE = "com.ralvenex.medicview.action.PROBLEMBUNDLE";
    public static final String ACTION_OPEN_ALERT = "com.ralvenex.medicview.action.ACTION_OPEN_ALERT";
    public static final String ACTION_SHOW_CURRENT_PROBLEMS = "com.ralvenex.medicview.action.SHOW_CURRENT_PROBLEMS";
    public static final String ACTION_SHOW_NOTIFICATION = "com.ralvenex.medicview.action.SHOW_NOTIFICATION";
    public static final String ACTION_DISMISS_NOTIFICATION = "com.ralvenex.medicview.action.DISMISS_NOTIFICATION";
    public static final String ACTION_UPDATE_CONVERSATION_NOTIFICATION = "com.ralvenex.medicview.action.UPDATE_CONVERSATION_NOTIFICATION";
    public static final String DISPLAY_OVERLAY_BAR_SETTING = "com.ralvenex.medicview.DisplayOverlayBarSetting";

    /**
     * Read from the resolver on every call rather than cached, so each intent gets the resolver
     * that is current when it is built.
     */
    public static String getComponentPackage() {
    	return sComponentResolver.getComponentPackage();
    }
    
    public static String getComponentClassName() {
    	return sComponentResolver.getComponentClassName();
    }
    
    /**
     * Names the activity target. getComponentClassName names the service, so intents built with
     * this one must go through startActivity, not startService.
     */
    public static String getActivityComponentClassName() {
    	return sComponentResolver.getActivityComponentClassName();
    }

    /**
     * Creation of intent that MedicView should send to another activity in order to open conversation.
     *
     * @param counterpart -> conversation counterpart
     */
    public static Intent createOpenConversationIntent(String counterpart) {
        // Addressed to the service class, so this intent has to be delivered as a service intent.
        // A null counterpart is stored as a null extra.
        Intent intent = new Intent(ACTION_OPEN_CONVERSATION);
        intent.setClassName(
                getComponentPackage(),
                getComponentClassName());
        intent.putExtra(EXTRA_COUNTERPART, counterpart);
        return intent;
    }

    /**
     * Requests MedicView to pop up a notification for the given message.
     *
     * @deprecated use {@link #createExpandedProblemIntent(ProblemNotification)} instead
     *
     */
    @Deprecated
    public static void notifyMessage(final Context context, final long uniqueMessageId) {
        // Fire-and-forget. Nothing comes back to the caller, and the service gets only the message
        // id.
        final Intent intent = new Intent(ACTION_NOTIFY);
        intent.setClassName(
                getComponentPackage(),
                getComponentClassName());
        intent.putExtra(EXTRA_UNIQUE_MESSAGE_ID, uniqueMessageId);
        context.startService(intent);
    }

    /**
     * Requests MedicView to pop up a notification for the given message.
     *
     * @param numberOfUnreadNotifications number of unread paging messages, only sent when positive
     * @deprecated use {@link #createExpandedProblemIntent(ProblemNotification)} instead
     */
    @Deprecated
    public static void notifyMessage(
            final Context context,
            final long uniqueMessageId,
            final int numberOfUnreadNotifications) {
        final Intent intent = new Intent(ACTION_NOTIFY);
        intent.setClassName(
                getComponentPackage(),
                getComponentClassName());
        intent.putExtra(EXTRA_UNIQUE_MESSAGE_ID, uniqueMessageId);
        // Zero or negative counts are left out entirely. The receiver therefore sees no extra at
        // all, and cannot tell a count of 0 from a call to the two-argument overload.
        if (numberOfUnreadNotifications > 0)
            intent.putExtra(EXTRA_NUMBER_OF_UNREAD_ALERTS_ID, numberOfUnreadNotifications);
        context.startService(intent);
    }

    /**
     * Requests MedicView to dismiss any notification for the given message.
     */
    public static void dismissMessageIfShown(final Context context, final long uniqueMessageId) {
        // Sent whether or not a notification is currently shown; the "if shown" check is left to
        // the receiver.
        final Intent intent = new Intent(ACTION_DISMISS);
        intent.setClassName(
                getComponentPackage(),
                getComponentClassName());
        intent.putExtra(EXTRA_UNIQUE_MESSAGE_ID, uniqueMessageId);
        context.startService(intent);
    }

    /**
     * Creates the intent which should be triggered when a notification is opened by user.
     */
    public static Intent createNotificationIntent(final Parcelable paging) {
        // Targets the activity. FLAG_ACTIVITY_NEW_TASK is needed because this is started from
        // outside an Activity context, such as a notification tap.
        final Intent intent = new Intent(ACTION_CLICKED_ON_NOTIFY);
        intent.setClassName(
                getComponentPackage(),
                getActivityComponentClassName());
        // paging may be any Parcelable. The receiver must know its concrete class to read it back.
        intent.putExtra(EXTRA_CLICKED_PAGING, paging);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Creates the intent which should be triggered when a problem notification is opened by user.
     */
    public static Intent createExpandedProblemIntent(final ProblemNotification problem) {
        // Uses the same action and EXTRA_NOTIFICATION as showNotification.
        // EXTRA_PROBLEM_EXPANDED=true is the only thing the receiver can use to tell a user tap
        // from a plain show request.
        final Intent intent = new Intent(ACTION_SHOW_NOTIFICATION);
        intent.setClassName(
                getComponentPackage(),
                getComponentClassName());
        intent.putExtra(EXTRA_NOTIFICATION, problem);
        intent.putExtra(EXTRA_PROBLEM_EXPANDED, true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Creates the intent which should be triggered when a bundled conversation notification is opened by user.
     */
    public static Intent createOpenConversationsListIntent() {
        // Carries no extras, so every such intent is equal under filterEquals. PendingIntents made
        // from it share one entry.
        final Intent intent = new Intent(ACTION_OPEN_CONVERSATIONS_LIST);
        intent.setClassName(
                getComponentPackage(),
                getActivityComponentClassName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Sends request to show notification against a problem on the phone.
     *
     * @deprecated use {@link MedicViewIntents#showNotification(Context, NotificationMgrNotification)}
     *             with a {@link ProblemNotification} instead
     */
    @Deprecated
    public static void notifyProblem(final Context context, final int problemType) {
        final Intent intent = new Intent(ACTION_NOTIFY_PROBLEM);
        intent.setClassName(
                getComponentPackage(),
                getComponentClassName());
        intent.putExtra(EXTRA_PROBLEM_TYPE, problemType);
        context.startService(intent);
    }

    /**
     * Sends request to show notification against a bundle of problems on the phone.
     *
     * @deprecated use {@link MedicViewIntents#showNotification(Context, NotificationMgrNotification)}
     *             with a {@link ProblemNotification} instead
     */
    @Deprecated
    public static void notifyBundledProblem(final Context context, final Bundle problemsBundle) {
        // The bundle's keys are merged into the intent's top-level extras, not nested under one
        // key. The receiver reads them directly.
        final Intent intent = new Intent(ACTION_NOTIFY_PROBLEM_BUNDLE);
        intent.setClassName(
                getComponentPackage(),
                getComponentClassName());
        intent.putExtras(problemsBundle);
        context.startService(intent);
    }

    /**
     * Creates the intent which should be triggered when an alert is opened.
     *
     * @param pagingId  ID of the alert
     * @param hideViews flag indicating if medicview should hide the views when alert becomes in focus
     * @return The created intent
     */
    public static Intent createOpenAlertIntent(final long pagingId, final boolean hideViews) {
        // Addressed to the service and has no FLAG_ACTIVITY_NEW_TASK. It must be started with
        // startService, as openAlert does.
        final Intent intent = new Intent(ACTION_OPEN_ALERT);
        intent.putExtra(EXTRA_ALERT_ID, pagingId);
        intent.putExtra(EXTRA_HIDE_VIEWS, hideViews);
        intent.setClassName(getComponentPackage(), getComponentClassName());
        return intent;
    }

    /**
     * Requests MedicView to open a specific Alert.
     */
    public static void openAlert(final Context context, final long pagingId, final boolean hideViews) {
        // Reuses createOpenAlertIntent so the sent intent and any PendingIntent built from it stay
        // identical.
        context.startService(createOpenAlertIntent(pagingId, hideViews));
    }

    /**
     * Requests MedicView to show a specific alert to user.
     */
    public static void showNotification(final Context context, final NotificationMgrNotification notification) {
        // A null notification is silently ignored and no intent is sent.
        if (notification == null)
            return;

        final Intent intent = new Intent(ACTION_SHOW_NOTIFICATION);
        intent.setClassName(getComponentPackage(), getComponentClassName());
        intent.putExtra(EXTRA_NOTIFICATION, notification);
        context.startService(intent);
    }

    /**
     * Requests MedicView to dismiss a specific alert.
     */
    public static void dismissNotification(final Context context, final NotificationMgrNotification notification) {
        // Same null rule as showNotification: nothing is sent.
        if (notification == null)
            return;

        final Intent intent = new Intent(ACTION_DISMISS_NOTIFICATION);
        intent.setClassName(getComponentPackage(), getComponentClassName());
        intent.putExtra(EXTRA_NOTIFICATION, notification);
        context.startService(intent);
    }

    /**
     * Requests MedicView to update conversation notifications.
     */
    public static void updateConversationNotifications(final Context context) {
        // Carries no extras. The receiver gets only the action and decides what to refresh.
        final Intent intent = new Intent(ACTION_UPDATE_CONVERSATION_NOTIFICATION);
        intent.setClassName(getComponentPackage(), getComponentClassName());
        context.startService(intent);
    }

    /**
     * Creates the intent containing information about selected Im option.
     */
    public static Intent createOnOptionImSelectedIntent(final UspIm currentImToAnswerWith,
                                                        final UspImOption imOptionToAnswerWith,
                                                        final boolean isImOptionFromOverflow,
                                                        final boolean isWholeOverflow, final String mimeType) {
        // Inner base means the service is the target. The sibling ...ForActivity method uses the
        // outer base, which targets the activity, with the same action and extras.
        final Intent intent = MedicViewIntentsUtils.createInnerBaseIntent(mimeType);
        MedicViewIntentsUtils.addOnOptionSelectedInfoTo(intent, currentImToAnswerWith, imOptionToAnswerWith, isImOptionFromOverflow, isWholeOverflow);
        return intent;
    }

    /**
     * If user wants to send the UspIm option in a specific Activity, this Intent should be used instead.
     */
    public static Intent createOnOptionImSelectedIntentForActivity(final UspIm currentImToAnswerWith,
                                                                   final UspImOption imOptionToAnswerWith,
                                                                   final boolean isImOptionFromOverflow,
                                                                   final boolean isWholeOverflow, final String mimeType) {
        // The activity target gets no FLAG_ACTIVITY_NEW_TASK here. Callers starting it from
        // outside an Activity must add that flag themselves.
        final Intent intent = MedicViewIntentsUtils.createOuterBaseIntent(mimeType);
        MedicViewIntentsUtils.addOnOptionSelectedInfoTo(intent, currentImToAnswerWith, imOptionToAnswerWith, isImOptionFromOverflow, isWholeOverflow);
        return intent;
    }

    /**
     * Creates the intent containing the PagingConfirmation.
     */
    public static Intent createOnConfirmationIntent(final UspConfirmation pagingConfirmation, final boolean isAccepted, final String mimeType) {
        // isAccepted travels as a separate boolean extra next to the confirmation.
        final Intent intent = MedicViewIntentsUtils.createInnerBaseIntent(mimeType);
        MedicViewIntentsUtils.addOnConfirmationTo(intent, pagingConfirmation, isAccepted);
        return intent;
    }

    /**
     * Creates the intent containing information about attachment error.
     */
    public static Intent createOnDismissErrorIntent(final UspPaging uspPaging, final String mimeType) {
        // The paging is stored under EXTRA_USP_CONFIRMATION, not EXTRA_READ_PAGING. See
        // addOnDismissErrorTo.
        final Intent intent = MedicViewIntentsUtils.createInnerBaseIntent(mimeType);
        MedicViewIntentsUtils.addOnDismissErrorTo(intent, uspPaging);
        return intent;
    }

    /**
     * Creates the intent containing call setup information.
     */
    public static Intent createOnCallSetupIntent(final UspCallSetup uspCallSetup, final int buttonId, final String mimeType) {
        // buttonId is passed through unchanged; its meaning is defined by the receiver.
        final Intent intent = MedicViewIntentsUtils.createInnerBaseIntent(mimeType);
        MedicViewIntentsUtils.addOnCallSetupTo(intent, uspCallSetup, buttonId);
        return intent;
    }

    /**
     * Activity-targeted twin of createOnCallSetupIntent with identical extras. As with the IM
     * variant, no FLAG_ACTIVITY_NEW_TASK is added.
     */
    public static Intent createOnCallSetupIntentForActivity(final UspCallSetup uspCallSetup, final int buttonId, final String mimeType) {
        final Intent intent = MedicViewIntentsUtils.createOuterBaseIntent(mimeType);
        MedicViewIntentsUtils.addOnCallSetupTo(intent, uspCallSetup, buttonId);
        return intent;
    }

    /**
     * Creates the intent containing information paging was read.
     */
    public static Intent createOnPagingReadIntent(final UspPaging uspPaging, final String mimeType) {
        // Tagged RemoteViewType.ACKNOWLEDGEMENT, with the paging under EXTRA_READ_PAGING.
        final Intent intent = MedicViewIntentsUtils.createInnerBaseIntent(mimeType);
        MedicViewIntentsUtils.addOnPagingReadTo(intent, uspPaging);
        return intent;
    }
}
