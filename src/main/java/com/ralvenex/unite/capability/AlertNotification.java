/*
 * Alert notification holding an alert id and a last-modified value, which the constructor renders
 * into a JSON message before recording the origin.
 */
package com.ralvenex.unite.capability;

import java.util.Locale;

public class AlertNotification extends Notification
{
    public static final String KEY_ID = "Id";
    public static final String KEY_LAST_MODIFIED = "LastModified";
    private static final String TO_JSON = "{\"%s\":%d,\"%s\":%d}";
    private static final String LOG_TAG = "Capability";

    private final long mId;
    private final long mLastModified;

    public AlertNotification(long  aId, long aLastModified, String aOrigin)
    {
        mId = aId;
        mLastModified = aLastModified;
        setType(Type.ALERT_NOTIFICATION);
        // Both fields must be assigned before toJson runs, or the message would hold zeros.
        setMessage(toJson());
        setOrigin(aOrigin);
    }

    public long getId()
    {
        return mId;
    }

    public long getLastModified()
    {
        return mLastModified;
    }

    @SuppressWarnings("RedundantMethodOverride")
    @Override
    public void setMessage(String aMessage)
    {
        super.setMessage(aMessage);
    }

    private String toJson()
    {
        // Id 42 and last-modified 1000 give {"Id":42,"LastModified":1000}; Locale.US keeps the
        // digits ASCII whatever the device locale.
        return String.format(Locale.US, TO_JSON, KEY_ID, mId, KEY_LAST_MODIFIED, mLastModified);
    }
}
