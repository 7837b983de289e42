package com.ralvenex.unite.library.mm.query;

import com.ralvenex.unite.library.mm.contentprovider.UspMessageContract.UspMessages;

/**
 * Singleton, implements a USP-MESSAGE-specific query getting
 * all the unread USP-Paging objects having sender from the
 * usp_message table in the USP-MESSAGE database.
 */
public class QueryAllUnreadIncomingConversations extends QueryAllUnreadConversations {

    private static QueryAllUnreadIncomingConversations sInstance;

    /**
     * Has its own static instance, because calling the base getInstance returns the base query.
     */
    public static synchronized QueryAllUnreadIncomingConversations getInstance() {
        if (sInstance == null) {
            sInstance = new QueryAllUnreadIncomingConversations();
        }
        return sInstance;
    }

    /*
     * (non-Javadoc)
     * @see com.ralvenex.unite.library.accessor.Query#getSelection()
     */
    @Override
    public String getSelection() {
        // Requires a sender number, so rows that have only a receiver number are left out.
        return "(" + UspMessages.READ + "=0 OR " + UspMessages.READ + " IS NULL)" + " AND (" + UspMessages.SENDER_NUMBER + " IS NOT NULL)";
    }
}
