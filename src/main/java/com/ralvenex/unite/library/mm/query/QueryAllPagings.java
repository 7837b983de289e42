package com.ralvenex.unite.library.mm.query;

import com.ralvenex.unite.library.accessor.Query;
import com.ralvenex.unite.library.mm.contentprovider.UspMessageContract.UspMessages;
import com.ralvenex.unitecommon.elements.usp.UspPaging;

/**
 * Singleton, implements a USP-MESSAGE-specific query getting 
 * all the USP-Paging objects out of the usp_message table in 
 * the USP-MESSAGE database. 
 */
public final class QueryAllPagings implements Query<UspPaging> {
    private static QueryAllPagings sInstance;

    /**
     * The single shared instance is created lazily under synchronization.
     */
    public static synchronized QueryAllPagings getInstance() {
        if (sInstance == null) {
            sInstance = new QueryAllPagings();
        }
        return sInstance;
    }

    private QueryAllPagings() {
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
        // With a null projection, selection and args, the query returns every column of every row,
        // alerts and conversations alike. Only the newest-first sort applies.
        return null;
    }

    @Override
    public String getSelection() {
        return null;
    }

    @Override
    public String[] getSelectionArgs() {
        return null;
    }
}
