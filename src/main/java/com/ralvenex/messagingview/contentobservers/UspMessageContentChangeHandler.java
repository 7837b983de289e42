/*
 * Callbacks for USP message content changes: one changed id, several ids, or a general update.
 */
package com.ralvenex.messagingview.contentobservers;

public interface UspMessageContentChangeHandler {
    void handleGeneralDatabaseUpdate();

    void handleSingleMessageChanged(long changedMessageId);

    void handleMultipleMessagesChanged(long[] changedMessageIds);
}
