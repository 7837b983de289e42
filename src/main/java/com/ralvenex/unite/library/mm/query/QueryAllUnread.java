package com.ralvenex.unite.library.mm.query;

import com.ralvenex.unite.library.accessor.Query;
import com.ralvenex.unite.library.mm.contentprovider.UspMessageContract.UspMessages;
import com.ralvenex.unitecommon.elements.usp.UspPaging;

/**
 * Singleton, implements a USP-MESSAGE-specific query attempting 
 * to get all the unread cursors in the usp_message table in the
 * USP-MESSAGE database.
 */
public final class QueryAllUnread implements Query<UspPaging> {
    private static QueryAllUnread sInstance;

    public static synchronized QueryAllUnread getInstance() {
        if (sInstance == null) {
            sInstance = new QueryAllUnread();
        }
        return sInstance;
    }

    private QueryAllUnread() {
    }

    /* (non-Javadoc)
     * @see com.ralvenex.unite.library.accessor.Query#getSelection()
     */
    @Override
    public String getSelection() {
        // Matches only rows whose is_read is 0. Rows with a NULL is_read are left out, whereas the
        // unread alert and conversation queries also accept NULL.
        return UspMessages.READ + "=?";
    }

    /* (non-Javadoc)
     * @see com.ralvenex.unite.library.accessor.Query#getSelectionArgs()
     */
    @Override
    public String[] getSelectionArgs() {
        return new String[] { "0" };
    }

    /* (non-Javadoc)
     * @see com.ralvenex.unite.library.accessor.Query#getSortOrder()
     */
    @Override
    public String getSortOrder() {
        return UspMessages.TIMESTAMP + " DESC";
    }

    @Override
    public String[] getProjection() {
        // A null projection returns all columns, and no alert or conversation filter applies.
        return null;
    }
}
