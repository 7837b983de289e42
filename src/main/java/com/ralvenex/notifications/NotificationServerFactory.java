/*
 * Callers obtain a factory, get a fresh configuration from it, fill in that configuration and pass
 * it to createServer together with a Context.
 */
package com.ralvenex.notifications;

import android.content.Context;

import com.ralvenex.notifications.server.NotificationsLibraryServerFactory;

public abstract class NotificationServerFactory
{
    public abstract NotificationServer createServer(Context context, NotificationServerConfiguration configuration);

    public static NotificationServerFactory getDefault()
    {
        return NotificationsLibraryServerFactory.getInstance();
    }

    public NotificationServerConfiguration createConfiguration()
    {
        // Each call returns a new configuration that holds only the defaults, so two calls never
        // share state.
        return new NotificationServerConfiguration();
    }
}
