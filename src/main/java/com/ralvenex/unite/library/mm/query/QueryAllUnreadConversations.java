/*
 * Describes a query over usp_messages for unread rows that carry a sender or receiver number,
 * newest first, read through the conversation projection. getInstance hands out one shared
 * instance, and subclasses reuse the projection, sort order and arguments while replacing the
 * selection.
 */
package com.ralvenex.unite.library.mm.query;

import com.ralvenex.unite.library.accessor.Query;
import com.ralvenex.unite.library.mm.contentprovider.UspMessageContract.UspMessages;
import com.ralvenex.unite.library.mm.contentprovider.UspMessageDbHelper;
import com.ralvenex.unitecommon.elements.usp.UspPaging;

/**
 * Singleton, implements a USP-MESSAGE-specific query getting
 * all the unread USP-Paging objects having sender or receiver from the
 * usp_message table in the USP-MESSAGE database.
 */
public class QueryAllUnreadConversations implements Query<UspPaging> {

    private static QueryAllUnreadConversations sInstance;

    public static synchronized QueryAllUnreadConversations getInstance() {
        if (sInstance == null) {
            sInstance = new QueryAllUnreadConversations();
        }
        return sInstance;
    }

    /**
     * Protected rather than private so QueryAllUnreadIncomingConversations can extend it; that
     * subclass keeps its own separate instance.
     */
    protected QueryAllUnreadConversations() {
    }

    /*
     * (non-Javadoc)
     * @see com.ralvenex.unite.library.accessor.Query#getProjection()
     */
    @Override
    public String[] getProjection() {
        return UspMessageDbHelper.getConversationProjection();
    }

    /*
     * (non-Javadoc)
     * @see com.ralvenex.unite.library.accessor.Query#getSelection()
     */
    @Override
    public String getSelection() {
        // A NULL is_read counts as unread, and the parentheses keep each OR group apart from the
        // AND. For example, a row with is_read NULL and only sender_number set matches.
        return "(" + UspMessages.READ + "=0 OR " + UspMessages.READ + " IS NULL)" + " AND (" + UspMessages.RECEIVER_NUMBER + " IS NOT NULL"
                + " OR " + UspMessages.SENDER_NUMBER + " IS NOT NULL)";
    }

    /* (non-Javadoc)
     * @see com.ralvenex.unite.library.accessor.Query#getSortOrder()
     */
    @Override
    public String getSortOrder() {
        return UspMessages.TIMESTAMP + " DESC";
    }

    @Override
    public String[] getSelectionArgs() {
        // The selection has no placeholders, so no arguments are needed.
        return null;
    }

}
