/*
 * Describes the query for paging rows that have a time-to-live value, listed oldest first. One
 * shared instance is created lazily under a lock.
 */
package com.ralvenex.unite.mm.query;

import com.ralvenex.unite.library.accessor.Query;
import com.ralvenex.unitecommon.elements.usp.UspPaging;

public final class QueryAllPagingsWithTimeToLive implements Query<UspPaging> {

    private static QueryAllPagingsWithTimeToLive sInstance = null;

    public synchronized static QueryAllPagingsWithTimeToLive getInstance() {
        if (sInstance == null) {
            sInstance = new QueryAllPagingsWithTimeToLive();
        }
        return sInstance;
    }

    private QueryAllPagingsWithTimeToLive () {}

    @Override
    public String getSelection () {
        // Rows with a NULL ttl are left out.
        return "ttl IS NOT NULL";
    }

    @Override
    public String[] getSelectionArgs () {
        return null;
    }

    @Override
    public String[] getProjection () {
        return null;
    }

    @Override
    public String getSortOrder () {
        // Ascending, so the oldest rows come first.
        return "timestamp ASC";
    }

}
