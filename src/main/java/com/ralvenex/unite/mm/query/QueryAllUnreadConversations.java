/*
 * Describes the query for unread conversation rows, meaning is_read 0 or NULL and at least one
 * number set, newest first, using the helper's conversation columns. One shared instance is
 * created lazily under a lock.
 */
package com.ralvenex.unite.mm.query;

import com.ralvenex.unite.library.accessor.Query;
import com.ralvenex.unite.library.mm.contentprovider.Conversation;
import com.ralvenex.unite.library.mm.contentprovider.UspMessageDbHelper;

public final class QueryAllUnreadConversations implements Query<Conversation> {

    private static QueryAllUnreadConversations sInstance = null;

    public synchronized static QueryAllUnreadConversations getInstance() {
        if (sInstance == null) {
            sInstance = new QueryAllUnreadConversations();
        }
        return sInstance;
    }

    private QueryAllUnreadConversations () {}

    @Override
    public String getSelection () {
        // Both ORs are parenthesized because AND binds tighter in SQL; without them, unread alert
        // rows could match through the first OR.
        return "(is_read=0 OR is_read IS NULL)"
            + " AND (receiver_number IS NOT NULL OR sender_number IS NOT NULL)";
    }

    @Override
    public String[] getSelectionArgs () {
        return null;
    }

    @Override
    public String[] getProjection () {

        return UspMessageDbHelper.getConversationProjection();
    }

    @Override
    public String getSortOrder () {
        return "timestamp DESC";
    }
}
