/*
 * Per-message menu actions: delete a paging, or forward its body as a conversation message.
 */
package com.ralvenex.messagingview.interfaces;

import com.ralvenex.unitecommon.elements.usp.UspPaging;

public interface OnMenuItemActionListener {
    void onDeleteMessage(UspPaging item);
    void onForwardMessageBodyAsConversationMessage(UspPaging uspPaging);
}
