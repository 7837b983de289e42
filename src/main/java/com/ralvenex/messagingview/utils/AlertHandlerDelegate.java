package com.ralvenex.messagingview.utils;

import com.ralvenex.unitecommon.elements.usp.UspIm;
import com.ralvenex.unitecommon.elements.usp.UspImOption;
import com.ralvenex.unitecommon.elements.usp.UspPaging;

/**
 * Interface for delegates of AlertHandler, which react to user interactions
 * handled by the AlertHandler.
 *
 */
public interface AlertHandlerDelegate {

    /**
     * Called on every registered delegate. isCustomOverflow and showDialog arrive exactly as
     * AlertHandler received them.
     */
    void handleShowOverflowDialog(UspIm uspIm, UspImOption uspImOption, boolean isCustomOverflow, boolean showDialog);

    void handleShowPromptDialog(UspIm uspIm, UspImOption uspImOption);

    /**
     * Note the argument order: the option comes before the IM, unlike the other methods.
     */
    void handleUspOptionImage(UspImOption uspImOption, UspIm uspIm);

    void handleCloseSession(UspPaging uspPaging);
}
