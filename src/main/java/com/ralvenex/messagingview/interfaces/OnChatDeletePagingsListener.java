/*
 * Callback to delete chat pagings, identified by a list of timestamp strings.
 */
package com.ralvenex.messagingview.interfaces;

import java.util.List;

public interface OnChatDeletePagingsListener {
    void onDeletePagings(List<String> timestampList);
}
