/*
 * onCreate builds the NotificationServer once, giving it the Axess parameters, alarm controller
 * and notification bar, and naming this service as its PhoneCallMgrResolver. onStartCommand routes
 * the two known actions to that server, and onDestroy shuts it down. The service cannot be bound,
 * so it is reached only through startService.
 */
package com.ralvenex.unite.nm;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.ralvenex.notifications.NotificationServer;
import com.ralvenex.notifications.NotificationServerFactory;
import com.ralvenex.phonecallmgr.PhoneCallMgrResolver;
import com.ralvenex.phonecallmgr.PhoneCallMgrService;

/**
 * Runs the notification server that indicates the app's messages (sound, vibration, LED and
 * notification bar). The static helpers start this service with an action that it hands on to
 * the server. Calls are followed through the app's own PhoneCallMgrService.
 */
public class NotificationMgrService extends Service implements PhoneCallMgrResolver {

	static final String ACTION_MUTE_UNREAD_ALERTS = "com.ralvenex.unite.nm.action.MUTE_UNREAD_ALERTS";
	static final String ACTION_DISMISS_MESSAGE_NOTIFICATION = "com.ralvenex.unite.nm.action.DISMISS_MESSAGE_NOTIFICATION";
	static final String EXTRA_MUTE = "com.ralvenex.unite.nm.Mute";
	static final String EXTRA_MESSAGE_ID = "com.ralvenex.unite.nm.MessageId";

	private NotificationServer mServer;

	/**
	 * If the service is not running, starting it runs onCreate first, so the server exists before
	 * the action is handled.
	 */
	public static void muteUnreadAlerts(Context context, boolean mute) {
		context.startService(new Intent(context, NotificationMgrService.class)
			.setAction(ACTION_MUTE_UNREAD_ALERTS)
			.putExtra(EXTRA_MUTE, mute));
	}

	public static void dismissMessageNotification(Context context, long messageId) {
		context.startService(new Intent(context, NotificationMgrService.class)
			.setAction(ACTION_DISMISS_MESSAGE_NOTIFICATION)
			.putExtra(EXTRA_MESSAGE_ID, messageId));
	}

	@Override
	public void onCreate() {
		NotificationServerFactory factory = NotificationServerFactory.getDefault();
		mServer = factory.createServer(this, factory.createConfiguration()
			.setParameters(new AxessNotificationParameters(this))
			.setAlarmController(new AxessAlarmController(this))
			.setNotificationBar(new AxessNotificationBar(this))
			.setPhoneCallMgrResolver(this));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A sticky service that the system restarts receives a null intent; the action is then
		// null and neither branch runs.
		String action = intent == null ? null : intent.getAction();
		if (ACTION_MUTE_UNREAD_ALERTS.equals(action)) {
			// A missing extra gives false.
			mServer.muteUnreadAlerts(intent.getBooleanExtra(EXTRA_MUTE, false));
		} else if (ACTION_DISMISS_MESSAGE_NOTIFICATION.equals(action)) {
			// A missing id gives 0.
			mServer.dismissMessageNotification(intent.getLongExtra(EXTRA_MESSAGE_ID, 0));
		}
		// START_STICKY has the system recreate the service after it is killed, which restarts the
		// server through onCreate.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// mServer is set in onCreate, which always runs before onDestroy.
		mServer.shutDown();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public String getPhoneCallMgrPackage() {
		return getPackageName();
	}

	/**
	 * Calls are followed through PhoneCallMgrService inside this app's own package.
	 */
	@Override
	public String getPhoneCallMgrClassName() {
		return PhoneCallMgrService.class.getName();
	}
}
