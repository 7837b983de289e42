package com.ralvenex.unite.library.mm.query;

import com.ralvenex.unite.library.accessor.Query;
import com.ralvenex.unite.library.mm.contentprovider.UspMessageContract.UspMessages;
import com.ralvenex.unite.library.mm.contentprovider.UspMessageDbHelper;
import com.ralvenex.unitecommon.elements.usp.UspPaging;

/**
 * Loaded in Conversation folder
 */
public final class QueryAllConversationsWith implements Query<UspPaging> {

    /**
     * Constant for sort order in descending order
     */
    public static final int SORT_DESCENDING = 0;

    /**
     * Constant for sort order in ascending order
     */
    public static final int SORT_ASCENDING = 1;

    /**
     * This is mutable state. Changing an instance between calls changes every later query made
     * with it.
     */
    private String mCounterpartAddress;
    private int mSortOrder = SORT_DESCENDING;

    /**
     * Constructor.
     *
     * @param counterpartAddress Address of counterpart for identifying messages of conversation
     */
    public QueryAllConversationsWith(String counterpartAddress) {
        setCounterpart(counterpartAddress);
    }

    /**
     * Set address of receiver or sender.
     *
     * @param counterpartAddress
     */
    public void setCounterpart(String counterpartAddress) {
        // Null is stored as an empty string so that getSelectionArgs never binds a null argument.
        mCounterpartAddress = (counterpartAddress == null)
                ? "" : counterpartAddress;
    }

    /**
     * Query result will be sorted in given <code>sortOrder</code>
     *
     * @param sortOrder Constant of sort order
     */
    public void setSortOrder(int sortOrder) {
        // Any value other than SORT_ASCENDING, including an unknown one, sorts newest first.
        mSortOrder = sortOrder;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ralvenex.unite.library.accessor.Query#getProjection()
     */
    @Override
    public String[] getProjection() {
        return UspMessageDbHelper.getConversationProjection();
    }

    @Override
    public String[] getSelectionArgs() {
        // One argument for each placeholder in getSelection()
            return new String[] { mCounterpartAddress, mCounterpartAddress  };
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ralvenex.unite.library.accessor.Query#getSelection()
     */
    @Override
    public String getSelection() {
    	// Matches messages in either direction with the counterpart. Both placeholders take the
    	// same address from getSelectionArgs, so that array must keep exactly two entries.
    	return UspMessages.RECEIVER_NUMBER + "=?" + " OR " + UspMessages.SENDER_NUMBER + "=?";
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ralvenex.unite.library.accessor.Query#getSortOrder()
     */
    @Override
    public String getSortOrder() {
        return (mSortOrder != SORT_ASCENDING) ? UspMessages.TIMESTAMP + " DESC" : UspMessages.TIMESTAMP + " ASC";
    }
}
