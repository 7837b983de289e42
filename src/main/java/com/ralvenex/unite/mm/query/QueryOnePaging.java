/*
 * Builds a selection that finds a single paging by one of three keys. setId chooses the key once
 * and keeps it as a mode field plus a matching argument array. getSelection turns the mode into a
 * clause whose placeholders line up with getSelectionArgs. No projection or sort order is applied.
 */
package com.ralvenex.unite.mm.query;

import com.ralvenex.unite.library.accessor.Query;
import com.ralvenex.unitecommon.elements.UniteAddress;
import com.ralvenex.unitecommon.elements.usp.UspPaging;

/**
 * Compiles a query that returns one UspPaging object by its uniqueId, its original sender
 * and USP id, or its AxessId.
 */
public final class QueryOnePaging implements Query<UspPaging> {

    private static final class QueryBy {
        static final int NOT_SET = 0;
        static final int ROW_ID = 1;
        static final int AXESS_ID = 2;
        static final int SENDER_AND_USP_ID = 3;
    }
    private int mQueryBy = QueryBy.NOT_SET;
    private String[] mSelectionArgs;

    public QueryOnePaging(UspPaging aPaging) {
        setId(aPaging);
    }

    public QueryOnePaging(long aUniqueId, long aAxessId) {
        setId(aUniqueId, aAxessId);
    }

    /**
     * A null paging returns at once and leaves any earlier key in place.
     */
    public void setId(UspPaging aPaging) {
        if (aPaging == null) {
            return;
        }
        setId(aPaging.getUniqueId(), aPaging.getAxessId(), aPaging.getOrigSender(), aPaging.getUspId());
    }

    public void setId(long aUniqueId, long aAxessId) {
        setId(aUniqueId, aAxessId, null, 0);
    }

    /**
     * Keys are tried in order: a nonzero unique id wins, then a non-null original sender with its
     * USP id, and only otherwise the axess id. For example, setId(0, 42) has no sender, so it
     * selects axess_id=? with argument "42".
     */
    private void setId(long aUniqueId, long aAxessId, UniteAddress aOrigSender, int aUspId) {
        if (0 != aUniqueId) {
            mQueryBy = QueryBy.ROW_ID;
            mSelectionArgs = new String[]{Long.toString(aUniqueId)};
        } else if (null != aOrigSender) { // this is 2nd most reliable - we will match by orig sender
            mQueryBy = QueryBy.SENDER_AND_USP_ID;
            mSelectionArgs = new String[]{aOrigSender.toString(), Integer.toString(aUspId)};
        } else {
            mQueryBy = QueryBy.AXESS_ID;
            mSelectionArgs = new String[]{Long.toString(aAxessId)};
        }
    }

    @Override
    public String getSelection() {
        switch (mQueryBy) {
            // An unknown or unset mode falls through to the row id clause.
            default:
            case QueryBy.NOT_SET:
            case QueryBy.ROW_ID:
                return "_id=?";

            case QueryBy.AXESS_ID:
                return "axess_id=?";
            case QueryBy.SENDER_AND_USP_ID:
                return "orig_sender=? AND " +
                        "usp_id=?";
        }
    }

    @Override
    public String[] getSelectionArgs() {
        return mSelectionArgs;
    }

    @Override
    public String[] getProjection() {
        return null;
    }
    
    @Override
    public String getSortOrder() {
        return null;
    }
}
