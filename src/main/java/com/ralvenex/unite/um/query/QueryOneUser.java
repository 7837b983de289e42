package com.ralvenex.unite.um.query;

import com.ralvenex.unite.library.accessor.Query;
import com.ralvenex.unite.um.contentprovider.User;

/**
 * This Utility class provides the query/selection details to
 * accessor classes to get a user based on user details provided.
 * Only one identifier is used, in the order row id, user id, call id.
 */
public final class QueryOneUser implements Query<User>
{
    /**
     * Only one identifier is used, by priority: row id, then user id, then call id. A zero id or
     * null call id counts as unset.
     */
    private long mRowId;
    private long mUserId;
    private String mCallId;
    private String[] mSelectionArgs;

    /**
     * User id is set before row id so that a nonzero row id supplies the selection argument,
     * matching its top priority in getSelection.
     */
    public QueryOneUser(long aRowId, long aUserId)
    {
        setUserId(aUserId);
        setUniqueId(aRowId);
    }
    public QueryOneUser(User aUser)
    {
        setId(aUser);
    }
    public void setId(User aUser)
    {
        mSelectionArgs = null;
        if (aUser != null)
        {
           // Order matters: each setter with a set value replaces mSelectionArgs, so the last set
           // one wins. Call id, user id, row id runs from lowest to highest priority, so the args
           // match the clause getSelection picks.
           setCallId(aUser.getCallId());
           setUserId(aUser.getUserId());
           setUniqueId(aUser.getUniqueId());
        }
        else
        {
            setCallId(null);
            setUserId(0);
            setUniqueId(0);
        }
    }

    public void setUniqueId(long aRowId)
    {
        mRowId = aRowId;
        if (0 != aRowId)
        {
            mSelectionArgs = new String[] { Long.toString(aRowId) };
        }
    }

    public void setUserId(long aId)
    {
        mUserId = aId;
        if (0 != aId)
        {
            mSelectionArgs = new String[] { Long.toString(aId) };
        }
    }

    public void setCallId(String aCallId)
    {
        mCallId = aCallId;
        if (null != aCallId)
        {
            mSelectionArgs = new String[] { aCallId };
        }
    }
    /**
     * @deprecated Using this method might cause bugs.
     * Prefer using other setId(User), setUserId(long), setUniqueId(long)
     * @param aRowId
     * @param aUserId
     */
    @Deprecated
    public void setId(long aRowId, long aUserId)
    {
        setUserId(aUserId);
        setUniqueId(aRowId);
    }

    @Override
    public String getSelection()
    {
        // When no identifier is set, this returns an empty string rather than null.
        String lSelection = "";
        if (0 != mRowId)
        {
            lSelection = "_id=?";
        }
        else if (0 != mUserId)
        {
            lSelection = "user_id=?";
        }
        else if (null != mCallId)
        {
            lSelection = "call_id=?";
        }
        return lSelection;
    }

    @Override
    public String[] getSelectionArgs()
    {
        return mSelectionArgs;
    }

    @Override
    public String[] getProjection()
    {
        return null;
    }

    @Override
    public String getSortOrder()
    {
        return null;
    }
}
