/*
 * Forwards each dialog or image request to AlertActivity by launching it with open-dialog extras,
 * instead of showing anything in the current context; close-session requests are ignored.
 */
package com.ralvenex.unite.axess.activities;

import android.content.Context;

import com.ralvenex.messagingview.utils.AlertHandlerDelegate;
import com.ralvenex.unitecommon.elements.usp.UspIm;
import com.ralvenex.unitecommon.elements.usp.UspImOption;
import com.ralvenex.unitecommon.elements.usp.UspPaging;

public class AxessAlertHandlerDelegate implements AlertHandlerDelegate {

    private Context mContext;

    public AxessAlertHandlerDelegate(Context context) {
        mContext = context;
    }

    @Override
    public void handleShowOverflowDialog(UspIm parentUSPIm, UspImOption notificationOption, boolean showAllOverflowOptions, boolean isOverflow) {
        // The incoming isOverflow is ignored; this path always asks AlertActivity for an overflow
        // dialog.
        propagate(parentUSPIm, notificationOption, showAllOverflowOptions, true);
    }

    @Override
    public void handleShowPromptDialog(UspIm parentUSPIm, UspImOption notificationOption) {
        // Prompt requests reach AlertActivity with both flags false, which the intent's comment
        // marks as the confirmation-dialog case.
        propagate(parentUSPIm, notificationOption, false, false);
    }

    @Override
    public void handleUspOptionImage(UspImOption imageUspOption, UspIm parentUspIm) {
        // The image option is sent as the dialog option with both flags false, so the launched
        // intent looks the same as a prompt request.
        propagate(parentUspIm, imageUspOption, false, false);
    }

    @Override
    public void handleCloseSession(UspPaging uspPagingWithClose) {
    }

    private void propagate(UspIm parentUspIm, UspImOption notificationOption, boolean showAllOverflowOptions, boolean isOverflow) {
        AlertActivityIntents.launchWithOpenDialog(mContext, parentUspIm, notificationOption, showAllOverflowOptions, isOverflow);
    }
}
