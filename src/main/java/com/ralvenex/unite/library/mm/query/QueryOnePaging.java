/*
 * Describes a query for a single paging row, chosen by one of three keys. The setId overloads pick
 * a mode and store matching selection arguments, and getSelection returns the WHERE text whose
 * placeholders fit those arguments. The two calls must therefore agree on mQueryBy. Projection and
 * sort order are left null.
 */
package com.ralvenex.unite.library.mm.query;

import com.ralvenex.unite.library.accessor.Query;
import com.ralvenex.unitecommon.elements.UniteAddress;
import com.ralvenex.unitecommon.elements.usp.UspPaging;

public final class QueryOnePaging implements Query<UspPaging> {

    private String[] mSelectionArgs;
    private int mQueryBy;

    /**
     * A null paging returns at once and leaves the current mode and arguments as they were.
     */
    public void setId (final UspPaging aPaging) {
        if (aPaging == null) {
            return;
        }
        setId(aPaging.getUniqueId(), aPaging.getAxessId(), aPaging.getOrigSender(), aPaging.getUspId());
    }

    /**
     * With no sender given, this overload can only choose the row id or the axess id.
     */
    public void setId (final long aUniqueId, final long aAxessId) {
        setId(aUniqueId, aAxessId, null, 0);
    }

    /**
     * Modes are tried in a fixed order: a nonzero unique id wins, then a non-null sender, and only
     * then the axess id.
     */
    private void setId (final long aUniqueId, final long aAxessId, final UniteAddress aOrigSender, final int aUspId) {
        if (0 != aUniqueId) {
            mQueryBy = QueryBy.ROW_ID;
            mSelectionArgs = new String[] { Long.toString(aUniqueId) };
        } else if (aOrigSender != null) {

            mQueryBy = QueryBy.SENDER_AND_USP_ID;

            // Only match the address part before any parameters
            final String origSenderString = aOrigSender.toString();
            final int beginParamsIdx = origSenderString.indexOf('?');
            // The sender is matched on its address. Everything from the first '?' on is dropped and the
            // stored sender must equal the address or continue with '?', so different parameters still match.
            final String persistenceString = beginParamsIdx != -1 ? origSenderString.substring(0, beginParamsIdx) : origSenderString;
            // Escapes LIKE wildcards so the address is matched literally. Example: sender "a_1?x"
            // becomes "a_1", then "a\_1", with patterns "a\_1" and "a\_1?%".
            final String escapedString = escapeLike(persistenceString);

            mSelectionArgs = new String[] { escapedString, escapedString + "?%",
                Integer.toString(aUspId) };
        } else {
            mQueryBy = QueryBy.AXESS_ID;
            mSelectionArgs = new String[] { Long.toString(aAxessId) };
        }
    }

    /**
     * Backslashes are doubled first, so the backslashes added for % and _ afterwards are not
     * doubled again.
     */
    private static String escapeLike (final String aValue) {
        return aValue.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
    }

    public QueryOnePaging (final UspPaging aPaging) {
        // Both constructors start from NOT_SET before setId, so a null paging leaves the mode
        // unset.
        mQueryBy = QueryBy.NOT_SET;
        setId(aPaging);
    }

    public QueryOnePaging (final long aUniqueId, final long aAxessId) {
        mQueryBy = QueryBy.NOT_SET;
        setId(aUniqueId, aAxessId);
    }

    @Override
    public String getSelection () {
        String selection = null;

        // Placeholders must line up with mSelectionArgs from setId. Each mode binds one argument,
        // except SENDER_AND_USP_ID, which binds two sender patterns first and the USP id last.
        switch (mQueryBy) {

            case QueryBy.ROW_ID:
                selection = "_id=?";
                break;

            case QueryBy.AXESS_ID:
                selection = "axess_id=?";
                break;

            case QueryBy.SENDER_AND_USP_ID:
                selection = "(orig_sender LIKE ? ESCAPE '\\' OR orig_sender LIKE ? ESCAPE '\\') AND usp_id=?";
                break;

            // An unset mode falls back to the row-id form.
            default:
                selection = "_id=?";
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
        static final int ROW_ID = 1;
        static final int AXESS_ID = 2;
        static final int SENDER_AND_USP_ID = 3;
    }

}
