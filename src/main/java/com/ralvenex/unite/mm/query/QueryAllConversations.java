/*
 * Describes the query for every conversation row, the complement of the alert selection: rows
 * where at least one of receiver_number or sender_number is set. It uses the helper's conversation
 * columns, newest first. One shared instance is created lazily under a lock.
 */
package com.ralvenex.unite.mm.query;

import com.ralvenex.unite.library.accessor.Query;
import com.ralvenex.unite.library.mm.contentprovider.Conversation;
import com.ralvenex.unite.library.mm.contentprovider.UspMessageDbHelper;

public final class QueryAllConversations implements Query<Conversation> {

    private static QueryAllConversations sInstance = null;

    public synchronized static QueryAllConversations getInstance() {
        if (sInstance == null) {
            sInstance = new QueryAllConversations();
        }
        return sInstance;
    }

    private QueryAllConversations () {}

    @Override
    public String[] getProjection () {

        return UspMessageDbHelper.getConversationProjection();
    }

    @Override
    public String getSelection () {
        // A row matches when either number is non-NULL, so sent and received messages are both
        // included.
        return "receiver_number IS NOT NULL OR sender_number IS NOT NULL";
    }

    @Override
    public String[] getSelectionArgs () {
        return null;
    }

    @Override
    public String getSortOrder () {
        return "timestamp DESC";
    }
}
