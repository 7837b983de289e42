/*
 * Describes the query for unread alert rows, meaning is_read 0 or NULL with no receiver or sender
 * number. They are ordered by priority, then oldest first, using the helper's alert columns. One
 * shared instance is created lazily under a lock.
 */
package com.ralvenex.unite.mm.query;

import com.ralvenex.unite.library.accessor.Query;
import com.ralvenex.unite.library.mm.contentprovider.UspMessageDbHelper;
import com.ralvenex.unitecommon.elements.usp.UspPaging;

public final class QueryAllUnreadAlerts implements Query<UspPaging> {

    private static QueryAllUnreadAlerts sInstance = null;

    public synchronized static QueryAllUnreadAlerts getInstance() {
        if (sInstance == null) {
            sInstance = new QueryAllUnreadAlerts();
        }
        return sInstance;
    }

    private QueryAllUnreadAlerts () {}

    @Override
    public String getSelection () {
        // The OR is parenthesized so the number conditions apply to both read-state cases.
        return "(is_read=0 OR is_read IS NULL)"
            + " AND receiver_number IS NULL AND sender_number IS NULL";
    }

    @Override
    public String[] getSelectionArgs () {
        return null;
    }

    /**
     * Example: priorities 1, NULL and 7 sort as 1, the NULL row, then 7; rows of equal priority
     * come oldest first.
     */
    @Override
    public String getSortOrder () {
        // Alerts without a priority sort as priority 6
        String order = "ifnull(" + "priority" + ","
            + Integer.toString(6) + ")"
            + " ASC,timestamp ASC";

        return order;
    }

    @Override
    public String[] getProjection () {
        return UspMessageDbHelper.getAlertProjection();
    }

}
