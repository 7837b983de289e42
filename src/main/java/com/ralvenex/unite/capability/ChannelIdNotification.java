/*
 * Carries a channel id as the notification's message text, tagged with the originating capability;
 * getChannelId reads it back through getMessage.
 */
package com.ralvenex.unite.capability;

/**
 * Notification carrying a channel id
 */
public class ChannelIdNotification extends Notification
{
    private static final String LOG_TAG = ChannelIdNotification.class.getSimpleName();

    public ChannelIdNotification(String aChannelId, String aOriginatingCapability)
    {
        super(Type.CHANNEL_ID, aChannelId, aOriginatingCapability);
    }

    /**
     * @return the Channel ID
     */
    public String getChannelId()
    {
        return getMessage();
    }
}
