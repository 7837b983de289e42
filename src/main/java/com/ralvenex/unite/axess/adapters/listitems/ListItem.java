/*
 * Base row model for list adapters: fixed title and status-icon resource ids plus a mutable bit
 * set of view states. Callers set, add or clear flags and read them back to decide how to draw the
 * row.
 */
package com.ralvenex.unite.axess.adapters.listitems;

public class ListItem
{
    /**
     * Each flag is a separate bit, so states combine with OR; for example PENDING | SELECTED gives
     * 0x05.
     */
    public static final class ViewStatusFlags
    {
        public static final int DEFAULT = 0x00;
        public static final int PENDING = 0x01;
        public static final int FAILED = 0x02;
        public static final int SELECTED = 0x04;
        public static final int DISABLED = 0x08;
    }

    private final int mTitleResId;
    private final int mStatusIconResId;

    private int mViewStatusFlags;

    public ListItem(int titleResId, int statusIconResId)
    {
        mViewStatusFlags = ViewStatusFlags.DEFAULT;
        mTitleResId = titleResId;
        mStatusIconResId = statusIconResId;
    }

    public int getTitleResId()
    {
        return mTitleResId;
    }

    public int getStatusIconResId()
    {
        return mStatusIconResId;
    }

    public void addViewStatusFlags(int viewStatusFlags)
    {
        mViewStatusFlags = mViewStatusFlags | viewStatusFlags;
    }

    public void clearViewStatusFlags(int viewStatusFlags)
    {
        // Only the given bits are cleared; clearing DISABLED from 0x0C leaves SELECTED (0x04).
        mViewStatusFlags = mViewStatusFlags & (~viewStatusFlags);
    }

    public void setViewStatusFlags(int flags)
    {
        mViewStatusFlags = flags;
    }

    public int getViewStatus()
    {
        return mViewStatusFlags;
    }

    public boolean isDisabled()
    {
        // True when the DISABLED bit is set, whatever other bits are also set.
        return (mViewStatusFlags & ViewStatusFlags.DISABLED) == ViewStatusFlags.DISABLED;
    }
}
