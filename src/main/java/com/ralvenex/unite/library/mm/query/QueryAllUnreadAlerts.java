package com.ralvenex.unite.library.mm.query;

import com.ralvenex.unite.library.accessor.Query;
import com.ralvenex.unite.library.mm.contentprovider.UspMessageContract.UspMessages;
import com.ralvenex.unite.library.mm.contentprovider.UspMessageDbHelper;
import com.ralvenex.unitecommon.elements.usp.UspPaging;

/**
 * Singleton, implements a USP-MESSAGE-specific query attempting 
 * to get the open unconfirmed (unread) Alert objects (in this
 * case UspPagings) out of the usp_message table in the USP-MESSAGE database.
 */
public final class QueryAllUnreadAlerts implements Query<UspPaging> {

    private static QueryAllUnreadAlerts sInstance;

    public static synchronized QueryAllUnreadAlerts getInstance() {
        if (sInstance == null) {
            sInstance = new QueryAllUnreadAlerts();
        }
        return sInstance;
    }

    private QueryAllUnreadAlerts() {
    }

    /*
     * (non-Javadoc)
     * 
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
        // Unconfirmed means confirmed_status is 0 or NULL, so rows that were never given a status
        // count too. The alert filter requires no sender and no receiver number.
        return "(" + UspMessages.CONFIRMED_STATUS + "=0 OR " + UspMessages.CONFIRMED_STATUS + " IS NULL) AND "
                + UspMessages.RECEIVER_NUMBER + " IS NULL" + " AND " + UspMessages.SENDER_NUMBER + " IS NULL";
    }

    /* (non-Javadoc)
     * @see com.ralvenex.unite.library.accessor.Query#getSortOrder()
     */
    @Override
    public String getSortOrder() {
        // Null priorities are sorted as priority 6
        final int PRIORITY = 6;
        // Lower priority values come first, and ties are ordered oldest first. For example,
        // priorities 7, NULL and 2 sort as 2, NULL (treated as 6), 7.
        return "ifnull(" + UspMessages.PRIORITY + "," + Integer.toString(PRIORITY) + ") ASC," 
                + UspMessages.TIMESTAMP + " ASC";
    }

}
