/*
 * Conversation item menu actions, adding a resend of a paging.
 */
package com.ralvenex.messagingview.interfaces;

import com.ralvenex.unitecommon.elements.usp.UspPaging;

public interface OnConversationItemClickListener extends OnMenuItemActionListener {
    void onResend(UspPaging uspPaging);
}
