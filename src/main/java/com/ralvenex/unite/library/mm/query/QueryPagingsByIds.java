package com.ralvenex.unite.library.mm.query;

import com.ralvenex.application.Trace;
import com.ralvenex.unite.library.accessor.Query;
import com.ralvenex.unitecommon.elements.usp.UspPaging;

public class QueryPagingsByIds implements Query<UspPaging> {

    private String[] mSelectionArgs;
    private int mQueryBy;

    /**
     * Builds a query matching rows whose _id is one of the given ids. The array is converted to
     * string arguments once, in the constructor.
     */
    public QueryPagingsByIds (final long[] rowIds) {

        mQueryBy = QueryBy.NOT_SET;
        setIds(rowIds);
    }

    private void setIds (final long[] rowIds) {
        // A null or empty array leaves the mode NOT_SET and the arguments unset.
        if (rowIds == null || rowIds.length <= 0) {
            return;
        }

        // Each id becomes one bound argument in array order; duplicates are kept as given.
        mQueryBy = QueryBy.ROW_IDS;
        mSelectionArgs = new String[rowIds.length];

        for (int i = 0; i < rowIds.length; i++) {
            mSelectionArgs[i] = Long.toString(rowIds[i]);
        }
    }

    @Override
    public String getSelection () {

        String selection = null;

        // Without ids, a warning is logged and null is returned.
        if (mQueryBy == QueryBy.NOT_SET) {

            Trace.warning("Query was called without ids array provided.");
            return null;

        } else if (mSelectionArgs.length <= 1) {

            selection = "_id=?";

        } else {

            // Emits one placeholder per argument. Example: three ids give "_id IN (?,?,?)".
            final StringBuilder selectRowIdsStringBuilder = new StringBuilder();
            selectRowIdsStringBuilder.append("_id").append(" IN (?");

            for (int i = 1; i < mSelectionArgs.length; i++) {
                selectRowIdsStringBuilder.append(",?");
            }

            return selectRowIdsStringBuilder.append(")").toString();
        }

        return selection;
    }

    @Override
    public String[] getSelectionArgs () {
        return mSelectionArgs;
    }

    @Override
    public String[] getProjection () {
        return null;
    }

    @Override
    public String getSortOrder () {
        return null;
    }

    private static final class QueryBy {
        static final int NOT_SET = 0;
        static final int ROW_IDS = 1;
    }

}
