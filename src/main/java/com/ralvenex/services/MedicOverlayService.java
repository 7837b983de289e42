/*
 * Runs the app's overlay service on top of a shared base service, supplying an app-specific
 * configuration and a lock-screen setting read from preferences. onStartCommand handles three
 * extra actions and then always hands the intent to the base class. The static helpers build
 * explicit intents aimed at this class and start it, so callers reach the service only through
 * Context.startService and never hold a reference to it.
 */
package com.ralvenex.services;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.ralvenex.messagingview.ProblemNbNotificationConfiguration;
import com.ralvenex.messagingview.services.MedicOverlayServiceBase;
import com.ralvenex.messagingview.services.MedicOverlayServiceConfiguration;
import com.ralvenex.services.utils.AxessAllowedToActConfiguration;
import com.ralvenex.services.utils.AxessLockScreenStateNotifier;
import com.ralvenex.services.utils.AxessNotificationPriorityConfiguration;
import com.ralvenex.services.utils.AxessServiceDecoratorFactory;
import com.ralvenex.unite.axess.activities.AxessAlertHandlerDelegate;
import com.ralvenex.unite.nm.AxessNotificationHandler;
import com.ralvenex.unite.utilities.SettingsHelper;

public class MedicOverlayService extends MedicOverlayServiceBase {

	public static final String DISPLAY_OVERLAY_BAR_SETTING = "com.ralvenex.medicview.DisplayOverlayBarSetting";
	public static final String ACTION_NOTIFY = "com.ralvenex.medicview.action.NOTIFY";
	public static final String ACTION_DISMISS = "com.ralvenex.medicview.action.DISMISS";
	public static final String COMPONENT_CLASS = "com.ralvenex.services.MedicOverlayService";
	public static final String EXTRA_NUMBER_OF_UNREAD_ALERTS_ID = "com.ralvenex.medicview.NumberOfUnreadAlerts";
	public static final String EXTRA_UNIQUE_MESSAGE_ID = "com.ralvenex.medicview.UniqueMessageId";
	public static final String ACTION_RESTORE_UNPROCESSED_NOTIFICATIONS = "com.ralvenex.services.RestoreUnprocessedNotifications";
	public static final String ACTION_DISMISS_UNPROCESSED_NOTIFICATIONS = "com.ralvenex.services.DismissUnprocessedNotifications";
	public static final String ACTION_DISALLOW_TO_SHOW_CONVERSATIONS = "com.ralvenex.services.DisallowToShowNotifications";
	public static final String EXTRA_CONVERSATIONS_SHOULD_BE_DISABLED = "com.ralvenex.services.NotificationdsShouldBeDisabled";

	/**
	 * A new configuration and new handler objects are built on each call, each bound to the
	 * application context or to this service; heads-up display of conversations is switched off.
	 */
	@Override
	protected MedicOverlayServiceConfiguration getConfiguration() {
		return new MedicOverlayServiceConfiguration(getApplicationContext())
			.setNotificationHandler(new AxessNotificationHandler(getApplicationContext()))
			.setComponentPackage("com.ralvenex.unite.axess")
			.setComponentClassActivity("com.ralvenex.unite.axess.activities.MainActivity")
			.setProblemNbNotificationConfiguration(new ProblemNbNotificationConfiguration().setLimitedUniteAcess(true))
			.setServiceDecoratorFactory(new AxessServiceDecoratorFactory())
			.setAlertHandlerDelegate(new AxessAlertHandlerDelegate(this))
			.setLockScreenStateNotifier(new AxessLockScreenStateNotifier())
			.setAllowedToActConfiguration(new AxessAllowedToActConfiguration(this))
			.setNotificationPriorityConfiguration(new AxessNotificationPriorityConfiguration())
			.setShowConversationAsHeadsUp(false);
	}

	/**
	 * The preference is read on every call, so a changed setting applies without restarting the
	 * service.
	 */
	@Override
	protected boolean isActivityOverLockScreen() {
		return SettingsHelper.isRunAppInFrontOfLockscreenEnabled(PreferenceManager.getDefaultSharedPreferences(this));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent skips the action checks but still reaches the base class below; unknown
		// actions pass straight through the same way.
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_RESTORE_UNPROCESSED_NOTIFICATIONS.equals(action)) {
				this.restoreSystemTrayUnprocessedNotificationsIfNeeded();
			} else if (ACTION_DISMISS_UNPROCESSED_NOTIFICATIONS.equals(action)) {
				dismissUnprocessedNotifications();
			} else if (ACTION_DISALLOW_TO_SHOW_CONVERSATIONS.equals(action)) {
				// A missing extra yields false, which is then what
				// disallowToShowConversationNotifications receives.
				boolean shouldBeDisabled = intent.getBooleanExtra(EXTRA_CONVERSATIONS_SHOULD_BE_DISABLED, false);
				disallowToShowConversationNotifications(shouldBeDisabled);
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	public static void restoreSystemTrayUnprocessedNotifications(Context context) {
		Intent intent = new Intent(context, MedicOverlayService.class)
			.setAction(ACTION_RESTORE_UNPROCESSED_NOTIFICATIONS);
		context.startService(intent);
	}

	public static void dismissSystemTrayUnprocessedNotifications(Context context) {
		Intent intent = new Intent(context, MedicOverlayService.class)
			.setAction(ACTION_DISMISS_UNPROCESSED_NOTIFICATIONS);
		// startService only queues the action, which onStartCommand runs later on the service's
		// main thread, whereas cancelAll removes this app's posted notifications at once on the
		// caller's thread.
		context.startService(intent);
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
	}

	/**
	 * The flag travels as a boolean extra and is read back in onStartCommand with a false default.
	 */
	public static void disallowToShowCoversationNotifications(Context context, boolean shouldBeDisabled) {
		Intent intent = new Intent(context, MedicOverlayService.class)
			.setAction(ACTION_DISALLOW_TO_SHOW_CONVERSATIONS)
			.putExtra(EXTRA_CONVERSATIONS_SHOULD_BE_DISABLED, shouldBeDisabled);
		context.startService(intent);
	}

	public static void sendNotificationToMedicOverlayService(Context context, int problemNumber) {
		Intent intent = new Intent(context, MedicOverlayService.class);
		// This action and extra key are literals that onStartCommand does not match, so the intent
		// is handled only by the base class; problemNumber is passed through unchanged.
		intent.setAction("com.ralvenex.medicview.action.PROBLEM");
		intent.putExtra("com.ralvenex.medicview.ProblemType", problemNumber);
		context.startService(intent);
	}
}
