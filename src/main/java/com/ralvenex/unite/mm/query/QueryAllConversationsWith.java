/*
 * Selects the conversation rows exchanged with one counterpart address, sent or received, in a
 * time order the caller can set. Instances are created per address, not shared. The address is
 * bound twice, once for each placeholder in the selection.
 */
package com.ralvenex.unite.mm.query;

import com.ralvenex.unite.library.accessor.Query;
import com.ralvenex.unite.library.mm.contentprovider.UspMessageDbHelper;
import com.ralvenex.unitecommon.elements.usp.UspPaging;

public final class QueryAllConversationsWith implements Query<UspPaging> {

    public static final int SORT_DESCENDING = 0;
    public static final int SORT_ASCENDING = 1;

    private String mCounterpartAddress;
    /**
     * 0 equals SORT_DESCENDING, so the newest come first by default.
     */
    private int mSortOrder = 0;

    public void setCounterpart (final String aAddress) {
        // Null is stored as an empty string, so the bound arguments never hold null.
        mCounterpartAddress = (aAddress == null) ? "" : aAddress;
    }

    public void setSortOrder (final int aSortMode) {
        // Stored without a range check; only SORT_ASCENDING changes the result.
        mSortOrder = aSortMode;
    }

    public QueryAllConversationsWith (final String aAddress) {
        super();
        setCounterpart(aAddress);
    }

    @Override
    public String getSelection () {
        // The same address fills both placeholders, matching it as either receiver or sender.
        return "receiver_number=? OR sender_number=?";
    }

    @Override
    public String[] getSelectionArgs () {

        final String[] selArgs = new String[] { mCounterpartAddress,
            mCounterpartAddress };
        return selArgs;
    }

    @Override
    public String[] getProjection () {
        return UspMessageDbHelper.getConversationProjection();
    }

    @Override
    public String getSortOrder () {
        // Any value other than SORT_ASCENDING, including out-of-range ones, gives descending
        // order.
        if (mSortOrder == SORT_ASCENDING) {
            return "timestamp ASC";
        } else {
            return "timestamp DESC";
        }
    }
}
