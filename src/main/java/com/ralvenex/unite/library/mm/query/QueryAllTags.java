package com.ralvenex.unite.library.mm.query;

import com.ralvenex.unite.library.accessor.Query;
import com.ralvenex.unite.library.mm.contentprovider.UspMessageContract.UspMessages;

/**
 * Singleton, implements a USP-MESSAGE-specific query attempting
 * to get all the tag values (in this case Strings) for all (and only)
 * alarm cursors in the usp_message table in the USP-MESSAGE database.
 */
public final class QueryAllTags implements Query<String> {
    /**
     * Must stay equal to the tag column name in PagingColumns.
     */
    private static final String TAG = "tag";
    private static QueryAllTags sInstance;

    public static synchronized QueryAllTags getInstance() {
        if (sInstance == null) {
            sInstance = new QueryAllTags();
        }
        return sInstance;
    }

    private QueryAllTags() {
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ralvenex.unite.library.accessor.Query#getProjection()
     */
    @Override
    public String[] getProjection() {
        // DISTINCT is carried in the projection text, so each tag value appears only once in the
        // cursor.
        return new String[] { "DISTINCT " + TAG };
    }

    @Override
    public String getSelection() {
        // Uses the same alert filter as QueryAllAlerts: no sender and no receiver number.
        return UspMessages.RECEIVER_NUMBER + " " + "IS NULL AND " + UspMessages.SENDER_NUMBER + " " + "IS NULL";
    }

    @Override
    public String[] getSelectionArgs() {
        return null;
    }

    @Override
    public String getSortOrder() {
        return null;
    }
}
