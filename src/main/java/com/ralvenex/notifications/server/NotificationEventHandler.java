/*
 * Runs every notification event on one background handler thread and hands each to a
 * MessageAndWarningNotifier. Events come from three sources: the public NotificationServer
 * methods, broadcasts caught by mSystemEventReceiver, and an optional content observer on the
 * message table. Each source turns its event into a Message with a HANDLER_MESSAGE_ code, and
 * onHandleMessage dispatches it. A partial wake lock keeps the device awake from queuing to
 * handling: most paths take an untimed acquisition that the handler releases in a finally block,
 * while a few take a timed acquisition that expires by itself. createInstance must run before
 * start, and queue calls return false until start has set mHandler.
 */
package com.ralvenex.notifications.server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.view.KeyEvent;

import com.ralvenex.application.Trace;
import com.ralvenex.notificationmgr.alarm.AlarmNotification;
import com.ralvenex.notifications.NotificationServer;
import com.ralvenex.notifications.NotificationServerConfiguration;
import com.ralvenex.notifications.generic.GenericNotification;
import com.ralvenex.phonecallmgr.PhoneCall;
import com.ralvenex.phonecallmgr.PhoneCallMgrResolver;
import com.ralvenex.unite.library.mm.contentprovider.UspMessageContract;

public class NotificationEventHandler implements NotificationServer, Handler.Callback {

	private final Context mContext;
	private final PhoneCallMgrServiceConnection mPhoneCallMgrConnection;
	/**
	 * Maps each received action to a queue method, so the work runs on the handler thread and not
	 * on the thread that delivered the broadcast; actions that match no branch are dropped.
	 */
	private final BroadcastReceiver mSystemEventReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent == null ? null : intent.getAction();
			if (Intent.ACTION_SCREEN_ON.equals(action) || Intent.ACTION_SCREEN_OFF.equals(action) || Intent.ACTION_USER_PRESENT.equals(action)) {
				queueEventInteractiveStateChanged();
				
				// On screen off, additionally notify the screen on/off receiver with a custom intent
				if (android.content.Intent.ACTION_SCREEN_OFF.equals(action)) {
					final String packageName = context.getPackageName();
					Intent customIntent = new Intent();
					customIntent.setClassName(packageName, "com.ralvenex.unite.am.ScreenOnOffBroadcastReceiver");
					customIntent.setAction(SCREEN_OFF_CUSTOM_INTENT_ACTION);
					context.sendBroadcast(customIntent);
				}
				
			} else if ("com.ralvenex.notifications.action.TTP_TIMER_ALARM".equals(action)) {
				queueEventTtpTimerAlarm();
			} else if ("com.ralvenex.notifications.action.NOTIFICATION_DISPLAY_IDLE_TIMER_ALARM".equals(action)) {
				queueEventNotificationDisplayIdleTimerAlarm();
			} else if ("com.ralvenex.notifications.action.ACTION_REINDICATE_TIMER_ALARM".equals(action)) {
				queueEventReindicateTimerAlarm();
			} else if ("com.ralvenex.notifications.action.ACTION_LOST_CONNECTION_TIMER_ALARM".equals(action)) {
				queueEventReindicateLostConnection();
			} else if ("com.ralvenex.notifications.action.ACTION_BATTERY_CRITICAL_LOW_TIMER_ALARM".equals(action)) {
				queueEventReindicateBatteryCriticalLow();
			} else if ("com.ralvenex.notifications.action.ACTION_CALL_SETUP_INDICATION_TIMEOUT_ALARM".equals(action)) {
				// A missing extra yields 0, which is still passed on as a message id.
				long uniqueId = intent.getLongExtra("com.ralvenex.notifications.CallSetupId", 0);
				// Goes through the public method, so the dismissal is queued under a wake lock
				// like any other caller's.
				dismissMessageNotification(uniqueId);
			} else if ("com.ralvenex.supervisor.action.ACTION_SYSTEM_STATUS_UPDATE".equals(action) || "com.ralvenex.myco.intent.action.PHYSICAL_KEY_EVENT".equals(action)) {
				queueActionHandleIntent(intent);
			}
		}
	};
	private MessageAndWarningNotifier mMessageAndWarningNotifier;
	private ContentObserver mMessageContentObserver;
	private IntentDelegate mIntentDelegate;
	/**
	 * Set by createInstance; start reads it to decide whether to register the message content
	 * observer.
	 */
	private boolean mNeedToObserveDatabaseChanges;
	/**
	 * Created in start; acquisitions are counted, so every untimed acquire must be paired with
	 * exactly one release, or the device stays awake.
	 */
	private PowerManager.WakeLock mWakeLock;
	/**
	 * Null before start and after shutDown; every queue method treats null as "not running" and
	 * returns without acquiring the wake lock.
	 */
	private Handler mHandler;
	
	/**
	 * Action of the explicit broadcast sent to the screen on/off receiver class when the screen
	 * turns off.
	 */
	public static String SCREEN_OFF_CUSTOM_INTENT_ACTION = "screenOffCustomIntentAction";
	
	/**
	 * Values of Message.what; onHandleMessage maps each one to its handler, and any unknown value
	 * returns false there.
	 */
	private static final int HANDLER_MESSAGE_INTENT = 1;
	private static final int HANDLER_MESSAGE_INTERACTIVE_STATE_CHANGED = 2;
	private static final int HANDLER_MESSAGE_BIND_PHONE_CALL_MGR = 3;
	private static final int HANDLER_MESSAGE_INCOMING_PHONE_CALL = 4;
	private static final int HANDLER_MESSAGE_PHONE_CALL_STATE_CHANGED = 5;
	private static final int HANDLER_MESSAGE_CALLER_INFO_UPDATE = 6;
	private static final int HANDLER_MESSAGE_UPDATE_VISUAL_NOTIFICATIONS = 7;
	private static final int HANDLER_MESSAGE_DISMISS_MESSAGE_NOTIFICATION = 8;
	private static final int HANDLER_MESSAGE_MUTE_WARNING_NOTIFICATION = 9;
	private static final int HANDLER_MESSAGE_TTP_TIMER_ALARM = 10;
	private static final int HANDLER_MESSAGE_NOTIFICATION_DISPLAY_IDLE_TIMER_ALARM = 11;
	private static final int HANDLER_MESSAGE_REINDICATE_TIMER_ALARM = 12;
	private static final int HANDLER_MESSAGE_REINDICATE_LOST_CONNECTION = 13;
	private static final int HANDLER_MESSAGE_REINDICATE_BATTERY_CRITICAL_LOW = 14;
	private static final int HANDLER_MESSAGE_INDICATE_ALARM_NOTIFICATION = 15; /* call Indicate */
	private static final int HANDLER_MESSAGE_HANDLE_CONTENT_CHANGE = 16; /* call HandleContentChange() */
	private static final int HANDLER_MESSAGE_INDICATE_LOST_CONNECTION = 17; /* call IndicateLostConnection() */
	private static final int HANDLER_MESSAGE_MUTE_UNREAD_ALERTS = 18; /* call MuteUnreadAlerts() */
	private static final int HANDLER_MESSAGE_ACTIVATE_WARNING = 19; /* call SetWarningActive() */
	private static final int HANDLER_MESSAGE_DEACTIVATE_WARNING = 20; /* call SetWarningActive() */
	private static final int HANDLER_MESSAGE_INDICATE_GENERIC_NOTIFICATION = 21; /* call Show() */
	
	/**
	 * Added to every timed acquisition so the lock outlasts the handler's work, e.g. a timeout of
	 * 800 gives an acquire of 900 ms.
	 */
	private static final int WAKE_LOCK_HANDLER_TIME_MARGIN_MS = 100;

	protected NotificationEventHandler(Context context) {
		this(context, null);
	}

	protected NotificationEventHandler(Context context, PhoneCallMgrResolver resolver) {
		mContext = context;
		mPhoneCallMgrConnection = new PhoneCallMgrServiceConnection(context, this, resolver);
	}

	static NotificationEventHandler createInstance(Context context, NotificationServerConfiguration configuration) {
		// Wraps the configuration's resolver in the service connection, which gets this instance
		// so it can call the queueEvent methods back.
		NotificationEventHandler server = new NotificationEventHandler(context, configuration.getPhoneCallMgrResolver());

		if (configuration.hasIntentDelegate()) {
			server.mIntentDelegate = configuration.getIntentDelegate();
		}
		server.mNeedToObserveDatabaseChanges = configuration.needToObserveDatabaseChanges();

		// Sets the reader only when the configuration has none; this runs before the notifier is
		// created so the configuration passed to it already carries a reader.
		if (!configuration.hasPhoneStatusReader()) {
			configuration.setPhoneStatusReader(server.mPhoneCallMgrConnection);
		}
		server.mMessageAndWarningNotifier = MessageAndWarningNotifier.createInstance(context, configuration);

		return server;
	}

	void start() {
		// A non-null handler means start already ran, so a second call leaves the thread and the
		// receivers as they are.
		if (mHandler != null) {
			return;
		}

		HandlerThread handlerThread = new HandlerThread("Notifications", Process.THREAD_PRIORITY_BACKGROUND);
		handlerThread.start();

		// This instance is the callback, so every queued message ends in handleMessage on this
		// thread.
		mHandler = new Handler(handlerThread.getLooper(), this);

		PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		filter.addAction("com.ralvenex.myco.intent.action.PHYSICAL_KEY_EVENT");
		
		// Screen and key-event broadcasts come from outside the app, so this receiver is
		// registered as exported.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			mContext.registerReceiver(mSystemEventReceiver, filter, Context.RECEIVER_EXPORTED);
		} else {
			mContext.registerReceiver(mSystemEventReceiver, filter);
		}

		// Timer alarms are only sent by this application itself
		filter = new IntentFilter();
		filter.addAction("com.ralvenex.notifications.action.TTP_TIMER_ALARM");
		filter.addAction("com.ralvenex.notifications.action.NOTIFICATION_DISPLAY_IDLE_TIMER_ALARM");
		filter.addAction("com.ralvenex.notifications.action.ACTION_REINDICATE_TIMER_ALARM");
		filter.addAction("com.ralvenex.notifications.action.ACTION_LOST_CONNECTION_TIMER_ALARM");
		filter.addAction("com.ralvenex.notifications.action.ACTION_BATTERY_CRITICAL_LOW_TIMER_ALARM"); 
		filter.addAction("com.ralvenex.notifications.action.ACTION_CALL_SETUP_INDICATION_TIMEOUT_ALARM");

		// The not-exported flag holds from API 33; before it, the app's own signature permission
		// keeps other senders out.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mContext.registerReceiver(mSystemEventReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mContext.registerReceiver(mSystemEventReceiver, filter, mContext.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}

		filter = new IntentFilter();
		filter.addAction("com.ralvenex.supervisor.action.ACTION_SYSTEM_STATUS_UPDATE");

		// Status updates are only accepted from senders holding the supervisor permission
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// The same receiver object is registered under three filters; one unregister call in
			// shutDown removes all of them.
			mContext.registerReceiver(mSystemEventReceiver,
					filter, "com.ralvenex.supervisor.permission.SYSTEM_STATUS_UPDATE", null, Context.RECEIVER_EXPORTED);
		} else {
			mContext.registerReceiver(mSystemEventReceiver,
					filter, "com.ralvenex.supervisor.permission.SYSTEM_STATUS_UPDATE", null);
		}

		if (mNeedToObserveDatabaseChanges) {
			// Built on mHandler, so onChange runs on the handler thread; handleContentChange then
			// queues a second message, which is the one that holds the wake lock.
			mMessageContentObserver = new ContentObserver(mHandler) {
				@Override
				public void onChange(boolean selfChange, Uri uri) {
					super.onChange(selfChange, uri);
					handleContentChange(uri);
				}
			};
			mContext.getContentResolver().registerContentObserver(UspMessageContract.UspMessages.CONTENT_URI, true, mMessageContentObserver);
		}

		mMessageAndWarningNotifier.start();
		// Binding is queued rather than called, so it runs on the handler thread after the setup
		// above.
		queueActionBindPhoneCallMgr();
	}

	@Override
	public synchronized void shutDown() {
		// Returns at once when start never ran or shutDown already ran.
		if (mHandler == null) {
			return;
		}

		safelyUnregisterReceiver(mSystemEventReceiver);
        
		if (mMessageContentObserver != null) {
			mContext.getContentResolver().unregisterContentObserver(mMessageContentObserver);
		}

		// Quitting the looper and joining its thread ensures no handler runs while the notifier
		// below is disposed.
		Looper looper = mHandler.getLooper();
		try {
    		looper.quit();
    		looper.getThread().join();
		}
		catch (InterruptedException e) {
			mHandler = null;
		}
		// Clearing the handler makes later queue calls return false instead of acquiring the lock.
		mHandler = null;
		mIntentDelegate = null;
		mPhoneCallMgrConnection.unbind();
		mMessageAndWarningNotifier.dispose();
		// Messages dropped by quit never reach their finally release, so leftover acquisitions are
		// drained here.
		while (mWakeLock.isHeld()) { // Release until no acquisition is left
			mWakeLock.release();
		}
	}

	/**
	 * Swallows IllegalArgumentException so that unregistering a receiver twice does nothing.
	 */
	void safelyUnregisterReceiver(BroadcastReceiver receiver) {
		if (receiver == null) {
			return;
		}
		try {
			mContext.unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
			// Receiver was already unregistered
		}
	}

	/**
	 * Key events go to the notifier, status updates pass their bundle on, and any other action
	 * goes to the delegate if one is set; the wake lock is released whichever branch runs.
	 */
	private void onHandleIntent(Intent intent) {
		Trace.verbose("onHandleIntent action: %s", intent.getAction());
		try {
			// Read once into a local because shutDown may clear the field from another thread.
			final IntentDelegate delegate = mIntentDelegate;
			String action = intent.getAction();
			if ("com.ralvenex.myco.intent.action.PHYSICAL_KEY_EVENT".equals(action)) {
				KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
				// Only key-down presses are passed on, so each physical press is handled once and
				// its key-up is ignored.
				if (keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
					mMessageAndWarningNotifier.onHandleKeyPress(keyEvent.getKeyCode());
				}
			}
			else //ACTION_PHYSICAL_KEY_EVENT
			if ("com.ralvenex.supervisor.action.ACTION_SYSTEM_STATUS_UPDATE".equals(action)) {
				Bundle bundle = intent.getBundleExtra("com.ralvenex.supervisor.extra.STATUS_BUNDLE");
				mMessageAndWarningNotifier.onHandleSystemStatusUpdate(bundle);
			}
			else //ACTION_SYSTEM_STATUS_UPDATE
			if (delegate != null) {
				delegate.onHandleIntent(intent);
			}
		}
		finally {
			mWakeLock.release();
		}
	}

	private void onHandleMessageContentChange(Uri uri) {
		try {
    		// The provider's MIME type tells a single-row URI from a multi-row one; any other
    		// type, including null, triggers a full database update.
    		String type = mContext.getContentResolver().getType(uri);
    		if ("vnd.android.cursor.item/vnd.com.ascom.unite.UspMessage".equals(type)) {
    			handleSingleMessageChanged(uri);
    		}
    		else //single message type
    		if ("vnd.android.cursor.items/vnd.com.ascom.unite.UspMessage".equals(type)) {
    			handleMultipleMessagesChanged(uri);
    		}
    		else {
    			//No update or error in provider
    			mMessageAndWarningNotifier.onHandleMessageDatabaseUpdate();
    		}
		}
		catch (Exception e) {
			Trace.exception(e, "Uncaught exception in handler");
		}
		finally {
			mWakeLock.release();
		}
	}

	private void handleMultipleMessagesChanged(Uri uri) {
		// Each repeated _id query parameter is handled on its own, e.g. "?_id=3&_id=7" gives two
		// updates, and a non-numeric one is logged and skipped.
		for (String idString : uri.getQueryParameters("_id")) {
			try {
				long messageUniqueId = Long.parseLong(idString);
				mMessageAndWarningNotifier.onHandleMessageUpdated(messageUniqueId);
			}
			catch (NumberFormatException e) {
				Trace.warning("Incorrect message unique id: %s", idString);
			}
		}
	}

	private void handleSingleMessageChanged(Uri uri) {
		try {
			// The id is the last path segment, e.g. a URI ending in "/42" updates message 42.
			String idString = uri.getLastPathSegment();
			if (idString != null) {
				long messageUniqueId = Long.parseLong(idString);
				mMessageAndWarningNotifier.onHandleMessageUpdated(messageUniqueId);
			}
		}
		catch (NumberFormatException e) {
			Trace.warning("Invalid message Uri: %s", uri);
		}
	}

	private void onHandleDismissMessageNotification(long messageUniqueId) {
		try {
			mMessageAndWarningNotifier.onHandleDismissMessageNotification(messageUniqueId);
		}
		finally {
			mWakeLock.release();
		}
	}

	private void onHandleMuteWarningNotification(int warning) {
		try {
			mMessageAndWarningNotifier.onHandleMuteWarningNotification(warning);
		}
		finally {
			mWakeLock.release();
		}
	}

	private void onHandleTtpTimerAlarm() {
		try {
			mMessageAndWarningNotifier.onHandleTtpTimerAlarm();
		}
		finally {
			mWakeLock.release();
		}
	}

	private void onHandleNotificationDisplayIdleTimerAlarm() {
		try {
			mMessageAndWarningNotifier.onHandleNotificationDisplayIdleTimerAlarm();
		}
		finally {
			mWakeLock.release();
		}
	}

	private void onHandleReindicateTimerAlarm() {
		try {
			mMessageAndWarningNotifier.onHandleReindicateTimerAlarm();
		}
		finally {
			mWakeLock.release();
		}
	}

	/**
	 * No release here: this message was queued with a timed acquisition that expires by itself.
	 */
	private void onHandleReindicateLostConnection() {
		mMessageAndWarningNotifier.onHandleReindicateLostConnection();
	}

	private void onHandleReindicateBatteryCriticalLow() {
		mMessageAndWarningNotifier.onHandleReindicateBatteryCriticalLow();
	}

	private void onHandleIndicateLostConnection() {
		mMessageAndWarningNotifier.onHandleIndicateLostConnection();
	}

	private void onHandleInteractiveStateChanged() {
		try {
			mMessageAndWarningNotifier.onHandleInteractiveStateChanged();
		}
		finally {
			mWakeLock.release();
		}
	}

	private void onHandleUpdateVisualNotifications() {
		try {
			mMessageAndWarningNotifier.onHandleAlertFormattingChanged();
		}
		finally {
			mWakeLock.release();
		}
	}

	private void onHandleIndicate(AlarmNotification alarmNotification) {
		try {
			mMessageAndWarningNotifier.onHandleIndicate(alarmNotification);
		}
		finally {
			mWakeLock.release();
		}
	}

	private void onHandleShow(GenericNotification notification) {
		try {
			mMessageAndWarningNotifier.onHandleShow(notification);
		}
		finally {
			mWakeLock.release();
		}
	}

	private void onHandleMuteUnreadAlerts(boolean value) {
		try {
			mMessageAndWarningNotifier.muteUnreadAlerts(value);
		}
		finally {
			mWakeLock.release();
		}
	}

	/**
	 * Activation is queued with a timed acquisition, so unlike deactivation it has no release.
	 */
	private void onHandleActivateWarning(int warning) {
		mMessageAndWarningNotifier.onHandleSetWarningActive(warning, true);
	}

	private void onHandleDeactivateWarning(int warning) {
		try {
			mMessageAndWarningNotifier.onHandleSetWarningActive(warning, false);
		}
		finally {
			mWakeLock.release();
		}
	}


	/**
	 * Catches any exception so a failure in one event does not end the handler thread; the wake
	 * lock release in each handler's finally block still runs.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		try {
			return onHandleMessage(msg);
		}
		catch(Exception e) {
			Trace.exception(e, "Uncaught exception in handler");
			return false;
		}
	}

	private boolean onHandleMessage(Message msg) {
		switch (msg.what) {
		case HANDLER_MESSAGE_BIND_PHONE_CALL_MGR:
			// Binding, call state, incoming call and caller info messages are queued without the
			// wake lock, so they have nothing to release.
			mPhoneCallMgrConnection.bind();
			break;
		case HANDLER_MESSAGE_PHONE_CALL_STATE_CHANGED:
			mMessageAndWarningNotifier.onHandleCallStateChanged(msg.arg1, msg.arg2);
			break;
		case HANDLER_MESSAGE_INCOMING_PHONE_CALL:
			mMessageAndWarningNotifier.onHandleIncomingCall((PhoneCall)msg.obj);
			break;
		case HANDLER_MESSAGE_INTENT:
			onHandleIntent((Intent) msg.obj);
			break;
		case HANDLER_MESSAGE_TTP_TIMER_ALARM:
			onHandleTtpTimerAlarm();
			break;
		case HANDLER_MESSAGE_NOTIFICATION_DISPLAY_IDLE_TIMER_ALARM:
			onHandleNotificationDisplayIdleTimerAlarm();
			break;
		case HANDLER_MESSAGE_CALLER_INFO_UPDATE:
			mMessageAndWarningNotifier.onHandleCallerInfoUpdate(msg.arg1, (String)msg.obj);
			break;
		case HANDLER_MESSAGE_DISMISS_MESSAGE_NOTIFICATION:
			onHandleDismissMessageNotification(((Long) msg.obj).longValue());
			break;
		case HANDLER_MESSAGE_MUTE_WARNING_NOTIFICATION:
			onHandleMuteWarningNotification(msg.arg1);
			break;
		case HANDLER_MESSAGE_INTERACTIVE_STATE_CHANGED:
			onHandleInteractiveStateChanged();
			break;
		case HANDLER_MESSAGE_UPDATE_VISUAL_NOTIFICATIONS:
			onHandleUpdateVisualNotifications();
			break;
		case HANDLER_MESSAGE_REINDICATE_TIMER_ALARM:
			onHandleReindicateTimerAlarm();
			break;
		case HANDLER_MESSAGE_REINDICATE_LOST_CONNECTION:
			onHandleReindicateLostConnection();
			break;
		case HANDLER_MESSAGE_REINDICATE_BATTERY_CRITICAL_LOW:
			onHandleReindicateBatteryCriticalLow();
			break;
		case HANDLER_MESSAGE_INDICATE_ALARM_NOTIFICATION:
			onHandleIndicate((AlarmNotification) msg.obj);
			break;
		case HANDLER_MESSAGE_HANDLE_CONTENT_CHANGE:
			onHandleMessageContentChange((Uri)msg.obj);
			break;
		case HANDLER_MESSAGE_INDICATE_LOST_CONNECTION:
			onHandleIndicateLostConnection();
			break;
		case HANDLER_MESSAGE_MUTE_UNREAD_ALERTS:
			// Decodes the flag that muteUnreadAlerts packed into arg1 as 1 or 0.
			onHandleMuteUnreadAlerts(((msg.arg1 > 0) ? true : false));
			break;
		case HANDLER_MESSAGE_ACTIVATE_WARNING:
			onHandleActivateWarning(msg.arg1);
			break;
		case HANDLER_MESSAGE_DEACTIVATE_WARNING:
			onHandleDeactivateWarning(msg.arg1);
			break;
		case HANDLER_MESSAGE_INDICATE_GENERIC_NOTIFICATION:
			onHandleShow((GenericNotification) msg.obj);
			break;
		default:
			return false;
		}

		return true;
	}

	/**
	 * Acquires before sending so the device cannot sleep between queuing and handling; if the send
	 * fails or throws, the acquisition is undone at once so the count stays balanced.
	 */
	private boolean acquireWakelockAndQueueMessage(int what, int arg1, int arg2, Object obj) {
		Handler handler = mHandler;
		if (handler == null) {
			return false;
		}
		mWakeLock.acquire();
		boolean result = false;
		try {
			result = handler.sendMessage(handler.obtainMessage(what, arg1, arg2, obj));
		}
		finally {
			if (!result) {
				mWakeLock.release();
			}
		}
		return result;
	}

	private boolean acquireWakelockAndQueueMessage(int what) {
		return acquireWakelockAndQueueMessage(what, 0, 0, null);
	}

	/**
	 * A null object returns false before the lock is taken, so nothing is left to release.
	 */
	private boolean acquireWakelockAndQueueMessage(int what, Object obj) {
		if (obj == null) {
			return false;
		}
		return acquireWakelockAndQueueMessage(what, 0, 0, obj);
	}

	private boolean acquireWakelockAndQueueMessage(int what, int arg1) {
		return acquireWakelockAndQueueMessage(what, arg1, 0, null);
	}

	private boolean acquireTimeoutWakelockAndQueueMessage(long timeout, int what) {
		return acquireTimeoutWakelockAndQueueMessage(timeout, what, 0);
	}

	/**
	 * Timed acquisition: the lock expires after timeout plus the margin, and the handler for these
	 * codes does not release it.
	 */
	private boolean acquireTimeoutWakelockAndQueueMessage(long timeout, int what, int arg1) {
		Handler handler = mHandler;
		if (handler == null) {
			return false;
		}
		mWakeLock.acquire(timeout + WAKE_LOCK_HANDLER_TIME_MARGIN_MS);
		return handler.sendMessage(handler.obtainMessage(what, arg1, 0));
	}
	
	@Override
	public boolean dismissMessageNotification(long messageUniqueId) {
		// Boxed into a Long because only the obj field can carry a 64-bit id.
		return acquireWakelockAndQueueMessage(HANDLER_MESSAGE_DISMISS_MESSAGE_NOTIFICATION, Long.valueOf(messageUniqueId));
	}

	@Override
	public boolean muteWarningNotification(int warning) {
		return acquireWakelockAndQueueMessage(HANDLER_MESSAGE_MUTE_WARNING_NOTIFICATION, warning);
	}

	@Override
	public boolean updateVisualNotifications() {
		return acquireWakelockAndQueueMessage(HANDLER_MESSAGE_UPDATE_VISUAL_NOTIFICATIONS);
	}

	@Override
	public boolean executeIntent(Intent intent) {
		return queueActionHandleIntent(intent);
	}

	@Override
	public boolean indicate(AlarmNotification alarmNotification) {
		return acquireWakelockAndQueueMessage(HANDLER_MESSAGE_INDICATE_ALARM_NOTIFICATION, alarmNotification);
	}

	@Override
	public boolean show(GenericNotification notification) {
		// A null notification is still queued, without an object, because the Object overload
		// would return false for null; onHandleShow then gets null.
		if (notification == null) {
			return acquireWakelockAndQueueMessage(HANDLER_MESSAGE_INDICATE_GENERIC_NOTIFICATION);
		}
		else {
			return acquireWakelockAndQueueMessage(HANDLER_MESSAGE_INDICATE_GENERIC_NOTIFICATION, notification);
		}
	}

	@Override
	public boolean handleContentChange(Uri uri) {
		if (uri == null) {
			Trace.warning("Null uri passed to handleContentChange method!");
			return false;
		}
		return acquireWakelockAndQueueMessage(HANDLER_MESSAGE_HANDLE_CONTENT_CHANGE, uri);
	}

	@Override
	public boolean indicateLostConnection() {
    	// Timed acquisitions used here, e.g. 800 ms plus the margin gives 900 ms.
    	return acquireTimeoutWakelockAndQueueMessage(800L, HANDLER_MESSAGE_INDICATE_LOST_CONNECTION);
	}

	@Override
	public boolean muteUnreadAlerts(boolean value) {
		// Message args are ints, so the flag travels as 1 or 0.
		return acquireWakelockAndQueueMessage(HANDLER_MESSAGE_MUTE_UNREAD_ALERTS, (value ? 1 : 0));
	}

	@Override
	public boolean setWarningActive(int warning, boolean activate) {
		if (activate) {
    		// Activation takes a timed lock; deactivation takes an untimed one, which
    		// onHandleDeactivateWarning releases.
    		return acquireTimeoutWakelockAndQueueMessage(800L, HANDLER_MESSAGE_ACTIVATE_WARNING, warning);
		}
		else {
    		return acquireWakelockAndQueueMessage(HANDLER_MESSAGE_DEACTIVATE_WARNING, warning);
		}
	}

	/* Internal Use methods */

	boolean queueActionHandleIntent(Intent intent) {
		return acquireWakelockAndQueueMessage(HANDLER_MESSAGE_INTENT, intent);
	}

	void queueEventInteractiveStateChanged() {
		acquireWakelockAndQueueMessage(HANDLER_MESSAGE_INTERACTIVE_STATE_CHANGED);
	}

	void queueEventTtpTimerAlarm() {
		acquireWakelockAndQueueMessage(HANDLER_MESSAGE_TTP_TIMER_ALARM);
	}

	void queueEventNotificationDisplayIdleTimerAlarm() {
		acquireWakelockAndQueueMessage(HANDLER_MESSAGE_NOTIFICATION_DISPLAY_IDLE_TIMER_ALARM);
	}

	void queueEventReindicateTimerAlarm() {
		acquireWakelockAndQueueMessage(HANDLER_MESSAGE_REINDICATE_TIMER_ALARM);
	}

	void queueEventReindicateLostConnection() {
    	acquireTimeoutWakelockAndQueueMessage(800L, HANDLER_MESSAGE_REINDICATE_LOST_CONNECTION);
	}

	void queueEventReindicateBatteryCriticalLow() {
    	acquireTimeoutWakelockAndQueueMessage(800L, HANDLER_MESSAGE_REINDICATE_BATTERY_CRITICAL_LOW);
	}

	/**
	 * Sent with no wake lock, as are the call events below; they are dropped without error while
	 * the handler is null.
	 */
	void queueActionBindPhoneCallMgr() {
		Handler handler = mHandler;
		if (handler == null) {
			return;
		}
		handler.sendEmptyMessage(HANDLER_MESSAGE_BIND_PHONE_CALL_MGR);
	}

	void queueEventCallStateChanged(int callState, int subsId) {
		Handler handler = mHandler;
		if (handler == null) {
			return;
		}
		handler.obtainMessage(HANDLER_MESSAGE_PHONE_CALL_STATE_CHANGED, callState, subsId).sendToTarget();
	}

	void queueEventIncomingCall(PhoneCall phoneCall) {
		Handler handler = mHandler;
		if (handler == null) {
			return;
		}
		handler.obtainMessage(HANDLER_MESSAGE_INCOMING_PHONE_CALL, phoneCall).sendToTarget();
	}

	void queueEventCallerInfoUpdate(int messageId, String callerName) {
		Handler handler = mHandler;
		if (handler == null) {
			return;
		}
		handler.obtainMessage(HANDLER_MESSAGE_CALLER_INFO_UPDATE, messageId, 0, callerName).sendToTarget();
	}

	boolean isWakeLockHeld() {
		return mWakeLock.isHeld();
	}

	boolean isIndicatingSound() {
		return mMessageAndWarningNotifier.getIndicationHandler().isIndicatingSound();
	}
}
