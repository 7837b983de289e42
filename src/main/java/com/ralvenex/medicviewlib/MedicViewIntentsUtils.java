/*
 * Builds the remote-view action intents. A create method first makes a base intent with
 * ACTION_HANDLE_REMOTE_VIEW_INTENT, addressed to the current resolver's package and either its
 * service class or its activity class. An add method then sets EXTRA_REMOTE_VIEW_TYPE and that
 * action's payload extras. MedicViewIntents pairs one create call with one add call. The resolver
 * is read when the base intent is made, so an intent built before MedicViewIntentsInitializer.init
 * keeps pointing at the default app.
 */
package com.ralvenex.medicviewlib;

import android.content.Intent;

import com.ralvenex.unitecommon.elements.usp.UspCallSetup;
import com.ralvenex.unitecommon.elements.usp.UspConfirmation;
import com.ralvenex.unitecommon.elements.usp.UspIm;
import com.ralvenex.unitecommon.elements.usp.UspImOption;
import com.ralvenex.unitecommon.elements.usp.UspPaging;

/* package */ final class MedicViewIntentsUtils {

    private MedicViewIntentsUtils() {}

    // NOTE: Needs MIME type
    /* package */ static Intent createInnerBaseIntent(final String mimeType) {
        final Intent intent = new Intent(MedicViewIntents.ACTION_HANDLE_REMOTE_VIEW_INTENT);
        // The inner intent targets the service class, so it is started as a service rather than an
        // activity.
        intent.setClassName(MedicViewIntents.getComponentPackage(),MedicViewIntents.getComponentClassName());
        // setTypeAndNormalize lowercases the MIME type, so "Text/Plain" becomes "text/plain".
        // Setting a type also clears any data URI on the intent.
        intent.setTypeAndNormalize(mimeType);
        return intent;
    }

    // NOTE: Needs MIME type
    /* package */ static Intent createOuterBaseIntent(final String mimeType) {
        final Intent intent = new Intent(MedicViewIntents.ACTION_HANDLE_REMOTE_VIEW_INTENT);
        // The outer variant differs only in targeting the resolver's activity class.
        intent.setClassName(MedicViewIntents.getComponentPackage(),MedicViewIntents.getActivityComponentClassName());
        intent.setTypeAndNormalize(mimeType);
        return intent;
    }

    /* package */ static void addOnOptionSelectedInfoTo(final Intent intent, final UspIm currentImToAnswerWith,
                                               final UspImOption imOptionToAnswerWith,
                                               final boolean isImOptionFromOverflow,
                                               final boolean isWholeOverflow) {
        // The receiver branches on this int. IM_OPTION is 1, and each add method writes its own
        // value.
        intent.putExtra(
                MedicViewIntents.EXTRA_REMOTE_VIEW_TYPE,
                MedicViewIntents.RemoteViewType.IM_OPTION);
        intent.putExtra(MedicViewIntents.EXTRA_IM, currentImToAnswerWith);
        intent.putExtra(MedicViewIntents.EXTRA_IM_OPTION, imOptionToAnswerWith);
        // This flag and the next one distinguish a single option picked from the overflow from a
        // choice made on the whole overflow list.
        intent.putExtra(MedicViewIntents.EXTRA_IM_OVERFLOW, isImOptionFromOverflow);
        intent.putExtra(MedicViewIntents.EXTRA_IM_ALL_OPTIONS_OVERFLOW, isWholeOverflow);
    }

    /* package */ static void addOnConfirmationTo(final Intent intent, final UspConfirmation pagingConfirmation, final boolean isAccepted) {
        intent.putExtra(
                MedicViewIntents.EXTRA_REMOTE_VIEW_TYPE,
                MedicViewIntents.RemoteViewType.PAGING_CONFIRMATION);
        intent.putExtra(MedicViewIntents.EXTRA_USP_CONFIRMATION, pagingConfirmation);
        // For the same PAGING_CONFIRMATION type (2), this boolean tells acceptance from rejection.
        intent.putExtra(MedicViewIntents.EXTRA_IS_ACCEPTED, isAccepted);
    }

    /* package */ static void addOnDismissErrorTo(Intent intent, UspPaging dockedPaging) {
        intent.putExtra(
                MedicViewIntents.EXTRA_REMOTE_VIEW_TYPE,
                MedicViewIntents.RemoteViewType.PAGING_DISMISS_ERROR);
        intent.putExtra(MedicViewIntents.EXTRA_USP_CONFIRMATION, dockedPaging);
    }

    /* package */ static void addOnCallSetupTo(final Intent intent, final UspCallSetup uspCallSetup, final int buttonId) {
        intent.putExtra(
                MedicViewIntents.EXTRA_REMOTE_VIEW_TYPE,
                MedicViewIntents.RemoteViewType.CALL_SETUP);
        intent.putExtra(MedicViewIntents.EXTRA_USP_CALL_SETUP, uspCallSetup);
        // The button id is stored as a plain int extra next to the call setup object.
        intent.putExtra(MedicViewIntents.EXTRA_BUTTON_ID, buttonId);
    }

    /* package */ static void addOnPagingReadTo(final Intent intent, final UspPaging dockedPaging) {
        intent.putExtra(
                MedicViewIntents.EXTRA_REMOTE_VIEW_TYPE,
                MedicViewIntents.RemoteViewType.ACKNOWLEDGEMENT);
        // ACKNOWLEDGEMENT is 4, and the paging goes under EXTRA_READ_PAGING.
        intent.putExtra(MedicViewIntents.EXTRA_READ_PAGING, dockedPaging);
    }
}
