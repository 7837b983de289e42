/*
 * Describes the query for every paging row, with no filter, all columns and the newest first. One
 * shared instance is created lazily under a lock.
 */
package com.ralvenex.unite.mm.query;

import com.ralvenex.unite.library.accessor.Query;
import com.ralvenex.unitecommon.elements.usp.UspPaging;

public final class QueryAllPagings implements Query<UspPaging> {

    private static QueryAllPagings sInstance = null;

    public synchronized static QueryAllPagings getInstance() {
        if (sInstance == null) {
            sInstance = new QueryAllPagings();
        }
        return sInstance;
    }

    private QueryAllPagings () {}

    @Override
    public String getSortOrder () {
        return "timestamp DESC";
    }

    @Override
    public String[] getProjection () {
        return null;
    }

    @Override
    public String getSelection () {
        // No selection, so every row is returned.
        return null;
    }

    @Override
    public String[] getSelectionArgs () {
        return null;
    }

}
