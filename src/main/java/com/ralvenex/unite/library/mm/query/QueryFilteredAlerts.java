/*
 * Builds the SQL selection and sort order for alert rows, narrowed by priority band, read state
 * and category and sorted in one of four ways. Callers set modes through the range-checked
 * setters. The Query getters then turn the four int fields into text on every call, so settings
 * may change between queries. Every filter value is written into the selection text itself, which
 * is why no selection arguments are returned. The reset methods return the fields to the
 * no-filter, no-sort state the constructor sets.
 */
package com.ralvenex.unite.library.mm.query;

import com.ralvenex.unite.library.accessor.Query;
import com.ralvenex.unitecommon.elements.AlertCategory;
import com.ralvenex.unitecommon.elements.usp.UspPaging;

public final class QueryFilteredAlerts implements Query<UspPaging> {

    /**
     * Upper bounds of the priority bands; each band runs from just above the previous cutoff up to
     * and including its own, e.g. HIGH covers 2 to 4.
     */
    public static final int PRIO_CUTOFF_ALARM = 0x01;
    public static final int PRIO_CUTOFF_HIGH = 0x04;
    public static final int PRIO_CUTOFF_NORMAL = 0x07;
    public static final int PRIO_CUTOFF_LOW = 0x09;

    /**
     * Values accepted by setSortOrder; RANGE_MIN and RANGE_MAX bound the check and share their
     * values with NONE and CATEGORY.
     */
    public interface SortOrder {
        int RANGE_MIN = 0x0;
        int NONE = 0x0;
        int TIME = 0x1;
        int PRIORITY = 0x2;
        int CATEGORY = 0x3;
        int RANGE_MAX = 0x3;
    }

    /**
     * Band choices for setFilterByPrio, mapped to the PRIO_CUTOFF bounds in appendFilterByPrio.
     */
    public interface FilterByPrio {
        int RANGE_MIN = 0x0;
        int NONE = 0x0;
        int ALARM = 0x1; // high prio
        int HIGH = 0x2; // med-high prio
        int NORMAL = 0x3; // med-low prio
        int LOW = 0x4; // low prio
        int RANGE_MAX = LOW;
    }

    public interface FilterByStatus {
        int RANGE_MIN = 0x0;
        int NONE = 0x0;
        int UNREAD = 0x1;
        int READ = 0x2;
        int RANGE_MAX = READ;
    }

    /**
     * Hold the current modes; each is read only when a selection or sort string is built.
     */
    private int mSortOrder;
    private int mFilterByPrio;
    private int mFilterByStatus;
    /**
     * -1 means no category filter; 0 and any id up to 119 narrow the result.
     */
    private int mFilterByCategory;

    private static final String TIMESTAMP = "timestamp";
    private static final String PRIORITY = "priority";
    private static final String STATUS = "is_read";
    private static final String TAG = "tag";

    public QueryFilteredAlerts () {
        mSortOrder = SortOrder.NONE;
        mFilterByPrio = FilterByPrio.NONE;
        mFilterByStatus = FilterByStatus.NONE;
        mFilterByCategory = -1;
    }

    @Override
    public String[] getProjection() {
        return null;
    }

    @Override
    public String getSelection () {
        return getSelectionString();
    }

    @Override
    public String[] getSelectionArgs () {
        // Every filter value is inlined into the selection, so there is nothing to bind.
        return null;
    }

    @Override
    public String getSortOrder() {
        return getSortOrderString();
    }

    /**
     * Out-of-range values, here anything outside 0 to 3, are ignored and the previous mode is
     * kept; the same holds for the other setters.
     */
    public void setSortOrder (final int aSortOrder) {
        if (aSortOrder < SortOrder.RANGE_MIN || aSortOrder > SortOrder.RANGE_MAX) {
            return;
        }
        mSortOrder = aSortOrder;
    }

    public void setFilterByPrio (final int aFilterByPrio) {
        if (aFilterByPrio < FilterByPrio.RANGE_MIN || aFilterByPrio > FilterByPrio.RANGE_MAX) {
            return;
        }
        mFilterByPrio = aFilterByPrio;
    }

    public void setFilterByStatus (final int aFilterByStatus) {
        if (aFilterByStatus < FilterByStatus.RANGE_MIN || aFilterByStatus > FilterByStatus.RANGE_MAX) {
            return;
        }
        mFilterByStatus = aFilterByStatus;
    }

    /**
     * Accepts -1 to clear the filter, 0 for uncategorized, or a category id up to 119.
     */
    public void setFilterByCategory (final int aFilterByCategoryId) {
        if (aFilterByCategoryId < -1 || aFilterByCategoryId > 119) {
            return;
        }
        mFilterByCategory = aFilterByCategoryId;
    }

    /**
     * Clears both the sort mode and all three filters.
     */
    public void resetQuery () {
        resetSortOrder();
        resetFilters();
    }

    public void resetSortOrder () {
        mSortOrder = SortOrder.NONE;
    }

    public void resetFilters () {
        mFilterByPrio = FilterByPrio.NONE;
        mFilterByStatus = FilterByStatus.NONE;
        mFilterByCategory = -1;
    }

    /**
     * Maps the sort mode to an ORDER BY clause; NONE and any unknown value give null, so no order
     * is imposed.
     */
    private String getSortOrderString() {

        String order = null;

        switch (mSortOrder) {

            case SortOrder.NONE:

                return null;

            case SortOrder.TIME:

                order = TIMESTAMP + " DESC";
                return order;

            case SortOrder.PRIORITY:

                // Lower priority numbers come first, and within one priority the newest come
                // first.
                order = PRIORITY + " ASC";
                order += ", ";
                order += TIMESTAMP + " DESC";
                return order;

            case SortOrder.CATEGORY:

                // Tags are ordered without regard to case, and the newest come first within a tag.
                order = TAG + " COLLATE NOCASE ASC";
                order += ", ";
                order += TIMESTAMP + " DESC";
                return order;

            default:

                break;
        }

        return null;
    }

    /**
     * Appends the bounds of the chosen band. Example: priority 5 passes NORMAL (greater than 4, at
     * most 7) and fails the others. A NULL priority fails every band, because SQL comparisons with
     * NULL are never true.
     */
    private void appendFilterByPrio (final StringBuilder aSbSelection) {

        switch (mFilterByPrio) {

            case FilterByPrio.NONE :
                break;

            case FilterByPrio.ALARM: {
                aSbSelection.append(" AND ").append(PRIORITY + "<=" + PRIO_CUTOFF_ALARM);
                break;
            }
            // Lower bound excludes the ALARM band and upper bound is inclusive, so adjacent bands
            // never overlap.
            case FilterByPrio.HIGH: {
                aSbSelection.append(" AND ").append(PRIORITY + ">" + PRIO_CUTOFF_ALARM);
                aSbSelection.append(" AND ").append(PRIORITY + "<=" + PRIO_CUTOFF_HIGH);
                break;
            }
            case FilterByPrio.NORMAL: {
                aSbSelection.append(" AND ").append(PRIORITY + ">" + PRIO_CUTOFF_HIGH);
                aSbSelection.append(" AND ").append(PRIORITY + "<=" + PRIO_CUTOFF_NORMAL);
                break;
            }
            case FilterByPrio.LOW: {
                aSbSelection.append(" AND ").append(PRIORITY + ">" + PRIO_CUTOFF_NORMAL);
                aSbSelection.append(" AND ").append(PRIORITY + "<=" + PRIO_CUTOFF_LOW);
                break;
            }
            default : break;
        }
    }

    /**
     * Adds the read-state condition; NONE adds nothing.
     */
    private void appendFilterByStatus (final StringBuilder aSbSelection) {

        switch (mFilterByStatus) {

            case FilterByStatus.NONE: {
                break;
            }
            // The OR is wrapped in parentheses so it stays under the preceding AND; a NULL is_read
            // counts as unread.
            case FilterByStatus.UNREAD: {
                aSbSelection.append(" AND ").append("(").append(STATUS + "=0");
                aSbSelection.append(" OR ").append(STATUS + " IS NULL").append(")");
                break;
            }
            case FilterByStatus.READ: {
                // Rows whose is_read is NULL fail this test, since comparing NULL gives no true
                // result.
                aSbSelection.append(" AND ").append(STATUS + "!=0");
                break;
            }
            default : break;
        }
    }

    /**
     * Wraps the category condition in parentheses so its ORs stay under the preceding AND.
     */
    private void appendFilterByCategory (final StringBuilder aSbSelection) {
        if (-1 == mFilterByCategory) {
            return;
        }

        aSbSelection.append(" AND (");

        if (mFilterByCategory == 0) {

            // Uncategorized: empty, missing or unknown tag
            aSbSelection.append(TAG).append(" = ''");
            aSbSelection.append(" OR ").append(TAG).append(" IS NULL");

            aSbSelection.append(" OR ").append(TAG).append(" NOT IN (");

            // Lists the tag of every id from 1 to 119. The loop skips -1 and 0, and no comma is
            // placed after the tag of 119, the last id.
            for (int i = -1; i <= 119; i++) {

                if (i == 0 || -1 == i) {
                    continue;
                }

                aSbSelection.append('"').append(AlertCategory.getTagFromId(i)).append('"');

                if (119 != i) {
                    aSbSelection.append(", ");
                }
            }
            aSbSelection.append(")");

        } else {
            aSbSelection.append(TAG).append(" = \"").append(AlertCategory.getTagFromId(mFilterByCategory)).append('"');
        }

        aSbSelection.append(")");
    }

    /**
     * Always starts from the both-numbers-NULL condition, so each filter can simply append " AND
     * ...". Example: HIGH with UNREAD gives "receiver_number IS NULL AND sender_number IS NULL AND
     * priority>1 AND priority<=4 AND (is_read=0 OR is_read IS NULL)".
     */
    public String getSelectionString() {

        StringBuilder sbSelection = new StringBuilder();
        sbSelection.append("receiver_number").append(" IS NULL");
        sbSelection.append(" AND ").append("sender_number").append(" IS NULL");

        appendFilterByPrio(sbSelection);
        appendFilterByStatus(sbSelection);
        appendFilterByCategory(sbSelection);

        return sbSelection.toString();
    }
}
