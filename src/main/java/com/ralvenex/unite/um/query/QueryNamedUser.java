/*
 * Builds the selection, arguments and sort order for finding users whose first or last name starts
 * with given text. The constructor and setName build the selection string and its argument array
 * together, so the two getters hand back a matching pair, and results are ordered by first name,
 * then last name, ascending.
 */
package com.ralvenex.unite.um.query;

import com.ralvenex.unite.library.accessor.Query;
import com.ralvenex.unite.um.contentprovider.User;

/**
 * This Utility class provides the query/selection details to
 * accessor classes to get list of users or a user with specified name
 */
public final class QueryNamedUser implements Query<User>
{
    private String mSelection;
    private String[] mSelectionArgs;
    public QueryNamedUser(String aFirstName, String aLastName)
    {
        setName(aFirstName, aLastName);
    }

    public void setName(String aFirstName, String aLastName)
    {
        // Each name becomes a prefix pattern, and with both names given either match is enough
        // (OR). For example, setName("Ann", "Lee") gives "first_name LIKE ? OR last_name LIKE ?"
        // with {"Ann%", "Lee%"}. An empty string still counts as non-null and becomes "%", which
        // LIKE matches against any non-null value.
        if (aFirstName != null && aLastName != null)
        {
            mSelectionArgs = new String[] { aFirstName + "%", aLastName + "%" };
            mSelection = "first_name LIKE ? OR last_name LIKE ?";
        }
        else if (aFirstName != null)
        {
            mSelection = "first_name LIKE ?";
            mSelectionArgs = new String[] { aFirstName + "%" };
        }
        else if (aLastName != null)
        {
            mSelection = "last_name LIKE ?";
            mSelectionArgs = new String[] { aLastName + "%" };
        }
        else
        {
            // With neither name given, getSelection and getSelectionArgs both return null.
            mSelection = null;
            mSelectionArgs = null;
        }
    }

    @Override
    public String getSelection()
    {
        return mSelection;
    }

    @Override
    public String[] getSelectionArgs()
    {
        return mSelectionArgs;
    }

    @Override
    public String getSortOrder()
    {
        return "first_name ASC, last_name ASC";
    }

    @Override
    public String[] getProjection()
    {
        return null;
    }
}
