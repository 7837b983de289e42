package com.ralvenex.unite.um;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ForegroundInfo;
import androidx.work.OneTimeWorkRequest;
import androidx.work.OutOfQuotaPolicy;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.ralvenex.application.Trace;
import com.ralvenex.messagingview.utils.FilterAndSortSettingsHelper;
import com.ralvenex.messagingview.utils.SystemUtils;
import com.ralvenex.services.ServiceProvider;
import com.ralvenex.unite.axess.alertsstore.AlertDbHelper;
import com.ralvenex.unite.axess.receivers.AxessEventDispatcher;
import com.ralvenex.unite.nm.NotificationMgrService;
import com.ralvenex.unite.sm.SupervisionManagementService;
import com.ralvenex.unite.um.contentprovider.User;
import com.ralvenex.unite.um.contentprovider.UserDbException;
import com.ralvenex.unite.um.contentprovider.UserDbHelper;
import com.ralvenex.unite.um.models.SearchUsersRequest;
import com.ralvenex.unite.um.models.SearchUsersResponse;
import com.ralvenex.unite.um.models.UserObjectJson;
import com.ralvenex.unite.utilities.MyLog;
import com.ralvenex.unite.utilities.PlatformUtilities;
import com.ralvenex.unite.utilities.SettingsHelper;

import java.io.IOException;

import retrofit2.Response;

/**
 * Worker handling the logout of the user and the user search.
 */
public class UserManagementWorker extends Worker {
    private static final String TAG = "UserManagementWorker";

    public static final String ACTION_TIMER = "com.ralvenex.unite.um.intent.action.TIMER";

    /**
     * Action of the user status broadcast sent by User Management.
     */
    public static final String INTENT_ACTION_STATUS_RESP = "com.ralvenex.unite.um.intent.action.STATUS_RESP";

    /**
     * A boolean value is sent in the extra field of the INTENT_ACTION_STATUS_RESP.
     * True is logged in.
     */
    public static final String STATUS_EXTRA_IS_LOGGED_IN = "is_logged_in";

    /**
     * A response code (int) is sent with the INTENT_ACTION_STATUS_RESP.
     */
    public static final String STATUS_EXTRA_RESPONSE_CODE = "response_code";

    /**
     * A {@link LogoutReason} is sent with the INTENT_ACTION_STATUS_RESP.
     */
    public static final String STATUS_EXTRA_REASON = "reason";

    /**
     * A boolean sent with the INTENT_ACTION_STATUS_RESP telling whether a login was being attempted.
     */
    public static final String STATUS_EXTRA_WAS_ATTEMPTING_TO_LOGIN = "was_attempting_to_login";

    public static final String STATUS_EXTRA_CREDENTIALS = "credentials";

    public static final String INTENT_ACTION_LOGGED_OUT = "perform_logout";

    public static final String INPUT_LOGOUT_REASON_ORDINAL = "input_logout_reason_ordinal";

    private static final String UNIQUE_LOGOUT_WORK = "unique_logout_work";

    /**
     * Action of the user search broadcast sent by User Management, with the boolean
     * SEARCH_EXTRA_HAS_RESULTS: true when the server answered, its users then being in the users table.
     */
    public static final String INTENT_ACTION_SEARCH_RESP = "com.ralvenex.unite.um.intent.action.SEARCH_RESP";

    public static final String SEARCH_EXTRA_HAS_RESULTS = "has_results";

    private static final String INPUT_SEARCH_PATTERN = "input_search_pattern";
    private static final String INPUT_SEARCH_BATCH_COUNT = "input_search_batch_count";
    private static final String INPUT_SEARCH_INDEX = "input_search_index";

    private Context context;

    public UserManagementWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
    }

    @NonNull
    @Override
    public Result doWork() {
        String searchPattern = getInputData().getString(INPUT_SEARCH_PATTERN);
        if (searchPattern != null) {
            searchUsers(searchPattern);
            return Result.success();
        }
        Trace.extreme(TAG + " doWork() called. Handle logout request.");

        LogoutReason logoutReason = LogoutReason.USER_REQUESTED;
        // A missing key defaults to USER_REQUESTED.
        int logoutReasonOrdinal = getInputData().getInt(INPUT_LOGOUT_REASON_ORDINAL, LogoutReason.USER_REQUESTED.ordinal());

        LogoutReason[] logoutReasons = LogoutReason.values();
        // An ordinal outside the current enum falls back to USER_REQUESTED rather than throwing.
        // For example, 7 with five constants would otherwise be out of bounds.
        if (logoutReasonOrdinal >= 0 && logoutReasonOrdinal < logoutReasons.length) {
            logoutReason = logoutReasons[logoutReasonOrdinal];
        }

        handleLogoutRequest(logoutReason);

        return Result.success();
    }

    @NonNull
    @Override
    public ForegroundInfo getForegroundInfo() {
        // WorkManager asks for this when the expedited request has to run as foreground work.
        return PlatformUtilities.createForegroundInfo(context);
    }

    public static void requestLogout(@NonNull Context context) {
        UserManagementWorker.requestLogout(context, LogoutReason.USER_REQUESTED);
    }

    public static void requestLogout(@NonNull Context context, @Nullable LogoutReason logoutReason) {
        // A null reason is treated as a user-requested logout.
        if (logoutReason == null) {
            logoutReason = LogoutReason.USER_REQUESTED;
        }

        // Only the ordinal is stored, and doWork maps it back. Enqueuer and worker must agree on
        // the enum order.
        Data inputData = new Data.Builder().putInt(INPUT_LOGOUT_REASON_ORDINAL, logoutReason.ordinal()).build();

        OneTimeWorkRequest logoutWorkRequest = new OneTimeWorkRequest.Builder(UserManagementWorker.class).
                setInputData(inputData).
                setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST).
                build();
        // All logout requests share one unique name, and APPEND_OR_REPLACE runs them one after
        // another. A later request finds credentials already null and returns early.
        WorkManager.getInstance(context).enqueueUniqueWork(UNIQUE_LOGOUT_WORK, ExistingWorkPolicy.APPEND_OR_REPLACE, logoutWorkRequest);
    }

    /**
     * Enqueues the same unique work with the USER_REQUESTED reason.
     */
    public static void requestLogoutDueToAscomLoginInstalled(@NonNull Context context) {
        Data inputData = new Data.Builder().putInt(INPUT_LOGOUT_REASON_ORDINAL, LogoutReason.USER_REQUESTED.ordinal()).build();

        OneTimeWorkRequest logoutWorkRequest = new OneTimeWorkRequest.Builder(UserManagementWorker.class).
                setInputData(inputData).
                setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST).
                build();
        WorkManager.getInstance(context).enqueueUniqueWork(UNIQUE_LOGOUT_WORK, ExistingWorkPolicy.APPEND_OR_REPLACE, logoutWorkRequest);
    }

    /**
     * Searches the server's users; the result comes back as the INTENT_ACTION_SEARCH_RESP broadcast.
     */
    public static void requestSearchUsers(@NonNull Context context, String pattern, int batchCount, int index) {
        Data inputData = new Data.Builder().putString(INPUT_SEARCH_PATTERN, pattern).
                putInt(INPUT_SEARCH_BATCH_COUNT, batchCount).putInt(INPUT_SEARCH_INDEX, index).build();
        WorkManager.getInstance(context).enqueue(new OneTimeWorkRequest.Builder(UserManagementWorker.class).setInputData(inputData).build());
    }

    @Nullable
    public static LogoutReason getLogoutReasonExtra(@NonNull Intent statusIntent) {
        // Returns null when the broadcast carried no reason, because responseUserStatus omits the
        // extra for a null reason.
        return (LogoutReason) statusIntent.getSerializableExtra(STATUS_EXTRA_REASON);
    }

    /**
     * Handles the logout request from the user. A logout is only executed if the user is logged in.
     */
    private void handleLogoutRequest(@NonNull LogoutReason logoutReason) {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        final Credentials credentials = SettingsHelper.getCredentials(sharedPreferences);

        // If the user is already logged out there is no need to proceed with the logout.
        if (credentials == null) {
            Log.i(TAG, "handleLogoutRequest: No need to perform logout! User is already logged out.");
            return;
        }

        // The logged-out status is sent before credentials, settings and databases are cleared.
        responseUserStatus(false, logoutReason, false, 0);

        // Clean up.
        SettingsHelper.setCredentials(sharedPreferences, null);

        FilterAndSortSettingsHelper.clearFilterAndSortStatusInSharedPrefs(context);

        // Removes the Wi-Fi failure keys and cancels the verification alarm so neither carries
        // over to the next login.
        sharedPreferences.edit().remove("com.ralvenex.unite.axess.wifi_failed_last_time").remove("com.ralvenex.unite.axess.wifi_failed_alarm_time").apply();
        PlatformUtilities.cancelAlarmToVerifyWiFiNetwork(context);

        // Clean up DB table "users".
        try (UserDbHelper dbHelper = new UserDbHelper(context)) {
            // The try-with-resources block closes the helper even if clearing throws.
            dbHelper.clearDb();
        }

        // Clean up the database from alerts and system errors.
        try (AlertDbHelper alertDbHelper = new AlertDbHelper(context)) {
            alertDbHelper.removeSystemErrorsFromDb();
            alertDbHelper.removeAlertsFromDb();
        }

        // Stop the SupervisionManagementService if running.
        if (SystemUtils.isServiceRunning(getApplicationContext(), SupervisionManagementService.class)) {
            final Intent emsIntent = new Intent(getApplicationContext(), SupervisionManagementService.class);
            getApplicationContext().stopService(emsIntent);
        }

        // Stop the NotificationMgrService
        if (SystemUtils.isServiceRunning(getApplicationContext(), NotificationMgrService.class)) {
            final Intent nmsIntent = new Intent(getApplicationContext(), NotificationMgrService.class);
            getApplicationContext().stopService(nmsIntent);
        }
    }

    /**
     * Sends the search, stores the users found in the users table and broadcasts whether it was answered.
     */
    private void searchUsers(String pattern) {
        SearchUsersRequest request = new SearchUsersRequest();
        request.setPattern(pattern);
        request.setBatchCount(getInputData().getInt(INPUT_SEARCH_BATCH_COUNT, 0));
        request.setIndex(getInputData().getInt(INPUT_SEARCH_INDEX, 0));
        boolean answered = false;
        try (UserDbHelper dbHelper = new UserDbHelper(context)) {
            Response<SearchUsersResponse> response = ServiceProvider.getUserManagerService().searchUsers(request).execute();
            if (response.isSuccessful()) {
                for (UserObjectJson found : response.body().getUsers()) {
                    User user = found.getUserObject();
                    if (!dbHelper.updateUser(user)) {
                        dbHelper.add(user);
                    }
                }
                answered = true;
            }
        } catch (IOException | UserDbException e) {
            MyLog.w(TAG, "User search failed: " + e);
        }
        context.sendBroadcast(new Intent(INTENT_ACTION_SEARCH_RESP).putExtra(SEARCH_EXTRA_HAS_RESULTS, answered));
    }

    /**
     * Broadcasts the user status to the AxessEventDispatcher.
     *
     * @param isLoggedIn               true if the user is logged in
     * @param wasAttemptingToLogin     true if a login was being attempted
     * @param responseCode             the response code
     */
    private void responseUserStatus(boolean isLoggedIn, @Nullable LogoutReason logoutReason, boolean wasAttemptingToLogin, int responseCode) {
        MyLog.x(TAG, "INTENT_ACTION_STATUS_RESP sent to AxessEventDispatcher");

        // The explicit component directs the broadcast to AxessEventDispatcher only.
        Intent intent = new Intent(getApplicationContext(), AxessEventDispatcher.class);
        intent.setAction(INTENT_ACTION_STATUS_RESP);
        intent.putExtra(STATUS_EXTRA_IS_LOGGED_IN, isLoggedIn);
        intent.putExtra(STATUS_EXTRA_RESPONSE_CODE, responseCode);
        if (logoutReason != null) {
            // Stored as a Serializable extra, which getLogoutReasonExtra reads back.
            intent.putExtra(STATUS_EXTRA_REASON, logoutReason);
        }
        intent.putExtra(STATUS_EXTRA_WAS_ATTEMPTING_TO_LOGIN, wasAttemptingToLogin);

        context.sendBroadcast(intent);
    }
}
