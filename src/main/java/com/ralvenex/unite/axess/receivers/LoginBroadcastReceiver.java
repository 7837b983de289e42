/*
 * Handles logout and login broadcasts from the common services app. On logout it either turns the
 * attached JSON event into a notification with origin Socket and sends it, or requests a logout
 * directly, and in every case it clears the worker's static data. On login it unpacks the login
 * bundle into stored credentials and settings, starts the notification and supervision workers and
 * reports the login status. On a first login only, it also loads system errors and resources.
 * Whether credentials are already stored in the default shared preferences decides what counts as
 * a first login.
 */
package com.ralvenex.unite.axess.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.work.OneTimeWorkRequest;
import androidx.work.OutOfQuotaPolicy;
import androidx.work.WorkManager;

import com.ralvenex.messagingview.contentobservers.SystemStatusErrorObserver;
import com.ralvenex.messagingview.utils.FilterAndSortSettingsHelper;
import com.ralvenex.messagingview.utils.SystemError;
import com.ralvenex.unite.am.AxessManagementListenableWorker;
import com.ralvenex.unite.am.models.unite.OrganizationSystemError;
import com.ralvenex.unite.am.models.unite.SystemStatusErrorResponseObject;
import com.ralvenex.unite.axess.R;
import com.ralvenex.unite.axess.alertsstore.AlertDbHelper;
import com.ralvenex.unite.axess.utilities.LoginUtilities;
import com.ralvenex.unite.axess.utilities.SystemErrorsRestRequest;
import com.ralvenex.unite.axess.views.AxessToast;
import com.ralvenex.unite.capability.Notification;
import com.ralvenex.unite.dm.DeviceManagementWorker;
import com.ralvenex.unite.nm.NotificationMgrWorker;
import com.ralvenex.unite.sm.StartSupervisionServiceWorker;
import com.ralvenex.unite.um.Credentials;
import com.ralvenex.unite.um.UserManagementWorker;
import com.ralvenex.unite.utilities.MyLog;
import com.ralvenex.unite.utilities.PlatformUtilities;
import com.ralvenex.unite.utilities.SettingsHelper;
import com.ralvenex.uniteascomlogger.UniteAscomLogger;
import com.ralvenex.uniteidentityprovider.models.AxessDataForLoggedInUser;
import com.ralvenex.uniteidentityprovider.models.AxessUser;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class LoginBroadcastReceiver extends BroadcastReceiver {
  /**
   * Class.toString gives "class " followed by the full name, so log tags carry that prefix.
   */
  private final String TAG = LoginBroadcastReceiver.class.toString();

  @Override
  public void onReceive(final Context context, Intent intent) {
    Log.d(TAG, "notification received!");
    if (intent == null) {
      return;
    }
        // An intent without an action, or with an action other than the two cases, is ignored.
        if (intent.getAction() != null) {
          switch (intent.getAction()) {
            case "com.ralvenex.unitecommonservicesapp.user_logged_out":
              Log.d(TAG, "onMessage: received other type of notification");
              String notificationMessage = intent.getStringExtra(
                  "com.ralvenex.unitecommonappservices.user_logout_notification_event");
              // A non-empty logout event extra takes priority; the charger extra is checked only
              // when that one is empty.
              if (!TextUtils.isEmpty(notificationMessage)) {
                // Forward the logout event as a notification
                Intent modifiedIntent = handleIncomingIntentFromLoginApp(intent);
                // The origin is set to "Socket" after parsing, replacing whatever the parse
                // produced.
                Notification notification = new Notification.Builder()
                    .parse(modifiedIntent)
                    .setOrigin("Socket")
                    .build();
                if (notification != null) {
                  notification.send(context);
                }
              } else {
                String messageForMessagingAppExtra = intent.getStringExtra(
                    "com.ralvenex.unitecommonservicesapp.CHARGER_SETTING_LOGOUT_REQUESTED");
                if (!TextUtils.isEmpty(messageForMessagingAppExtra)) {
                  // Logout requested on charger connect
                  MyLog.x(TAG, "Logout on Charger connect. Logging out.");
                  UserManagementWorker.requestLogout(context);
                  AxessToast
                      .makeText(context, context.getResources().
                          getString(R.string.charger_logout_toast), Toast.LENGTH_LONG)
                      .show();
                } else {
                  UserManagementWorker.requestLogout(context);
                }
              }
              // Runs on all three logout paths, after the notification is sent or the logout is
              // requested.
              AxessManagementListenableWorker.STATIC_DATA_HOLDER_FOR_WORKER.clear();
              MyLog.x(TAG, "User logged out");
              break;
            case "com.ralvenex.unitecommonservicesapp.user_logIn":
              Bundle extras = intent.getExtras();
              // The login path needs the login data parcel; without it the broadcast is ignored.
              if (extras != null && extras.getParcelable("axessLoginData") != null) {
                final SharedPreferences preferences =
                    PreferenceManager.getDefaultSharedPreferences(context);

                String prefix = extras.getString("axess");
                // Stored on every login, defaulting to false when the extra is absent.
                SettingsHelper.setIsTestEnvironment(preferences,
                    extras.getBoolean("testEnvironment", false));

                boolean firstLoginDone = false;
                // No stored credentials yet means a first login. The site is set from the prefix,
                // and the first-login steps at the end run after the credentials are saved.
                if (SettingsHelper.getCredentials(preferences) == null) {
                  DeviceManagementWorker.requestSetSite(context, prefix);
                  firstLoginDone = true;
                }

                AxessDataForLoggedInUser loginData =
                    extras.getParcelable("axessLoginData");
                ArrayList parameterExtras =
                    extras.getParcelableArrayList("axessParametersExtra");

                if (null != loginData) {
                  // disEnvironment is overwritten only when the key exists; otherwise the previous
                  // value stays.
                  if (extras.containsKey("disEnvironment")) {
                    SettingsHelper.setDisEnvironment(preferences,
                        extras.getBoolean("disEnvironment", false));
                  }
                  // The sender's sort index is stored one higher: sortBy 0 stores 1, and a missing
                  // key also stores 1.
                  int sortByKey = 1;
                  if (extras.containsKey("sortBy")) {
                    sortByKey = extras.getInt(
                        "sortBy") + 1;
                  }
                  FilterAndSortSettingsHelper.storeSortOrder(context, sortByKey);
                }

                AxessUser axessUser =
                    Objects.requireNonNull(loginData).getmUser();

                // A relative picture path becomes absolute by prefixing, so prefix P and path
                // /u.png give P/u.png. If either is null, the path stays as it is.
                if ((axessUser != null && axessUser.getmProfilePictureUrl() != null)
                    && prefix != null) {
                  axessUser.setmProfilePictureUrl(prefix + axessUser.getmProfilePictureUrl());
                }

                // The display name joins the first and last name with a space. The session end is
                // an offset added to now, so 3600000 becomes an expiry one hour from this moment.
                Credentials credentials = new Credentials(
                    loginData.getmUserName(),
                    String.format("%s %s", Objects.requireNonNull(axessUser).getmFirstName(),
                        axessUser.getmLastName()),
                    loginData.getmSessionId(),
                    axessUser.getmProfilePictureUrl(),
                    axessUser.getmId().intValue(),
                    loginData.getmSessionValidTo() + System.currentTimeMillis(),
                    axessUser.getmCallId(),
                    axessUser.getmFirstName());

                MyLog.x(TAG, "User with id: " + credentials.getUserId() + " logged in");
                LoginUtilities.setLoginDataIntoSettingsHelper(context, preferences,
                    credentials, loginData.getmExternalPrefix(),
                    LoginUtilities.convertParamsListReceivedInArray(parameterExtras), prefix);

                // The overlay setting changes only when the key is present. Heads-up-only turns
                // the overlay off and creates the heads-up notification channel.
                if (extras.containsKey(
                    "showHeadsUpNotification")) {
                  boolean showHeadsUpOnlyNotification = extras.getBoolean(
                      "showHeadsUpNotification",
                      false);
                  SettingsHelper.setDisplayOverlay(preferences, !showHeadsUpOnlyNotification);
                  if (showHeadsUpOnlyNotification) {
                    PlatformUtilities.createHeadsUpNotificationChannel(context);
                  }
                }

                UniteAscomLogger.d(TAG, "Enqueuing WorkManager task to start NotificationMgrService on login intent received.");
                // Both workers run as expedited work when quota allows and otherwise as normal
                // work.
                OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(NotificationMgrWorker.class)
                        .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                        .build();
                WorkManager.getInstance(context).enqueue(request);



                // Start supervision
                UniteAscomLogger.d(TAG, "Enqueuing WorkManager task to start SupervisionManagementService on login intent received.");
                request = new OneTimeWorkRequest.Builder(StartSupervisionServiceWorker.class)
                        .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                        .build();
                WorkManager.getInstance(context).enqueue(request);


                // Sending login status response
                LoginUtilities.broadcastLoginStatusResponse(
                    context, true, null, true, 200);

                SettingsHelper.setAscomLoginAppInstalledValue(preferences, true);
                PlatformUtilities.showWarningIfNeeded(context);

                // First login only: a positive systemErrorTime triggers a fetch of system errors,
                // and resources are requested in either case.
                if (firstLoginDone) {
                  final long systemErrorsTimestamp =
                      extras.getLong("systemErrorTime", 0L);
                  if (systemErrorsTimestamp > 0L) {
                    new SystemErrorsRestRequest(context, new SystemErrorsRestRequest.SystemErrorRequestInterface() {
                      @Override
                      public void requestDone(SystemStatusErrorResponseObject systemErrorResponseObject) {
                        // On success the old system errors are deleted before the new ones are
                        // inserted. Observers then get the full list read back from the database.
                        new AlertDbHelper(context).removeSystemErrorsFromDb();
                        insertNewSystemErrorsInDb(context, systemErrorResponseObject);
                        SystemStatusErrorObserver.getInstance().systemStatusErrorsModified(
                                new AlertDbHelper(context).queryAllSystemErrorsFromDb());
                      }

                      @Override
                      public void requestFailure() {
                        // A failed fetch is only logged, and the database keeps its previous
                        // errors.
                        MyLog.w("Get system status", "Get system status failed.");
                      }
                    });
                  }
                  DeviceManagementWorker.requestGetResources(context);
                }
              }
              break;
            default:
          }
    }
  }

  /*
   Converts the JSON logout event extra into a notification intent with type and message extras.
  */
  private Intent handleIncomingIntentFromLoginApp(Intent incomingIntent) {
    String message = incomingIntent.getStringExtra(
        "com.ralvenex.unitecommonappservices.user_logout_notification_event");
    // The message must be a JSON object with an integer T and an object D; anything else throws,
    // and onReceive does not catch it. For {"T":3,"D":{"k":1}}, the intent gets type 3 and message
    // {"k":1}.
    JsonObject jsonObject = (JsonObject) JsonParser.parseString(message);
    int type;
    type = jsonObject.get("T").getAsInt();
    JsonObject data = jsonObject.get("D").getAsJsonObject();
    Intent notificationIntent = new Intent();
    notificationIntent.putExtra("type", type);
    notificationIntent.putExtra("message", data.toString());
    return notificationIntent;
  }

  /**
   * Copies each organisation error's id, fault, level and last-modified time into a SystemError,
   * in list order, and inserts them in one call. A null or empty list inserts nothing, so the
   * table stays as the caller left it after deleting the old errors.
   */
  private void insertNewSystemErrorsInDb(Context context, SystemStatusErrorResponseObject systemErrorResponseObject) {
    List<OrganizationSystemError> systemErrorList = systemErrorResponseObject.getOrganisationSystemErrors();
    if (systemErrorList != null && !systemErrorList.isEmpty()) {
      SystemError[] errorsToStoreInDB = new SystemError[systemErrorList.size()];
      for (int errorIndex = 0; errorIndex < systemErrorList.size(); errorIndex++) {
        OrganizationSystemError organisationSystemError = systemErrorList.get(errorIndex);
        errorsToStoreInDB[errorIndex] = new SystemError(organisationSystemError.getId(), organisationSystemError.getFault(), organisationSystemError.getLevel(), organisationSystemError.getLastModified());
      }
      AlertDbHelper alertDbHelper = new AlertDbHelper(context);
      alertDbHelper.insertSystemErrors(errorsToStoreInDB);
    }
  }
}
