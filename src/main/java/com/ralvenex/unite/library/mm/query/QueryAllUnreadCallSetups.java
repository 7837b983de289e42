package com.ralvenex.unite.library.mm.query;

import com.ralvenex.unite.library.accessor.Query;
import com.ralvenex.unite.library.mm.contentprovider.UspCallSetupDbHelper;
import com.ralvenex.unite.library.mm.contentprovider.UspMessageContract.UspMessages;
import com.ralvenex.unitecommon.elements.usp.UspPaging;

/**
 * Singleton, implements a USP-MESSAGE-specific query attempting
 * to get the open unconfirmed (unread) CallSetup objects (UspPagings with a usp_class = callSetup)
 * out of the usp_message table in the USP-MESSAGE database.
 */
public final class QueryAllUnreadCallSetups implements Query<UspPaging> {

    private static QueryAllUnreadCallSetups sInstance;

    public static synchronized QueryAllUnreadCallSetups getInstance() {
        if (sInstance == null) {
            sInstance = new QueryAllUnreadCallSetups();
        }
        return sInstance;
    }

    private QueryAllUnreadCallSetups() {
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
        // Unread means is_read is 0 or NULL. The LIKE prefix matches any usp_class that starts
        // with callSetup. Unlike the alert queries, there is no sender or receiver filter here.
        return "(" + UspMessages.READ + "=0 OR " + UspMessages.READ + " IS NULL) AND " +
                UspMessages.USP_CLASS +
                " LIKE 'callSetup%'";
    }

    /* (non-Javadoc)
     * @see com.ralvenex.unite.library.accessor.Query#getSortOrder()
     */
    @Override
    public String getSortOrder() {
        // A NULL priority sorts as 6, between 5 and 7. Lower values come first, then oldest first.
        // This is the same value used in QueryAllUnreadAlerts.
        final int PRIORITY = 6;
        return "ifnull(" + UspMessages.PRIORITY + "," + Integer.toString(PRIORITY) + ") ASC,"
                + UspMessages.TIMESTAMP + " ASC";
    }
}
