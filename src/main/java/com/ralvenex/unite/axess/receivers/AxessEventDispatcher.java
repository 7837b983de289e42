/*
 * Routes capability, user-management, package, sync and boot broadcasts to small dispatch methods
 * that hand the work to services, WorkManager workers or static helpers. register installs three
 * filters on this same instance, so external actions, app-internal actions and package-scheme
 * events each get their own export setting. Alert notifications share the mHandledNotifications
 * cache across calls. That cache suppresses repeat syncs for an alert ID seen within ten seconds
 * and keeps at most four IDs. Login status responses drive either the post-login refresh or the
 * logout cleanup sequence.
 */
package com.ralvenex.unite.axess.receivers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import androidx.legacy.content.WakefulBroadcastReceiver;
import androidx.preference.PreferenceManager;
import androidx.work.OneTimeWorkRequest;
import androidx.work.OutOfQuotaPolicy;
import androidx.work.WorkManager;

import com.ralvenex.services.MedicOverlayService;
import com.ralvenex.unite.am.AxessManagementListenableWorker;
import com.ralvenex.unite.axess.activities.MainActivity;
import com.ralvenex.unite.axess.utilities.DeviceCapabilitiesStorage;
import com.ralvenex.unite.capability.AlertNotification;
import com.ralvenex.unite.capability.Capability;
import com.ralvenex.unite.capability.LogoutNotification;
import com.ralvenex.unite.capability.Notification;
import com.ralvenex.unite.capability.apps.InstalledSoftwareService;
import com.ralvenex.unite.nm.NotificationMgrService;
import com.ralvenex.unite.sm.StartSupervisionServiceWorker;
import com.ralvenex.unite.sm.SupervisionManagementService;
import com.ralvenex.unite.um.LogoutReason;
import com.ralvenex.unite.um.UserManagementWorker;
import com.ralvenex.unite.utilities.MdaUtils;
import com.ralvenex.unite.utilities.MyLog;
import com.ralvenex.unite.utilities.SettingsHelper;
import com.ralvenex.uniteascomlogger.UniteAscomLogger;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class AxessEventDispatcher extends WakefulBroadcastReceiver {

  private static final String TAG = "AxessEventDispatcher";
  /**
   * Cap on the alert digest cache: the fifth distinct alert ID pushes out the oldest one.
   */
  private static final int MAX_DIGESTS = 4;
  /**
   * Window in which a repeat notification for an already handled alert ID is ignored.
   */
  private static final long TEN_SECONDS_IN_MILLISECONDS = 10 * 1000L;

  /**
   * Actions other apps may send; register puts these in an exported filter.
   */
  private static final String[] ACTIONS = new String[] {
      "com.ralvenex.unite.capability.notification.intent.action.NOTIFICATION",
      "com.ralvenex.unite.capability.intent.action.REQUEST",
      "com.ralvenex.unite.capability.intent.action.STATUS",
      "com.ralvenex.unite.capability.intent.action.TEST_REQ",
      Intent.ACTION_POWER_CONNECTED,
      Intent.ACTION_POWER_DISCONNECTED,
      "com.ralvenex.messagemgr.action.SYNC_FINISHED"
  };

  /** Sent only by this app: other apps can't reach them. */
  private static final String[] INTERNAL_ACTIONS = new String[] {
      "com.ralvenex.unite.um.intent.action.STATUS_RESP",
      "com.ralvenex.unite.um.intent.action.TIMER"
  };

  /**
   * Package install and remove broadcasts carry a package: data URI, so they get their own filter
   * with a data scheme, apart from the plain action filters.
   */
  private static final String[] PACKAGE_ACTIONS = new String[] {
      Intent.ACTION_PACKAGE_ADDED,
      Intent.ACTION_PACKAGE_REMOVED
  };

  /**
   * Maps each alert ID to the wall-clock time it was last synced. The map keeps insertion order,
   * so eviction drops the ID that was put first, and putting an existing ID again refreshes its
   * time but not its position.
   */
  private final Map<Long, Long> mHandledNotifications =
      Collections.synchronizedMap(new LinkedHashMap<Long, Long>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<Long, Long> eldest) {
          // removeEldestEntry runs after each put. With four IDs stored, putting a fifth gives
          // size 5, which logs here and returns true, so the eldest is removed and four remain.
          int mapSize = size();
          if (mapSize > MAX_DIGESTS) {
            MyLog.x(TAG, "Cleaning up notification digest cache because its current size ("
                + mapSize + ") has more than " + MAX_DIGESTS + " entries");
          }
          return size() > MAX_DIGESTS;
        }
      });

  @Override
  public void onReceive(Context aContext, Intent aIntent) {
    MyLog.x(TAG, "onReceive() called with: aContext = " + "[" + aContext + "]"
        + ", aIntent = [" + aIntent + "]");

    // If either argument is null, nothing is dispatched; only the logging call above has run.
    if (aIntent == null || aContext == null) {
      return;
    }

    // Each comparison puts the literal first, so a null action matches no branch and the intent is
    // dropped; any unmatched action is ignored as well.
    final String action = aIntent.getAction();
    if ("com.ralvenex.unite.capability.notification.intent.action.NOTIFICATION".equals(action)) {
      dispatchNotification(aContext, aIntent);
    } else if ("com.ralvenex.unite.um.intent.action.STATUS_RESP".equals(action)) {
      dispatchLoginStatus(aContext, aIntent);
    } else if ("com.ralvenex.unite.um.intent.action.TIMER".equals(action)) {
      dispatchActionTimer(aContext);
    } else if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
      dispatchPackageAddedEvent(aContext, aIntent);
    } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
      dispatchPackageRemovedEvent(aContext, aIntent);
    } else if ("com.ralvenex.unite.capability.intent.action.REQUEST".equals(action)) {
      // A capability REQUEST goes to the installed-software service, the same as package add and
      // remove events.
      startInstalledSoftwareService(aContext, aIntent);
    } else if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
      dispatchBootCompletedEvent(aContext);
    } else if ("com.ralvenex.messagemgr.action.SYNC_FINISHED".equals(action)) {
      dispatchSyncFinishedEvent(aContext);
    }
  }

  /**
   * After a message sync finishes, restores the system-tray notifications that the overlay service
   * had not yet processed.
   */
  void dispatchSyncFinishedEvent(Context aContext) {
    MedicOverlayService.restoreSystemTrayUnprocessedNotifications(aContext);
  }

  /**
   * The session timer firing is treated as an expired session and triggers a logout.
   */
  void dispatchActionTimer (Context aContext) {
      UserManagementWorker.requestLogout(aContext, LogoutReason.SESSION_EXPIRED);
  }

  /**
   * On boot, initialises the SDK and sends a capability request before starting supervision, then
   * asks for an alert sync.
   */
  void dispatchBootCompletedEvent(Context aContext) {
    MdaUtils.initMdaSdk(aContext);
    Capability.sendRequest(aContext);
    UniteAscomLogger.d(TAG, "Enqueuing WorkManager task to start SupervisionManagementService on boot.");
    // Runs as expedited work when quota allows; when out of quota it runs as normal work instead
    // of failing.
    OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(StartSupervisionServiceWorker.class)
        .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
        .build();
    WorkManager.getInstance(aContext).enqueue(request);
    AxessManagementListenableWorker.requestSyncAlertsAndNotifyWhenFinished(aContext);
  }

  void dispatchPackageRemovedEvent(Context aContext, Intent aIntent) {
    startInstalledSoftwareService(aContext, aIntent);
  }

  void dispatchPackageAddedEvent(Context aContext, Intent aIntent) {
    startInstalledSoftwareService(aContext, aIntent);
  }

  /**
   * Reacts to a user-management status response. Missing extras count as logged in and not
   * attempting a login, so an intent without extras takes the logged-in path.
   */
  void dispatchLoginStatus(Context aContext, Intent aIntent) {
    boolean isLoggedIn =
        aIntent.getBooleanExtra(
            "is_logged_in", true);
    boolean isAttemptingToLogIn =
            aIntent.getBooleanExtra(
                "was_attempting_to_login", false);
    // Logged in: announce capabilities again and sync alerts.
    if (isLoggedIn) {
      Capability.sendRequest(aContext);
      AxessManagementListenableWorker.requestSyncAlertsAndNotifyWhenFinished(aContext);
    } else {
      // A logged-out status during a login attempt is ignored here, so the cleanup below runs only
      // when neither flag is set.
      if (!isAttemptingToLogIn) {
        // Clear installed capabilities
        DeviceCapabilitiesStorage.clear(aContext);
        Capability.sendShutdown(aContext);
        AxessManagementListenableWorker.requestHandleLogout(aContext);
        // Dismiss medic overlay notifications
        MedicOverlayService.dismissSystemTrayUnprocessedNotifications(aContext);

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(aContext);

        // Without the separate login app, this app opens its own main screen to log out; with it,
        // the logout is only announced by broadcast.
        if (!SettingsHelper.isAscomLoginAppInstalled(prefs)) {
          // Send user to main (login activity)
          Intent openActivityMainIntent = new Intent(aContext, MainActivity.class);
          openActivityMainIntent.setAction("perform_logout");
          LogoutReason logoutReason = UserManagementWorker.getLogoutReasonExtra(aIntent);
          openActivityMainIntent.putExtra("reason", logoutReason);
          // NEW_TASK is required to start an activity from a non-activity context. CLEAR_TOP with
          // SINGLE_TOP reuses a running MainActivity, which receives this intent through
          // onNewIntent instead of a second copy being created.
          openActivityMainIntent.setFlags(
              Intent.FLAG_ACTIVITY_SINGLE_TOP
                  | Intent.FLAG_ACTIVITY_CLEAR_TOP
                  | Intent.FLAG_ACTIVITY_NEW_TASK
          );
          aContext.startActivity(openActivityMainIntent);
        } else {
          // Send logout broadcast intent
          Intent intentLogoutEvent = new Intent();
          intentLogoutEvent
                  .setAction("MainActivityAscomLogoutEvent");
          aContext.sendBroadcast(intentLogoutEvent);
        }
      }
    }
  }

  /**
   * Parses the notification intent and acts on its type. LOGIN and USER_UPDATE are skipped, and
   * any unlisted type is only logged.
   */
  void dispatchNotification(Context aContext, Intent aIntent) {
    Notification notification =
        new Notification.Builder().parse(aIntent).build();
    switch (notification.getType()) {
      case LOGIN:
        // not handled here
        break;
      case LOGOUT:
        // The cast relies on the builder producing a LogoutNotification for the LOGOUT type.
        LogoutNotification.Event logoutEvent = ((LogoutNotification) notification).getEvent();
        LogoutReason logoutReason;
        MyLog.x(TAG, "Got forced requestLogout due to " + logoutEvent);
        // Maps the logout event to a local reason. NONE_SPECIFIED and any unmatched event both
        // become UNKNOWN; an unmatched event also logs an error.
        switch (logoutEvent) {
          case LOGIN_OTHER_DEVICE:
            logoutReason = LogoutReason.LOGIN_OTHER_DEVICE;
            break;
          case SESSION_EXPIRED:
            logoutReason = LogoutReason.SESSION_EXPIRED;
            break;
          case PLANNED_SHUTDOWN:
            logoutReason = LogoutReason.PLANNED_SHUTDOWN;
            break;
          case NONE_SPECIFIED:
            logoutReason = LogoutReason.UNKNOWN;
            break;
          default:
            Log.e(TAG, "dispatchNotification: Unknown event: "
                + logoutEvent);
            logoutReason = LogoutReason.UNKNOWN;
        }
        UserManagementWorker.requestLogout(aContext, logoutReason);
        break;
      case ALERT_RESPONSE_ACKNOWLEDGEMENT:
        // Forwards the acknowledgement to the supervision service through an explicit component.
        // It keeps the notification action and passes the type index, origin and message as
        // extras.
        Intent serviceIntent = new Intent();
        ComponentName supervisionService =
            new ComponentName(aContext.getApplicationContext(), SupervisionManagementService.class);
        serviceIntent.setComponent(supervisionService);
        serviceIntent.setAction("com.ralvenex.unite.capability.notification.intent.action.NOTIFICATION");
        serviceIntent.putExtra("type", notification.getType().getIndex());
        serviceIntent.putExtra("origin", notification.getOrigin());
        serviceIntent.putExtra("message", notification.getMessage());
        aContext.startService(serviceIntent);
        break;
      case USER_UPDATE:
        // not handled here
        break;
      case ALERT_NOTIFICATION:
        MyLog.x(
            TAG,
            "Got alert notification"
                + " via " + notification.getOrigin());
        AlertNotification alertNotification =
            (AlertNotification) notification;
        long alertId = alertNotification.getId();
        // An ID of zero gives nothing to fetch, so the method returns without syncing or caching
        // it.
        if (alertId == 0L) {
          Log.w(TAG, "dispatchNotification: alertId to fetch is 0");
          return;
        }
        long lastModified = alertNotification.getLastModified();
        // With a handled time of 1000 ms, a repeat at 8000 ms is skipped because 11000 is not
        // below 8000, while one at 12000 ms syncs again. A repeat at exactly 11000 ms is still
        // skipped.
        if (mHandledNotifications.containsKey(alertId)) {
          long lastHandledTimeStamp = mHandledNotifications.get(alertId);
            if (lastHandledTimeStamp + TEN_SECONDS_IN_MILLISECONDS < System.currentTimeMillis()) {
              requestSyncAndAddToHandledNotificationMap(aContext, notification, alertId,
                  lastModified);
            }
        } else {
            requestSyncAndAddToHandledNotificationMap(aContext, notification, alertId,
                  lastModified);
        }
        break;
      default:
        MyLog.x(TAG, "Notification is not relevant. Type: "
            + notification.getType());
        break;
    }
  }

  /**
   * Unmutes unread alerts, allows conversation notifications again and records the current time
   * for the alert ID, then asks the worker to sync that alert. The time stored here is what the
   * ten-second check reads on the next notification for the same ID.
   */
  void requestSyncAndAddToHandledNotificationMap(
      Context aContext, Notification notification,
      long aAlertId, long aLastModifiedTimeStamp) {
    NotificationMgrService.muteUnreadAlerts(aContext, false);
    MedicOverlayService.disallowToShowCoversationNotifications(aContext, false);
    mHandledNotifications.put(aAlertId, System.currentTimeMillis());
    MyLog.x(
        TAG,
        "Request alert sync due to notification with alert id: " + aAlertId);
    // The sync flag is true only when the origin equals "Dect" exactly, case included.
    AxessManagementListenableWorker.requestSyncAlerts(aContext,
        notification.getOrigin().equals("Dect"), aAlertId);
  }

  /**
   * Builds an explicit intent for the installed-software service carrying the triggering action
   * and all extras, so the service can tell package events from capability requests by action.
   */
  void startInstalledSoftwareService(Context aContext, Intent aIntent) {
    Intent serviceIntent = new Intent(aContext, InstalledSoftwareService.class);
    serviceIntent.setAction(aIntent.getAction());
    serviceIntent.putExtras(aIntent);
    aContext.startService(serviceIntent);
  }

  /**
   * Registers this receiver once per filter, three filters in all; from API 33 the export flag is
   * passed explicitly for each.
   */
  public void register(Context aContext) {
    IntentFilter filter = new IntentFilter();
    for (String action : ACTIONS) {
      filter.addAction(action);
    }
    // External actions are exported so other apps can deliver them.
    if (Build.VERSION.SDK_INT >= 33) { // Build.VERSION_CODES.TIRAMISU
      aContext.registerReceiver(this, filter, Context.RECEIVER_EXPORTED);
    } else {
      aContext.registerReceiver(this, filter);
    }

    filter = new IntentFilter();
    for (String action : INTERNAL_ACTIONS) {
      filter.addAction(action);
    }
    // Internal actions are not exported from API 33 on. Below that, a sender must hold the
    // package-scoped permission named here.
    if (Build.VERSION.SDK_INT >= 33) { // Build.VERSION_CODES.TIRAMISU
      aContext.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
    } else {
      aContext.registerReceiver(this, filter, aContext.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
    }

    filter = new IntentFilter();
    for (String action : PACKAGE_ACTIONS) {
      filter.addAction(action);
    }
    // Package broadcasts carry a package: URI, and a filter without this scheme would not match
    // them.
    filter.addDataScheme("package");
    if (Build.VERSION.SDK_INT >= 33) { // Build.VERSION_CODES.TIRAMISU
      aContext.registerReceiver(this, filter, Context.RECEIVER_EXPORTED);
    } else {
      aContext.registerReceiver(this, filter);
    }
  }
}
