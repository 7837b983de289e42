package com.ralvenex.unite.library.mm.query;

import com.ralvenex.unite.library.accessor.Query;
import com.ralvenex.unite.library.mm.contentprovider.UspMessageContract.UspMessages;
import com.ralvenex.unitecommon.elements.usp.UspPaging;

/**
 * Singleton, implements a USP-MESSAGE-specific query getting 
 * all of the USP-Paging objects out of the usp_message table 
 * in the USP-MESSAGE database that have been given a ttl 
 * (time to live).
 */
public final class QueryAllPagingsWithTimeToLive implements Query<UspPaging> {
    private static QueryAllPagingsWithTimeToLive sInstance;

    public static synchronized QueryAllPagingsWithTimeToLive getInstance() {
        if (sInstance == null) {
            sInstance = new QueryAllPagingsWithTimeToLive();
        }
        return sInstance;
    }

    private QueryAllPagingsWithTimeToLive() {
    }

    /* (non-Javadoc)
     * @see com.ralvenex.unite.library.accessor.Query#getSelection()
     */
    @Override
    public String getSelection() {
        // Rows whose ttl is NULL are left out.
        return UspMessages.TTL + " IS NOT NULL";
    }

    /* (non-Javadoc)
     * @see com.ralvenex.unite.library.accessor.Query#getSortOrder()
     */
    @Override
    public String getSortOrder() {
        // Sorts oldest first, unlike most queries here, which sort newest first.
        return UspMessages.TIMESTAMP + " ASC";
    }

    @Override
    public String[] getProjection() {
        // A null projection returns all columns.
        return null;
    }

    @Override
    public String[] getSelectionArgs() {
        return null;
    }
}
