/*
 * Describes a fixed query for the conversation list: rows flagged latest_in_thread=1, newest
 * timestamp first, with the column set supplied by UspMessageDbHelper. The query holds no state,
 * so one lazily created instance is shared by all callers.
 */
package com.ralvenex.unite.mm.query;

import com.ralvenex.unite.library.accessor.Query;
import com.ralvenex.unite.library.mm.contentprovider.UspMessageDbHelper;
import com.ralvenex.unitecommon.elements.usp.UspPaging;

/**
 * Compiles and applies sort and filter order to a query for display in the conversation list view.
 */
public final class QueryLatestInAllConversationThreads implements Query<UspPaging> {
    private static QueryLatestInAllConversationThreads sInstance;

    /**
     * Synchronized so that two concurrent first calls cannot create two instances.
     */
    public static synchronized QueryLatestInAllConversationThreads getInstance() {
        if (sInstance == null) {
            sInstance = new QueryLatestInAllConversationThreads();
        }
        return sInstance;
    }

    private QueryLatestInAllConversationThreads() {
    }

    @Override
    public String[] getProjection() {
        return UspMessageDbHelper.getConversationProjection();
    }

    @Override public String getSelection() {
        return "latest_in_thread=1";
    }

    @Override public String[] getSelectionArgs() {
        return null;
    }

    @Override public String getSortOrder() {
        return "timestamp DESC";
    }
}
