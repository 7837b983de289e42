/*
 * Callbacks for options on a UspIm: selecting a UspImOption with the hasButtons and isAccepted
 * flags, an overflow on an option, and a prompt response string.
 */
package com.ralvenex.messagingview.interfaces;

import com.ralvenex.unitecommon.elements.usp.UspIm;
import com.ralvenex.unitecommon.elements.usp.UspImOption;

public interface OnOptionListener {
    void onImOptionSelected(UspIm im, UspImOption option, boolean hasButtons, boolean isAccepted);
    void onOverflow(UspIm im, UspImOption option);
    void onPromptResponse(UspIm im, UspImOption option, String response);
}
