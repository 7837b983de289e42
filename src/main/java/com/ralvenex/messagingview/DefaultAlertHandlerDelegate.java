package com.ralvenex.messagingview;

import com.ralvenex.messagingview.utils.AlertHandlerDelegate;
import com.ralvenex.unitecommon.elements.usp.UspIm;
import com.ralvenex.unitecommon.elements.usp.UspImOption;
import com.ralvenex.unitecommon.elements.usp.UspPaging;

/**
 * Alert handler delegate in which all four handlers are empty. Prompt, overflow, session-close and
 * image requests are therefore accepted and ignored.
 */
public class DefaultAlertHandlerDelegate implements AlertHandlerDelegate {
    @Override
    public void handleShowPromptDialog(UspIm uspIm, UspImOption option) {

    }

    @Override
    public void handleShowOverflowDialog(UspIm uspIm, UspImOption option, boolean showQuickResponse,
                                         boolean hideOverflowIndicator) {

    }

    /**
     * No action is taken for the paging message, so nothing is closed.
     */
    @Override
    public void handleCloseSession(UspPaging uspPaging) {

    }

    @Override
    public void handleUspOptionImage(UspImOption uspImOption, UspIm uspIm) {

    }
}
