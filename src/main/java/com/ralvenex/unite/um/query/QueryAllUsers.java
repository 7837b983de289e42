package com.ralvenex.unite.um.query;

import com.ralvenex.unite.library.accessor.Query;
import com.ralvenex.unite.um.contentprovider.User;

/**
 * This Utility class provides the query/selection details to
 * accessor classes to get list of all users sorted by their names
 */
public final class QueryAllUsers implements Query<User>
{
    /**
     * Single shared instance, created lazily; the synchronized getter keeps two threads from each
     * creating one.
     */
    private static QueryAllUsers gInstance = null;

    public synchronized static QueryAllUsers getInstance()
    {
        if( gInstance == null )
        {
            gInstance = new QueryAllUsers();
        }
        return gInstance;
    }
    private QueryAllUsers()
    {
    }

    @Override
    public String[] getProjection()
    {
        return null;
    }

    @Override
    public String getSelection()
    {
        return null;
    }

    @Override
    public String[] getSelectionArgs()
    {
        return null;
    }

    @Override
    public String getSortOrder()
    {
        // Both names are sorted descending, so the list runs from Z to A.
        return "first_name DESC, last_name DESC";
    }
}
