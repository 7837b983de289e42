/*
 * Conversation notification holding a conversation id and a last-modified value; the constructor
 * renders both into a JSON message and then records the origin.
 */
package com.ralvenex.unite.capability;

import java.util.Locale;

public class ConversationNotification extends Notification
{
    public static final String KEY_ID = "Id";
    public static final String KEY_LAST_MODIFIED = "LastModified";
    private static final String TO_JSON = "{\"%s\":%d,\"%s\":%d}";
    private static final String LOG_TAG = ConversationNotification.class.getSimpleName();

    private final long mId;
    private final long mLastModified;


    public ConversationNotification(long aId, long aLastModified, String aOrigin)
    {
        mId = aId;
        mLastModified = aLastModified;
        setType(Type.CONVERSATION_NOTIFICATION);
        // Runs after both fields are assigned, since toJson reads them.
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
        // Id 5 and last-modified 1700 give {"Id":5,"LastModified":1700}; Locale.US keeps the
        // digits ASCII on any device locale.
        return String.format(Locale.US, TO_JSON, KEY_ID, mId, KEY_LAST_MODIFIED, mLastModified);
    }
}
