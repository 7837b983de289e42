/*
 * Turns user actions on alert views into calls on the decorated message and phone-call managers,
 * the notification handler and the registered delegates. Accept and reject on confirmations, and
 * the call setup buttons, report a status code to the message manager and dismiss the
 * notification. The call setup buttons also send join, reject or end requests through a phone-call
 * resolver built from the context. An IM option selection is either reported at once or handed to
 * delegates for image, prompt and overflow handling. Delegates and the read-status callback are
 * held only weakly, so callers must keep their own references for events to keep arriving.
 */
package com.ralvenex.messagingview.utils;

import android.content.Context;
import android.widget.Toast;

import com.ralvenex.application.Trace;
import com.ralvenex.messagemgr.IMessageMgrChangeReadStatusCallback;
import com.ralvenex.messagingview.interfaces.AlertViewInteractionListener;
import com.ralvenex.messagingview.interfaces.INotificationHandler;
import com.ralvenex.messagingview.servicedecorator.DecoratedMessageMgr;
import com.ralvenex.messagingview.servicedecorator.DecoratedPhoneCallMgr;
import com.ralvenex.messagingviewlib.R;
import com.ralvenex.phonecallmgr.PhoneCall;
import com.ralvenex.phonecallmgr.PhoneCallMgrIntents;
import com.ralvenex.phonecallmgr.PhoneCallMgrResolver;
import com.ralvenex.unitecommon.elements.usp.UspCallSetup;
import com.ralvenex.unitecommon.elements.usp.UspConfirmation;
import com.ralvenex.unitecommon.elements.usp.UspIm;
import com.ralvenex.unitecommon.elements.usp.UspImOption;
import com.ralvenex.unitecommon.elements.usp.UspPaging;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Class acts as helper for all interactions with alert view items.
 * It receives alert view callbacks and performs actions on MessageMgr or PhoneCallMgr.
 *
 */
public class AlertHandler implements AlertViewInteractionListener {
    /**
     * Built once in the constructor from the context and used for every join, reject and end
     * request sent by the call setup buttons.
     */
    private PhoneCallMgrResolver mPhoneCallMgrResolver;
    private final INotificationHandler mNotificationHandler;
    private final Context mContext;

    /**
     * Backed by a WeakHashMap, so each delegate is held weakly and drops out once nothing else
     * references it; equals and hashCode collapse duplicates.
     */
    private Set<AlertHandlerDelegate> mAlertHandlerDelegates;

    private final DecoratedMessageMgr mDecoratedMessageMgr;
    private final DecoratedPhoneCallMgr mDecoratedPhoneCallMgr;

    /**
     * The reference object itself is never null; it is replaced on set and only cleared on remove,
     * so readers call get() and may receive null.
     */
    private WeakReference<IMessageMgrChangeReadStatusCallback> mMessageMgrChangeReadStatusCallbackRef;

    public AlertHandler(Context context, DecoratedMessageMgr decoratedMessageMgr, DecoratedPhoneCallMgr decoratedPhoneCallMgr,
                        INotificationHandler notificationHandler) {

        mContext = context;
        mDecoratedMessageMgr = decoratedMessageMgr;
        mDecoratedPhoneCallMgr = decoratedPhoneCallMgr;
        mNotificationHandler = notificationHandler;

        mPhoneCallMgrResolver = PhoneCallMgrIntents.createDefaultResolver(context);
        mAlertHandlerDelegates = Collections.newSetFromMap(new WeakHashMap<AlertHandlerDelegate, Boolean>());
        // Starts as an empty reference so onMarkPagingsAsRead can call get() before any callback
        // is set, without a null check.
        mMessageMgrChangeReadStatusCallbackRef = new WeakReference<>(null);
    }

    @Override
    public void onRefresh(UspPaging paging, long uniquePagingId) {
        // not used
    }

    public void onAccepted(UspConfirmation paging) {
        // The code 1 passed here, and 2 in onRejected, goes unchanged to
        // reportConfirmationConfirmed.
        handleAcceptedRejected(paging, 1);
    }

    public void onRejected(UspConfirmation paging) {
        handleAcceptedRejected(paging, 2);
    }

    public void onImOptionSelected(UspIm paging, UspImOption option, boolean isOverflowOption, boolean isOverflowDialog) {
        // A null IM is ignored; a null option still reaches the overflow path, while the selection
        // path rejects it with a warning.
        if (paging == null) return;

        // Either overflow flag routes to the delegates; isOverflowDialog becomes the
        // custom-overflow flag and dialogShow stays false, unlike onOverflow, which passes false
        // and true.
        if (isOverflowOption || isOverflowDialog) {
            handleOptionOverflow(paging, option, isOverflowDialog, false);
        } else {
            handleImOptionSelection(paging, option);
        }
    }

    public void onPromptResponse(UspIm paging, UspImOption option, String response) {
        Trace.verbose("Response -> %s", response);
        // Reports the text entered for the option together with both unique ids; no notification
        // is dismissed here.
        mDecoratedMessageMgr.imOptionPrompted(paging.getUniqueId(), option.getUniqueId(), response);
    }

    public void onOverflow(UspIm paging, UspImOption option) {
        handleOptionOverflow(paging, option, false, true);
    }

    public void onClick(int stringId, UspCallSetup callSetup) {
        handleCallSetupButtonClick(stringId, callSetup);
    }

    public void onMarkPagingsAsRead(List<UspPaging> pagings) {
        // Collects the unique ids in list order, so pagings with ids 7 and 9 become {7, 9}, for
        // one batch call; the read-status callback passed along is null if none is set or it has
        // been collected.
        int pagingsSize = pagings.size();
        long[] pagingUniqueIds = new long[pagingsSize];
        for (int i = 0; i < pagingsSize; i++) {
            pagingUniqueIds[i] = pagings.get(i).getUniqueId();
        }
        mDecoratedMessageMgr.markMessagesAsRead(pagingUniqueIds, mMessageMgrChangeReadStatusCallbackRef.get());
    }

    public void onMarkPagingAsRead(UspPaging paging) {
        // The single-message variant passes no read-status callback.
        mDecoratedMessageMgr.markMessageAsRead(paging.getUniqueId());
    }

    @Override
    public void onAlertViewClicked(UspPaging paging) {
        // on alert view header clicked
        if (mNotificationHandler != null) {
            // Header clicks are only forwarded when a notification handler was supplied; otherwise
            // they are dropped.
            mNotificationHandler.clickedNotification(paging);
        }
    }

    /**
     * Register alertHandler delegate.
     */
    public void registerDelegate(AlertHandlerDelegate alertHandlerDelegate) {
        if (alertHandlerDelegate == null) {
            return;
        }
        // Registering the same delegate again has no effect because the set ignores duplicates.
        mAlertHandlerDelegates.add(alertHandlerDelegate);
    }

    /**
     * Unregister alertHandler delegate.
     */
    public void unregisterDelegate(AlertHandlerDelegate alertHandlerDelegate) {
        if (alertHandlerDelegate == null) {
            return;
        }

        // Removing a delegate that was never registered, or was already collected, does nothing.
        mAlertHandlerDelegates.remove(alertHandlerDelegate);
    }

    public void setMessageMgrChangeReadStatusCallback(IMessageMgrChangeReadStatusCallback callback) {
        // Replaces any previous callback and holds the new one weakly.
        mMessageMgrChangeReadStatusCallbackRef = new WeakReference<>(callback);
    }

    public void removeMessageMgrChangeReadStatusCallback(IMessageMgrChangeReadStatusCallback callback) {
        // Compares by reference, so a stale remove cannot clear a callback that was set after it.
        if (mMessageMgrChangeReadStatusCallbackRef.get() == callback) {
            mMessageMgrChangeReadStatusCallbackRef.clear();
        }
    }

    private void showCallActivity() {
        PhoneCall ongoingCall = mDecoratedPhoneCallMgr.getOngoingCall();
        // Without an ongoing call, the ongoing button does nothing.
        if (ongoingCall == null) {
            return;
        }
        mDecoratedPhoneCallMgr.showCallActivity(ongoingCall.getId());
    }

    /**
     * Handles close session from AlertHandlerDelegate
     *
     * @param uspPaging Paging.
     */
    private void handleCloseSession(UspPaging uspPaging) {
        // Broadcast to every live delegate; with none registered, the close request has no effect.
        for (AlertHandlerDelegate alertHandlerDelegate : mAlertHandlerDelegates) {
            alertHandlerDelegate.handleCloseSession(uspPaging);
        }
    }

    /**
     * Handles option image from AlertHandlerDelegate
     *
     * @param uspImOption Selected im option.
     * @param uspIm       Im sub paging.
     */
    private void handleOptionImage(UspIm uspIm, UspImOption uspImOption) {
        for (AlertHandlerDelegate alertHandlerDelegate : mAlertHandlerDelegates) {
            alertHandlerDelegate.handleUspOptionImage(uspImOption, uspIm);
        }
    }

    /**
     * Tells AlertHandlerDelegates to prompt the user for input.
     *
     * @param uspIm        Im sub paging.
     * @param uspImOption  Im sub paging option.
     */
    private void handlePromptForUserInputByDelegates(UspIm uspIm, UspImOption uspImOption) {
        for (AlertHandlerDelegate alertHandlerDelegate : mAlertHandlerDelegates) {
            alertHandlerDelegate.handleShowPromptDialog(uspIm, uspImOption);
        }
    }

    /**
     * Handles call setup button click, identified by the button's string resource id.
     */
    private void handleCallSetupButtonClick(int stringId, UspCallSetup callSetup) {
        // Buttons are matched by string resource id. Accept and join both report status 1 before
        // joining, while rejoin joins first and reports afterwards.
        if (stringId == R.string.button_accept) {
            Trace.extreme("Clicked Accept on callSetup alert.");
            handleUspCallSetupStatus(callSetup, 1);
            PhoneCallMgrIntents.joinCallSetup(mPhoneCallMgrResolver, callSetup);
        } else if (stringId == R.string.button_reject) {
            Trace.extreme("Clicked Reject on callSetup alert.");
            // Reject ends the call setup service before sending the reject request, then reports
            // status 2 and dismisses the notification.
            PhoneCallMgrIntents.endCallSetupService(mPhoneCallMgrResolver);
            PhoneCallMgrIntents.rejectCallSetup(mPhoneCallMgrResolver, callSetup);
            handleUspCallSetupStatus(callSetup, 2);
        } else if (stringId == R.string.button_join) {
            handleUspCallSetupStatus(callSetup, 1);
            PhoneCallMgrIntents.joinCallSetup(mPhoneCallMgrResolver, callSetup);
            Trace.extreme("Clicked Join on callSetup alert.");
        } else if (stringId == R.string.button_rejoin) {
            PhoneCallMgrIntents.joinCallSetup(mPhoneCallMgrResolver, callSetup);
            handleUspCallSetupStatus(callSetup, 1);
            Trace.extreme("Clicked Rejoin on callSetup alert.");
        } else if (stringId == R.string.button_close) {
            // Close ends the service, marks the paging read and asks the delegates to close the
            // session, but it reports no status and dismisses no notification.
            Trace.extreme("Clicked close on callSetup alert.");
            PhoneCallMgrIntents.endCallSetupService(mPhoneCallMgrResolver);
            onMarkPagingAsRead(callSetup);
            handleCloseSession(callSetup);
        } else if (stringId == R.string.button_ongoing) {
            Trace.extreme("Clicked ongoing on callSetup alert.");
            showCallActivity();
        } else {
            // Any other id is only logged.
            Trace.verbose("Clicked unknown Call setup button.");
        }
    }


    /**
     * Handles option selection.
     *
     * @param uspIm        Im sub paging.
     * @param uspImOption  Selected im option.
     */
    private void handleImOptionSelection(UspIm uspIm, UspImOption uspImOption) {
        if (uspIm == null || uspImOption == null) {
            Trace.warning("handleImOptionSelection. Im or ImOption is null.");
            return;
        }

        // Set when a delegate takes over the option (image or prompt), which holds back the
        // selection report.
        boolean keepOptionSelectionForTheUser = false;

        // The URI and display-text actions run for every non-null option, regardless of the image
        // and prompt checks below.
        if (uspImOption.hasUri()) {
            MessagingUtils.executeURIOption(uspImOption.getUri(), mContext);
        }
        if (uspImOption.hasDispText()) {
            Toast.makeText(mContext, uspImOption.getDispText(), Toast.LENGTH_SHORT).show();
        }

        // An option with both an image and a prompt reaches the delegates twice: first through
        // handleUspOptionImage, then through handleShowPromptDialog.
        if (uspImOption.hasImage()) {
            keepOptionSelectionForTheUser = true;
            handleOptionImage(uspIm, uspImOption);
        }
        
        // We want to be able to prompt the user without an image.
        if (uspImOption.hasPromptForUserInput()) {
            keepOptionSelectionForTheUser = true;
            handlePromptForUserInputByDelegates(uspIm, uspImOption);
        }

        // the option is only reported as selected right away if it has
        // no image and no user prompt
        if (!keepOptionSelectionForTheUser) {
            // A plain option with closeSession set is reported, its notification is dismissed and
            // the delegates are told to close the session; the same option with an image skips all
            // three.
            mDecoratedMessageMgr.imOptionSelected(uspIm.getUniqueId(), uspImOption.getUniqueId());
            mNotificationHandler.dismissNotification(uspIm.getUniqueId());

            if (uspImOption.isCloseSession()) {
                // handle option close
                handleCloseSession(uspIm);
            }
        }

        // mark IM as read if not read and the option selection is kept for the user
        if (keepOptionSelectionForTheUser && !uspIm.isRead()) {
            // A held-back selection is not reported yet, so the IM is marked read here instead; an
            // already read IM causes no call.
            mDecoratedMessageMgr.markMessageAsRead(uspIm.getUniqueId());
        }
    }

    /**
     * Handles accepted / rejected for confirmation paging.
     *
     * @param confirmation Confirmation sender.
     */
    private void handleAcceptedRejected(UspConfirmation confirmation, int acceptedOrRejected) {
        // The notification is dismissed only after the confirmation status has been reported.
        mDecoratedMessageMgr.reportConfirmationConfirmed(confirmation.getUniqueId(), acceptedOrRejected);
        // accepted reject dismiss notification
        mNotificationHandler.dismissNotification(confirmation.getUniqueId());
    }

    /**
     * Handles accepted / rejected for call setup paging.
     *
     * @param callSetup   Callsetup sender.
     * @param callSetupStatus accepted or rejected
     */
    private void handleUspCallSetupStatus(UspCallSetup callSetup, int callSetupStatus) {
        // The call setup notification is dismissed by the same unique id used for the status
        // report.
        mDecoratedMessageMgr.reportCallSetupStatus(callSetup.getUniqueId(), callSetupStatus);
        // accepted reject dismiss notification
        mNotificationHandler.dismissNotification(callSetup.getUniqueId());
    }

    /**
     * Handles option overflow selection.
     *
     * @param uspIm          Im sub paging.
     * @param uspImOption    Selected im option.
     * @param customOverflow True if custom overflow.
     */
    private void handleOptionOverflow(UspIm uspIm, UspImOption uspImOption,
                                      boolean customOverflow, boolean dialogShow) {

        // Both flags go unchanged to every live delegate, which decides between a custom overflow
        // and a dialog.
        for (AlertHandlerDelegate alertHandlerDelegate : mAlertHandlerDelegates) {
            alertHandlerDelegate.handleShowOverflowDialog(uspIm, uspImOption, customOverflow, dialogShow);
        }
    }

}
