/*
 * Describes the query for every alert row, meaning rows where both receiver_number and
 * sender_number are NULL. It uses the helper's alert columns and lists the newest first. One
 * shared instance is created lazily, and synchronized creation keeps it single.
 */
package com.ralvenex.unite.mm.query;

import com.ralvenex.unite.library.accessor.Query;
import com.ralvenex.unite.library.mm.contentprovider.UspMessageDbHelper;
import com.ralvenex.unitecommon.elements.usp.UspPaging;

public final class QueryAllAlerts implements Query<UspPaging> {

    private static QueryAllAlerts sInstance = null;

    public synchronized static QueryAllAlerts getInstance() {
        if (sInstance == null) {
            sInstance = new QueryAllAlerts();
        }
        return sInstance;
    }

    private QueryAllAlerts () {}

    @Override
    public String getSelection () {
        // A fixed condition with no placeholders, which is why the selection arguments are null.
        return "receiver_number IS NULL AND sender_number IS NULL";
    }

    @Override
    public String[] getSelectionArgs () {
        return null;
    }

    @Override
    public String[] getProjection () {
        return UspMessageDbHelper.getAlertProjection();
    }

    @Override
    public String getSortOrder () {
        return "timestamp DESC";
    }
}
