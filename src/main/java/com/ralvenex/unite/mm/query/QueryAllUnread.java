/*
 * Describes the query for rows whose is_read is 0, alerts and conversations alike, newest first.
 * One shared instance is created lazily under a lock.
 */
package com.ralvenex.unite.mm.query;

import com.ralvenex.unite.library.accessor.Query;
import com.ralvenex.unitecommon.elements.usp.UspPaging;

public final class QueryAllUnread implements Query<UspPaging> {

    private static QueryAllUnread sInstance = null;

    public synchronized static QueryAllUnread getInstance() {
        if (sInstance == null) {
            sInstance = new QueryAllUnread();
        }
        return sInstance;
    }

    private QueryAllUnread () {}

    @Override
    public String[] getProjection () {
        return null;
    }

    @Override
    public String getSelection () {
        // The value is bound through the placeholder. Rows with a NULL is_read do not match, since
        // NULL=0 is not true in SQL.
        return "is_read=?";
    }

    @Override
    public String[] getSelectionArgs () {
        return new String[] { "0" };
    }

    @Override
    public String getSortOrder () {
        return "timestamp DESC";
    }

}
