/*
 * Conversation actions: closing, reporting a paging's conversation state, and sending message text
 * to a recipient.
 */
package com.ralvenex.messagingview.interfaces;

import com.ralvenex.unitecommon.elements.usp.UspPaging;

public interface OnConversationActionListener {
    void onCloseButtonClick();

    void onConversationState(UspPaging paging);

    void onSendMessage(String recipient, String message);
}
