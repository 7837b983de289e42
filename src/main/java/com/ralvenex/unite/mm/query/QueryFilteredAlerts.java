package com.ralvenex.unite.mm.query;

import com.ralvenex.unite.library.accessor.Query;
import com.ralvenex.unitecommon.elements.AlertCategory;
import com.ralvenex.unitecommon.elements.usp.UspPaging;

/**
 * Compiles and applies sort a filter order to a query for display in the list view
 * which is presented in the alert list fragment.
 */
public final class QueryFilteredAlerts implements Query<UspPaging> {

    /**
     * Static interface describing legal values for the sort order method.
     */
    public interface SortOrder {
        /**
         * RANGE_MIN and RANGE_MAX are the bounds checked by setSortOrder, so a new sort value must
         * also raise RANGE_MAX or the setter will ignore it.
         */
        int RANGE_MIN = 0;

        int NONE = 0; // No explicit sort order
        int TIME = 1;
        int PRIORITY = 2;
        int CATEGORY = 3;

        int RANGE_MAX = 3;
    }

    /**
     * Static interface describing legal values for the filter by status method.
     */
    public interface FilterByStatus {
        int RANGE_MIN = 0;

        int NONE = 0; // No filtering
        int UNREAD = 1;
        int READ = 2;

        int RANGE_MAX = 2;
    }

    /**
     * Static interface describing legal values for the filter by prio method.
     * <p/>
     * If one of these values is set, only USP paging with a priority inside the
     * range given for that value will be considered.
     */
    public interface FilterByPrio {
        int RANGE_MIN = 0;

        int NONE = 0; // No filtering
        int ALARM = 1; // priority <= 1
        int HIGH = 2; // priority > 1 && priority <= 4,
        int NORMAL = 3; // priority > 4 && priority <= 7,
        int LOW = 4; // priority > 7 && priority <= 9,

        int RANGE_MAX = 4;
    }

    /**
     * These defaults match the reset state: no sort, no priority or status filter, and category -1
     * meaning no category filter.
     */
    private int mSortOrder = 0;
    private int mFilterByPrio = 0;
    private int mFilterByStatus = 0;
    private int mFilterByCategory = -1;

    private static final String PRIORITY = "priority";
    private static final String STATUS = "is_read";
    private static final String TAG = "tag";
    private static final String TIMESTAMP = "timestamp";

    private static final int PRIO_CUTOFF_ALARM = 1;
    private static final int PRIO_CUTOFF_HIGH = 4;
    private static final int PRIO_CUTOFF_NORMAL = 7;
    private static final int PRIO_CUTOFF_LOW = 9;

    @Override
    public String[] getProjection() {
        return null;
    }

    @Override
    public String getSelection() {
        return getSelectionString();
    }

    @Override
    public String[] getSelectionArgs() {
        return null;
    }

    @Override
    public String getSortOrder() {
        return getSortOrderString();
    }

    /**
     * Set the sort order.
     * <p/>
     * Valid values are listed in SortOrder interface.
     *
     * @param sortOrder ranges from SortOrder.RANGE_MIN to SortOrder.RANGE_MAX inclusive.
     */
    public void setSortOrder(int sortOrder) {
        // An out-of-range value is ignored and the previous sort order is kept.
        if ((SortOrder.RANGE_MIN <= sortOrder) && (SortOrder.RANGE_MAX >= sortOrder)) {
            mSortOrder = sortOrder;
        }
    }

    /**
     * Set the status of list entries to filter - unread, read or no filtering.
     * <p/>
     * Valid values are listed in FilterByStatus interface.
     *
     * @param status ranges from FilterByStatus.RANGE_MIN to FilterByStatus.RANGE_MAX
     *               inclusive.
     */
    public void setFilterByStatus(int status) {
        if ((FilterByStatus.RANGE_MIN <= status) && (FilterByStatus.RANGE_MAX >= status)) {
            mFilterByStatus = status;
        }
    }

    public void setFilterByPrio(int prio) {
        if ((FilterByPrio.RANGE_MIN <= prio) && (FilterByPrio.RANGE_MAX >= prio)) {
            mFilterByPrio = prio;
        }
    }

    /**
     * Set the category for which list entries should be displayed by filtering out all other entries.
     *
     * @param category -1 (no filtering) to 119 inclusive; 0 selects uncategorized entries.
     */
    public void setFilterByCategory(int category) {
        // The category range is -1 to 119 inclusive; any other value is ignored and the previous
        // category is kept.
        if ((-1 <= category) && (119 >= category)) {
            mFilterByCategory = category;
        }
    }

    /**
     * Reset the query to its default state - resets all query elements (sort order plus filters).
     */
    public void resetQuery() {
        resetSortOrder();
        resetFilters();
    }

    /**
     * Reset the sort order to its default state.
     */
    public void resetSortOrder() {
        mSortOrder = SortOrder.NONE;
    }

    /*
     * Reset filters to their default state - show no filtered list entries.
     */
    public void resetFilters() {
        mFilterByPrio = FilterByPrio.NONE;
        mFilterByStatus = FilterByStatus.NONE;
        mFilterByCategory = -1;
    }

    private String getSortOrderString() {
        String retval = null;
        // NONE returns null, so no ORDER BY is requested.
        switch (mSortOrder) {
            case SortOrder.NONE:
                break;
            case SortOrder.TIME:
                retval = "timestamp DESC";
                break;
            // A lower number means a more urgent priority (see FilterByPrio), so ascending puts
            // alarms first; ties are shown newest first.
            case SortOrder.PRIORITY:
                retval = "priority ASC, timestamp DESC";
                break;
            case SortOrder.CATEGORY:
                // NOCASE groups tags regardless of letter case; within a tag, entries are shown
                // newest first.
                retval = "tag COLLATE NOCASE ASC, timestamp DESC";
                break;
        }
        return retval;
    }

    private void appendFilterByPrio(StringBuilder query) {
        // The bands touch without overlapping, because each lower bound is the previous band's
        // cutoff. For example, NORMAL appends " AND priority>4 AND priority<=7", which matches 5
        // to 7. A priority above 9 matches no band.
        switch (mFilterByPrio) {
            case FilterByPrio.NONE:
                break;

            case FilterByPrio.ALARM:
                query.append(" AND ").append(PRIORITY).append("<=").append(PRIO_CUTOFF_ALARM);
                break;

            case FilterByPrio.HIGH:
                query.append(" AND ").append(PRIORITY).append(">").append(PRIO_CUTOFF_ALARM);
                query.append(" AND ").append(PRIORITY).append("<=").append(PRIO_CUTOFF_HIGH);
                break;

            case FilterByPrio.NORMAL:
                query.append(" AND ").append(PRIORITY).append(">").append(PRIO_CUTOFF_HIGH);
                query.append(" AND ").append(PRIORITY).append("<=").append(PRIO_CUTOFF_NORMAL);
                break;

            case FilterByPrio.LOW:
                query.append(" AND ").append(PRIORITY).append(">").append(PRIO_CUTOFF_NORMAL);
                query.append(" AND ").append(PRIORITY).append("<=").append(PRIO_CUTOFF_LOW);
                break;
        }
    }

    private void appendFilterByStatus(StringBuilder query) {
        switch (mFilterByStatus) {
            case FilterByStatus.NONE:
                break;
            // A NULL is_read counts as unread, because "is_read=0" alone is not true for NULL.
            case FilterByStatus.UNREAD:
                query.append(" AND ");
                query.append("(").append(STATUS).append("=0").append(" OR ")
                        .append(STATUS).append(" IS NULL").append(")");
                break;
            case FilterByStatus.READ:
                // "!=0" is not true for NULL, so rows with a NULL is_read never count as read.
                query.append(" AND ").append(STATUS).append("!=0");
                break;
            default:
        }
    }

    private void appendFilterByCategory(StringBuilder query) {
        if (-1 == mFilterByCategory) {
            return;
        }

        // The parentheses keep the ORs inside the category clause from loosening the AND chain.
        query.append(" AND (");

        // Uncategorized means an empty tag, a NULL tag, or a tag that is not the tag of any id
        // from 1 to 119.
        if (0 == mFilterByCategory) { // special case for Uncategorized = null or empty tag
            query.append(TAG).append(" = '' OR ").append(TAG).append(" IS NULL OR ");
            query.append(TAG).append(" NOT IN (");
            for (int i = -1; i <= 119; i++) {
                if ((0 != i) && (-1 != i)) { // exclude 0 (empty) and -1 - the rest are added
                    query.append('"').append(AlertCategory.getTagFromId(i)).append('"');
                    // Id 119 is the last one added, so no separator is written after it.
                    if (119 != i) {
                        query.append(", ");
                    }
                }
            }
            query.append(")");
        } else {
            // getSelectionArgs returns null, so the tag text is written straight into the
            // selection string.
            query.append(TAG).append(" = \"").append(AlertCategory.getTagFromId(mFilterByCategory)).append('"');
        }
        query.append(")");
    }

    /**
     * Gets the selection string representing all filters.
     */
    public String getSelectionString() {
        StringBuilder query = new StringBuilder();

        // Every filter appends text that begins with " AND ", so this base clause must come first
        // and must not be empty.
        query.append("receiver_number IS NULL AND sender_number IS NULL");

        // add filters to query
        appendFilterByPrio(query);
        appendFilterByStatus(query);
        appendFilterByCategory(query);

        return query.toString();
    }

}
