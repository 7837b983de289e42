/*
 * Hands out a single lazily created factory whose createServer builds a NotificationEventHandler
 * from the given configuration and starts it before returning, so callers receive a server that is
 * already running.
 */
package com.ralvenex.notifications.server;

import android.content.Context;

import com.ralvenex.notifications.NotificationServer;
import com.ralvenex.notifications.NotificationServerConfiguration;
import com.ralvenex.notifications.NotificationServerFactory;

public final class NotificationsLibraryServerFactory extends NotificationServerFactory {
	
	private static NotificationsLibraryServerFactory sSingleton;
	
	public static synchronized NotificationsLibraryServerFactory getInstance() {
		if (sSingleton == null) {
			sSingleton = new NotificationsLibraryServerFactory();
		}
		return sSingleton;
	}
	private NotificationsLibraryServerFactory() {
		;
	}
	
	@Override
	public NotificationServer createServer(Context context, NotificationServerConfiguration config) {
		// A null context yields null instead of a server.
		if (context == null) {
			return null;
		}
		NotificationEventHandler server = NotificationEventHandler.createInstance(context, config);
		server.start();
		return server;
	}

}
