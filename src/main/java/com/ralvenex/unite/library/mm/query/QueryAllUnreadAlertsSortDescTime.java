package com.ralvenex.unite.library.mm.query;

import com.ralvenex.unite.library.accessor.Query;
import com.ralvenex.unite.library.mm.contentprovider.UspMessageContract.UspMessages;
import com.ralvenex.unite.library.mm.contentprovider.UspMessageDbHelper;
import com.ralvenex.unitecommon.elements.usp.UspPaging;

/**
 * Singleton, implements a USP-MESSAGE-specific query attempting 
 * to get all the open unconfirmed (unread) Alert objects (in this 
 * case UspPagings) out of the usp_message table in the USP-MESSAGE 
 * database.
 */
public final class QueryAllUnreadAlertsSortDescTime implements Query<UspPaging> {

    private static QueryAllUnreadAlertsSortDescTime sInstance;

    public static synchronized QueryAllUnreadAlertsSortDescTime getInstance() {
        if (sInstance == null) {
            sInstance = new QueryAllUnreadAlertsSortDescTime();
        }
        return sInstance;
    }

    private QueryAllUnreadAlertsSortDescTime() {
    }

    /* (non-Javadoc)
     * @see com.ralvenex.unite.library.accessor.Query#getProjection()
     */
    @Override
    public String[] getProjection() {
        return UspMessageDbHelper.getAlertProjection();
    }

    @Override
    public String[] getSelectionArgs() {
        return null;
    }

    @Override
    public String getSelection() {
        // Unlike QueryAllUnreadAlerts, this tests is_read (0 or NULL) rather than
        // confirmed_status. An alert that is read but unconfirmed is therefore left out.
        return "(" + UspMessages.READ + "=0 OR " + UspMessages.READ + " IS NULL) AND " + UspMessages.RECEIVER_NUMBER
                + " IS NULL" + " AND " + UspMessages.SENDER_NUMBER + " IS NULL";
    }

    /* (non-Javadoc)
     * @see com.ralvenex.unite.library.accessor.Query#getSortOrder()
     */
    @Override
    public String getSortOrder() {
        // Sorts newest first, with no priority ordering.
        return UspMessages.TIMESTAMP + " DESC";
    }

}
