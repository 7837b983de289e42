package com.ralvenex.unite.library.mm.query;

import com.ralvenex.unite.library.accessor.Query;
import com.ralvenex.unite.library.mm.contentprovider.UspCallSetupDbHelper;
import com.ralvenex.unite.library.mm.contentprovider.UspMessageContract.UspMessages;
import com.ralvenex.unitecommon.elements.usp.UspPaging;

/**
 * Singleton, implements a USP-MESSAGE-specific query attempting to get
 * all CallSetup objects (UspPagings with a usp_class = callSetup) out of the usp_message
 * table in the USP-MESSAGE database.
 */
public final class QueryAllCallSetups implements Query<UspPaging> {
    private static QueryAllCallSetups sInstance;

    /**
     * The single shared instance is created lazily, and the method is synchronized so that only
     * one is ever built.
     */
    public static synchronized QueryAllCallSetups getInstance() {
        if (sInstance == null) {
            sInstance = new QueryAllCallSetups();
        }
        return sInstance;
    }

    private QueryAllCallSetups() {
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ralvenex.unite.library.accessor.Query#getProjection()
     */
    @Override
    public String[] getProjection() {
        return UspCallSetupDbHelper.getUspMessageCallSetupProjection();
    }

    @Override
    public String[] getSelectionArgs() {
        return null;
    }

    @Override
    public String getSelection() {
        // This is a prefix match, so callSetup and callSetup2 both qualify. SQLite LIKE ignores
        // ASCII case by default. The literal is inlined, so no selection args are needed.
        return UspMessages.USP_CLASS + " " + "LIKE 'callSetup%'";
    }

    /* (non-Javadoc)
     * @see com.ralvenex.unite.library.accessor.Query#getSortOrder()
     */
    @Override
    public String getSortOrder() {
        return UspMessages.TIMESTAMP + " DESC";
    }
}
