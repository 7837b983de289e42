/*
 * Holds one flag, false by default, which ProblemNbNotification reads when it is constructed; the
 * setter returns this so calls can be chained.
 */
package com.ralvenex.messagingview;

/**
 * Configures properties of problem events.
 */
public class ProblemNbNotificationConfiguration
{
    private boolean mIsLimitedUniteAccess = false;

    public ProblemNbNotificationConfiguration setLimitedUniteAcess(boolean isLimitedUniteAccess)
    {
        mIsLimitedUniteAccess = isLimitedUniteAccess;
        return this;
    }

    public boolean hasLimitedUniteAccess()
    {
        return mIsLimitedUniteAccess;
    }
}
