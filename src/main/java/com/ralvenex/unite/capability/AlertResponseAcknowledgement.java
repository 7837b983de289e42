/*
 * Acknowledges an alert response by alert id alone; the constructor renders the id into a JSON
 * message and records the origin.
 */
package com.ralvenex.unite.capability;

import java.util.Locale;

public class AlertResponseAcknowledgement extends Notification
{
    public static final String TO_JSON = "{\"%s\":%d}";

    public static final String KEY_ID = "Id";
    public static final String EXTRA_USP_TYPE = "EXTRA_USP_TYPE";
    public static final String EXTRA_USP_TO_UPDATE_ON_ACKNOWLEDGMENT = "EXTRA_USP_TO_UPDATE_ON_ACKNOWLEDGMENT";
    private static final String LOG_TAG = "Capability";

    private final long mId;

    public AlertResponseAcknowledgement(long aId, String aOrigin)
    {
        mId = aId;
        setType(Type.ALERT_RESPONSE_ACKNOWLEDGEMENT);
        // mId is set first because toJson reads it.
        setMessage(toJson());
        setOrigin(aOrigin);
    }

    public long getId()
    {
        return mId;
    }

    @SuppressWarnings("RedundantMethodOverride")
    @Override
    public void setMessage(String aMessage)
    {
        super.setMessage(aMessage);
    }

    private String toJson()
    {
        // Id 7 gives {"Id":7}, with the number unquoted and in ASCII digits because of Locale.US.
        return String.format(Locale.US, TO_JSON, KEY_ID, mId);
    }
}
