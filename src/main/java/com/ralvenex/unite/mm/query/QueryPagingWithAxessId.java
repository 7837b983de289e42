/*
 * Builds an axess_id IN (...) selection with one placeholder per id, and the ids as string
 * arguments in the same order. Both are fixed at construction.
 */
package com.ralvenex.unite.mm.query;

import com.ralvenex.unite.library.accessor.Query;
import com.ralvenex.unitecommon.elements.usp.UspPaging;

/**
 * Compiles a query that returns the UspPaging objects with the given axess_id values.
 */
public final class QueryPagingWithAxessId implements Query<UspPaging> {

    /**
     * Only an initial capacity hint for the builder, which grows as needed.
     */
    private static final int STR_SIZE_CONST = 14;  // constant part of predefined string size
    private static final int STR_SIZE_PER_ARGUMENT = 2;  // predefined string size added per argument

    private final String mSelection;
    private final String[] mSelectionArgs;

    public QueryPagingWithAxessId(long aAxessId) {
        mSelection = "axess_id IN (?)";
        mSelectionArgs = new String[]{Long.toString(aAxessId)};
    }
    
    /**
     * The array must hold at least one id, since index 0 is read unconditionally. For {5, 9} the
     * result is "axess_id IN (?, ?)" with arguments {"5", "9"}.
     */
    public QueryPagingWithAxessId(long[] aAxessIds) {
        StringBuilder bld = new StringBuilder(aAxessIds.length*STR_SIZE_PER_ARGUMENT + STR_SIZE_CONST);
        // The first placeholder is written here so that each later one can be prefixed by a comma.
        bld.append("axess_id IN (?");
        mSelectionArgs = new String[aAxessIds.length];
        mSelectionArgs[0] = String.valueOf(aAxessIds[0]); 
        if ( 1 < aAxessIds.length) {
            for (int index=1; index < aAxessIds.length; index++) {
                bld.append(", ?");
                mSelectionArgs[index] = String.valueOf(aAxessIds[index]); 
            }
        }
        bld.append(")");
        mSelection = bld.toString();
    }

    @Override
    public String getSelection() {
            return mSelection;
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
