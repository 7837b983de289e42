/*
 * Describes a query for the newest row of each conversation thread: rows flagged
 * latest_in_thread=1, with the helper's conversation columns, newest first. One shared instance is
 * created lazily.
 */
package com.ralvenex.unite.library.mm.query;

import com.ralvenex.unite.library.accessor.Query;
import com.ralvenex.unite.library.mm.contentprovider.UspMessageDbHelper;
import com.ralvenex.unitecommon.elements.usp.UspPaging;

public final class QueryLatestInAllConversationThreads implements
        Query<UspPaging> {

    private static QueryLatestInAllConversationThreads sInstance = null;

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public synchronized static QueryLatestInAllConversationThreads getInstance() {
        if (sInstance == null) {
            sInstance = new QueryLatestInAllConversationThreads();
        }
        return sInstance;
    }

    private QueryLatestInAllConversationThreads () {}

    @Override
    public String getSelection () {
        // No placeholders are used, which is why getSelectionArgs returns null.
        return "latest_in_thread=1";
    }

    @Override
    public String[] getSelectionArgs () {
        return null;
    }

    @Override
    public String[] getProjection () {
        return UspMessageDbHelper.getConversationProjection();
    }

    @Override
    public String getSortOrder () {
        return "timestamp DESC";
    }

}
