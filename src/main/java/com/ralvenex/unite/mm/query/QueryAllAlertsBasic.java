/*
 * Selects the same alert rows as QueryAllAlerts, reading only four columns, in no requested order.
 * One shared instance is created lazily under a lock.
 */
package com.ralvenex.unite.mm.query;

import com.ralvenex.unite.library.accessor.Query;
import com.ralvenex.unitecommon.elements.usp.UspPaging;

public final class QueryAllAlertsBasic implements Query<UspPaging> {

    private static QueryAllAlertsBasic sInstance = null;

    public synchronized static QueryAllAlertsBasic getInstance() {
        if (sInstance == null) {
            sInstance = new QueryAllAlertsBasic();
        }
        return sInstance;
    }

    private QueryAllAlertsBasic () {}

    @Override
    public String getSelection () {
        return "receiver_number IS NULL AND sender_number IS NULL";
    }

    @Override
    public String[] getSelectionArgs () {
        return null;
    }

    @Override
    public String[] getProjection () {

        // A fresh array is built on each call, so callers cannot change the columns others get.
        return new String[] {
            "_id",
            "usp_class",
            "axess_id",
            "modification_hash"
        };
    }

    @Override
    public String getSortOrder () {
        // No ORDER BY is requested, so row order is whatever the store returns.
        return null;
    }
}
