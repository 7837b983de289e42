/*
 * Describes the query that lists each tag used by alert rows once, alert rows being those where
 * both numbers are NULL. One shared instance is created lazily under a lock.
 */
package com.ralvenex.unite.mm.query;

import com.ralvenex.unite.library.accessor.Query;

public final class QueryAllTags implements Query<String> {

    private static QueryAllTags sInstance = null;
    private static final String TAG = "tag";

    public synchronized static QueryAllTags getInstance() {
        if (sInstance == null) {
            sInstance = new QueryAllTags();
        }
        return sInstance;
    }

    private QueryAllTags () {}

    @Override
    public String getSelection () {
        return "receiver_number IS NULL AND sender_number IS NULL";
    }

    @Override
    public String[] getSelectionArgs () {
        return null;
    }

    @Override
    public String getSortOrder () {
        return null;
    }

    @Override
    public String[] getProjection () {

        // The DISTINCT prefix in the column list collapses repeated tags, so each tag value, NULL
        // included, appears once.
        String[] projection = { "DISTINCT " + TAG };
        return projection;
    }

}
