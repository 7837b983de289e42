/*
 * Runs the alert synchronisation and alert update jobs of the messaging client inside WorkManager.
 * Each request goes to the server over HTTP through Retrofit, and a NoConnectionException sends it
 * over the DECT messaging channel instead. The static request methods put a Bundle describing the
 * job into STATIC_DATA_HOLDER_FOR_WORKER under a random UUID and enqueue a one-time request whose
 * Data carries only that key; startWork looks the bundle up, reads the action and calls one
 * private handler. Handlers finish the work by setting futureCompleter from their network
 * callbacks, and a path that never sets it leaves the work running until it is cancelled, as
 * checkIfWorkerIsStuck does once the last start is more than two minutes old. A full sync lists
 * the server's alerts, deletes local ones the server no longer has, downloads changed ones, marks
 * them delivered and stores them. An update that meets HTTP 409 records a conflict pair, resyncs,
 * and is replayed from processMarkedAsDeliveredResponse.
 */
package com.ralvenex.unite.am;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telecom.TelecomManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ForegroundInfo;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.OutOfQuotaPolicy;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.ralvenex.application.Trace;
import com.ralvenex.messagemgr.AxessMessageMgrService;
import com.ralvenex.messagingview.utils.AlertsLoadingProgressBarObserver;
import com.ralvenex.messagingview.utils.SystemUtils;
import com.ralvenex.myco.dect.messaging.MessagingManager;
import com.ralvenex.myco.dect.messaging.RequestCallback;
import com.ralvenex.myco.dect.messaging.RequestParameters;
import com.ralvenex.services.DozePreventionService;
import com.ralvenex.services.ServiceProvider;
import com.ralvenex.unite.am.converters.AxessAlertToUspPagingConverter;
import com.ralvenex.unite.am.models.AlertDeleteResponse;
import com.ralvenex.unite.am.models.AlertUpdateLiteRequest;
import com.ralvenex.unite.am.models.AlertUpdateRequest;
import com.ralvenex.unite.am.models.AlertUpdateResponse;
import com.ralvenex.unite.am.models.AxessListAlertResponse;
import com.ralvenex.unite.am.models.ConversationUpdateRequest;
import com.ralvenex.unite.am.models.ConversationUpdateResponse;
import com.ralvenex.unite.am.models.DeliveredRequest;
import com.ralvenex.unite.am.models.DeliveredResponse;
import com.ralvenex.unite.am.models.GetAlertRequest;
import com.ralvenex.unite.am.models.GetAlertResponse;
import com.ralvenex.unite.am.models.ListAlertRequest;
import com.ralvenex.unite.am.models.PagingDeleteRequestItem;
import com.ralvenex.unite.am.models.ResponseDataRequest;
import com.ralvenex.unite.am.models.unite.AirstripObject;
import com.ralvenex.unite.am.models.unite.AxessAlert;
import com.ralvenex.unite.am.models.unite.AxessUsp;
import com.ralvenex.unite.am.models.unite.AxessUspHeader;
import com.ralvenex.unite.axess.R;
import com.ralvenex.unite.axess.activities.MainActivity;
import com.ralvenex.unite.axess.alertsstore.AlertDbHelper;
import com.ralvenex.unite.axess.dect.DectApiRequest;
import com.ralvenex.unite.axess.dect.NoConnectionException;
import com.ralvenex.unite.axess.utilities.AxessScreenUtilities;
import com.ralvenex.unite.axess.utilities.LoginUtilities;
import com.ralvenex.unite.capability.Notification;
import com.ralvenex.unite.dm.DeviceManagementWorker;
import com.ralvenex.unite.library.accessor.AccessorException;
import com.ralvenex.unite.library.mm.accessor.MessageAccessException;
import com.ralvenex.unite.library.mm.contentprovider.Conversation;
import com.ralvenex.unite.library.mm.contentprovider.UspPagingAccessor;
import com.ralvenex.unite.mm.query.QueryAllAlertsBasic;
import com.ralvenex.unite.nm.NotificationMgrService;
import com.ralvenex.unite.sm.SupervisionManagementService;
import com.ralvenex.unite.um.Credentials;
import com.ralvenex.unite.utilities.MyLog;
import com.ralvenex.unite.utilities.PlatformUtilities;
import com.ralvenex.unite.utilities.SettingsHelper;
import com.ralvenex.uniteascomlogger.UniteAscomLogger;
import com.ralvenex.unitecommon.UniteFormatException;
import com.ralvenex.unitecommon.elements.usp.UspCallSetup;
import com.ralvenex.unitecommon.elements.usp.UspCallSetupResponse;
import com.ralvenex.unitecommon.elements.usp.UspConfirmation;
import com.ralvenex.unitecommon.elements.usp.UspConfirmationResponse;
import com.ralvenex.unitecommon.elements.usp.UspIm;
import com.ralvenex.unitecommon.elements.usp.UspImOption;
import com.ralvenex.unitecommon.elements.usp.UspImResponse;
import com.ralvenex.unitecommon.elements.usp.UspMessage;
import com.ralvenex.unitecommon.elements.usp.UspPaging;
import com.ralvenex.uniteidentityprovider.ContentProviderHelper;
import com.ralvenex.uniteidentityprovider.models.AxessUserDataForContentProvider;
import com.ralvenex.uniteidentityprovider.models.Parameter;
import com.ralvenex.uniteidentityprovider.models.Servers;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.EOFException;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import okhttp3.Request;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * WorkManager creates a new worker object for each run, so the retry flags, the conflict pairs and
 * futureCompleter below belong to one job only; STATIC_DATA_HOLDER_FOR_WORKER is the only state
 * shared between jobs. Implementing DozeIsUpAndRunning lets syncAlerts pass this instance to
 * DozePreventionService.startDozePreventionService.
 */
public class AxessManagementListenableWorker extends ListenableWorker implements DozePreventionService.DozeIsUpAndRunning {
    private static final String TAG = AxessManagementListenableWorker.class.getSimpleName();
    /**
     * 1000 * 60 * 2 = 120000 ms. checkIfWorkerIsStuck compares it with the time since the start
     * recorded by the most recent startWork.
     */
    private static final long WORKER_TIMEOUT_IN_MILLISECONDS = 1000 * 60 * 2; // 2 minutes;

    // Minimum server API versions for the lite requests
    private static final int UPDATE_LITE_API_VERSION = 4;
    /**
     * Minimum server API version at which DECT downloads use messageGet2Lite instead of
     * messageGet2; the HTTP download always uses messageGet2. Example: with version 5, updates
     * pass UPDATE_LITE_API_VERSION (4) and go lite, while DECT downloads stay below 6 and use the
     * full request.
     */
    private static final int GET_ALERTS_LITE_VERSION = 6;
    /**
     * Serves both as the delivery status that marks an alert as already delivered (read in
     * markAlertsDelivered, written in markAlertsAsDeliveredSuccessfulResponse) and as the HTTP
     * code given to broadcastLoginStatusResponse.
     */
    private static final int OK = 200;


    // Variable which is used at options update request
    private Pair<UspPaging, Integer> updateLitePagingConflictPair;
    /**
     * Set when messageUpdateLite for an IM alert answers 409 and holds the IM and the option the
     * user picked; while it is set for the same server id, updateLiteImUspOnServerAndInsertInDb
     * sends a reduced replay, and successfulUpdateImAlertAfterAcknowledgement clears it.
     * updateLitePagingConflictPair does the same for other pagings and holds the handled status to
     * resend. processMarkedAsDeliveredResponse reads both and starts the replay once the resync
     * has stored the downloaded alerts.
     */
    private Pair<UspPaging, UspImOption> updateLiteImUspConflictPair;


    private static final String ASYNC_WORKER_TAG = AxessManagementListenableWorker.class.getSimpleName();
    /**
     * Carries each job's Bundle from a static request method to startWork, keyed by a random UUID
     * that is the only value put in the work Data. The map lives in this process's memory, so a
     * request that starts after the process has been restarted finds no bundle and fails at once.
     * startWork removes the entry after dispatch.
     */
    public static HashMap<String, Bundle> STATIC_DATA_HOLDER_FOR_WORKER = new HashMap<String, Bundle>();
    // Bundle parameters
    static final String UNIQUE_ID_FOR_DATA_IN_HASHMAP_HOLDER = "UNIQUE_ID_FOR_DATA_IN_HASHMAP_HOLDER";
    /**
     * Bundle keys shared by the request methods and startWork. A value must be written and read
     * under the same key; for example INTENT_EXTRA_USP_PAGING holds the paging's JSON, and
     * INTENT_EXTRA_PAGING_TYPE holds its message class name, which picks the deserializer.
     */
    static final String INTENT_EXTRA_ACTION = "action";
    static final String INTENT_EXTRA_NOTIFY_SYNC_FINISHED = "notify_sync_finished";
    static final String INTENT_EXTRA_USP_PAGING = "usp_paging";
    static final String INTENT_EXTRA_SILENT_DB_UPDATE = "silent_db_update";
    static final String INTENT_EXTRA_RESPONSE_TYPE = "response_type";
    static final String INTENT_EXTRA_COUNTERPARTS = "counterparts";
    static final String INTENT_EXTRA_USP_ID = "usp_id";
    static final String INTENT_EXTRA_PAGING_TYPE = "paging_type";
    static final String INTENT_EXTRA_RESPONSE = "response";
    static final String INTENT_EXTRA_USP_OPTION = "usp_option";
    static final String INTENT_EXTRA_NOTIFICATION_RECEIVED_THROUGH_DECT = "notification_received_through_dect";
    static final String INTENT_EXTRA_NOTIFICATION_ALERT_TO_DOWNLOAD = "notification_alert_to_download";

    // Actions
    static final String INTENT_ACTION_SYNC_ALERTS = "sync_alerts";
    /**
     * Values of INTENT_EXTRA_ACTION that startWork dispatches on. Each static request method
     * writes exactly one of them.
     */
    static final String INTENT_ACTION_UPDATE_PAGING = "update_paging";
    static final String INTENT_ACTION_RESPONSE_DATA = "response_data";
    static final String INTENT_ACTION_DELETE_PAGING = "delete_alert";
    static final String INTENT_ACTION_GET_SERVER_STATUS = "get_server_status";
    static final String INTENT_ACTION_HANDLE_LOGOUT = "handle_logout";
    static final String INTENT_ACTION_UPDATE_IM_PAGING_AFTER_ACKNOLEDGEMENT = "update_im_paging_after_acknowledgement";


    /**
     * Passed to RequestParameters for every DECT request this worker sends.
     */
    public final static int DECT_TTL = 5 * 1000 * 10; // 50 seconds (in milliseconds)


    /**
     * Read from the bundle for a sync job. When true, the list callback calls the message
     * manager's syncFinished once and then clears the flag, so a retried list request in the same
     * run does not report a second time.
     */
    private boolean mNotifyWhenSyncFinished;
    /**
     * Each flag allows one repeat of its HTTP request in this run, and only when the call failed
     * while the device still reports a network. After the second failure the request falls through
     * to the DECT fallback or to failure.
     */
    private boolean isListRequestRetried = false;
    private boolean isGetAlertRequestRetried = false;
    private boolean isMarkAsDeliveredRequestRetried = false;
    /**
     * True when the job was triggered by a notification that arrived over DECT. The list,
     * download, delivered and update requests are then sent straight over DECT without trying
     * HTTP, and the DECT download uses retry number 2 instead of 3. Delete and response-data
     * requests ignore it.
     */
    private boolean mNotificationReceivedThroughDect;
    /**
     * Replaced with the application context in startWork; the value from the constructor is only
     * used before that.
     */
    private Context context;
    /**
     * Completes the future returned by startWork. Once one set call has completed the future,
     * later set calls have no effect, so the first success or failure any callback reports decides
     * the job's result.
     */
    private CallbackToFutureAdapter.Completer<Result> futureCompleter;

    public AxessManagementListenableWorker(Context context, WorkerParameters params) {
        super(context, params);
        this.context = context;
    }

    /**
     * Starts the foreground promotion and then dispatches inside the CallbackToFutureAdapter
     * resolver, which runs at once on the calling thread. Handlers only start network calls, so
     * the future is normally completed later from a Retrofit or DECT callback. The string the
     * resolver returns is only a debug label for the future. Example: a bundle with action
     * sync_alerts, DECT notification true and alert id 17 goes straight to getAlerts([17]) and
     * sends no list request.
     */
    @NonNull
    @Override
    public ListenableFuture<Result> startWork() {
        context = getApplicationContext();
        // The returned future is not awaited, so dispatch goes on before the foreground
        // notification is in place.
        setForegroundAsync(PlatformUtilities.createForegroundInfo(context));
        return CallbackToFutureAdapter.getFuture(completer -> {
            futureCompleter = completer;
            Data inputData = getInputData();
            // A job without a key, or whose bundle is no longer in the map, fails here and nothing
            // is dispatched.
            if (inputData == null || inputData.getString(UNIQUE_ID_FOR_DATA_IN_HASHMAP_HOLDER) == null) {
                futureCompleter.set(Result.failure());
                return TAG + " worker startWork method called";
            }
            Bundle bundle = STATIC_DATA_HOLDER_FOR_WORKER.get(inputData.getString(UNIQUE_ID_FOR_DATA_IN_HASHMAP_HOLDER));
            if (bundle == null) {
                futureCompleter.set(Result.failure());
                return TAG + " worker startWork method called";
            }

            // Recorded before dispatch so that checkIfWorkerIsStuck, which runs on the next
            // enqueue, measures the running time from this start.
            SettingsHelper.setWorkerLastStartTime(PreferenceManager.getDefaultSharedPreferences(context), System.currentTimeMillis());
            String action = bundle.getString(INTENT_EXTRA_ACTION);
            MyLog.v(TAG, "startWork(%s)" + action);
            if (INTENT_ACTION_HANDLE_LOGOUT.equals(action)) {
                // Logout only clears the local message store; no server request is made.
                handleLogout();
            } else if (INTENT_ACTION_SYNC_ALERTS.equals(action)) {
                mNotifyWhenSyncFinished = bundle.getBoolean(INTENT_EXTRA_NOTIFY_SYNC_FINISHED, false);
                mNotificationReceivedThroughDect = bundle.getBoolean(INTENT_EXTRA_NOTIFICATION_RECEIVED_THROUGH_DECT, false);
                if (mNotificationReceivedThroughDect) {
                    // A missing id defaults to 0 and is still sent as a one-element download. This
                    // path skips the list request, the local deletion and the hash comparison of a
                    // full sync.
                    long alertIdToDownload = bundle.getLong(INTENT_EXTRA_NOTIFICATION_ALERT_TO_DOWNLOAD, 0L);
                    getAlerts(new Long[]{alertIdToDownload});
                } else {
                    syncAlerts();
                }

            } else if (INTENT_ACTION_UPDATE_PAGING.equals(action)) {
                // An unknown or missing paging type leaves usp null, and both update methods then
                // fail the job with their "did not find a paging" log.
                UspPaging usp = null;
                String messageClassName = bundle.getString(INTENT_EXTRA_PAGING_TYPE);
                if ("paging+Confirmation".equals(messageClassName)) {
                    usp = deserializeUspConfirmationFromJson(bundle.getString(INTENT_EXTRA_USP_PAGING));

                } else if ("paging+Im".equals(messageClassName)) {
                    usp = deserializeUspImFromJson(bundle.getString(INTENT_EXTRA_USP_PAGING));

                } else if ("callSetup".equals(messageClassName)) {
                    usp = deserializeUspCallSetupFromJson(bundle.getString(INTENT_EXTRA_USP_PAGING));

                } else if ("paging".equals(messageClassName)) {
                    usp = deserializeUspPagingFromJson(bundle.getString(INTENT_EXTRA_USP_PAGING));
                } else if ("paging+Conversation".equals(messageClassName)) {
                    // requestUpdatePaging writes a conversation with its runtime class, so it is
                    // read back as Conversation to keep the fields the base paging lacks.
                    usp = new Gson().fromJson(bundle.getString(INTENT_EXTRA_USP_PAGING), Conversation.class);
                }
                // A missing flag defaults to a silent update, unlike the other booleans read here,
                // which default to false.
                boolean silentDbUpdate = bundle.getBoolean(INTENT_EXTRA_SILENT_DB_UPDATE, true);
                mNotificationReceivedThroughDect = bundle.getBoolean(INTENT_EXTRA_NOTIFICATION_RECEIVED_THROUGH_DECT, false);
                // The server API version stored in settings chooses between the lite request and
                // the full one; a conversation goes to the full one, which sends it as a conversation update.
                if (SettingsHelper.getApiVersion(PreferenceManager.getDefaultSharedPreferences(context)) >= UPDATE_LITE_API_VERSION
                        && !"paging+Conversation".equals(messageClassName)) {
                    updatePagingLite(usp, silentDbUpdate);
                } else {
                    updatePaging(usp, silentDbUpdate);
                }


            } else if (INTENT_ACTION_UPDATE_IM_PAGING_AFTER_ACKNOLEDGEMENT.equals(action)) {
                // Both strings are read with the Uri-aware Gson, matching the serializers
                // requestUpdateIMPagingAfterAcknowledgement wrote them with.
                UspIm aUpdatedUspPaging = deserializeUspImFromJson(bundle.getString(INTENT_EXTRA_USP_PAGING));
                UspImOption uspImOption = deserializeUspImOptionFromJson(bundle.getString(INTENT_EXTRA_USP_OPTION));
                mNotificationReceivedThroughDect = bundle.getBoolean(INTENT_EXTRA_NOTIFICATION_RECEIVED_THROUGH_DECT, false);
                // Same server version switch as for update_paging, but there is no conversation
                // case here.
                if (SettingsHelper.getApiVersion(PreferenceManager.getDefaultSharedPreferences(context)) >= UPDATE_LITE_API_VERSION) {
                    updateLiteImUspOnServerAndInsertInDb(aUpdatedUspPaging, uspImOption);
                } else {
                    updateImUspOnServerAndInsertInDb(aUpdatedUspPaging, uspImOption);
                }

            } else if (INTENT_ACTION_RESPONSE_DATA.equals(action)) {
                // The type names the response class, not the paging class; the sent paging is read
                // with the deserializer that belongs to that response.
                String responseDataClassName = bundle.getString(INTENT_EXTRA_RESPONSE_TYPE);

                if ("pagingConfirmationResponse".equals(responseDataClassName)) {
                    MyLog.x(TAG, "responseData() - Got request to send a confirmation response.");
                    UspConfirmation aUspPagingConfirmation = deserializeUspConfirmationFromJson(bundle.getString(INTENT_EXTRA_USP_PAGING));
                    UspConfirmationResponse aUspPagingConfirmationResponse = deserializeUspConfirmationResponseFromJson(bundle.getString(INTENT_EXTRA_RESPONSE));
                    // Both objects are needed: the paging supplies the server id and modification
                    // hash, and the answer supplies the status and priority.
                    sendUspConfirmationResponse(aUspPagingConfirmation, aUspPagingConfirmationResponse);

                } else if ("imResponse".equals(responseDataClassName)) {
                    MyLog.x(TAG, "responseData() - Got request to send a im response.");
                    UspIm aUspPagingIm = deserializeUspImFromJson(bundle.getString(INTENT_EXTRA_USP_PAGING));
                    // requestResponseData always writes an option. A null option was written as
                    // the JSON text null, which reads back as null, and sendUspImResponse checks
                    // for that.
                    UspImOption uspImOption = deserializeUspImOptionFromJson(bundle.getString(INTENT_EXTRA_USP_OPTION));
                    UspImResponse aUspImResponse = deserializeUspImResponseFromJson(bundle.getString(INTENT_EXTRA_RESPONSE));
                    sendUspImResponse(aUspPagingIm, uspImOption, aUspImResponse);

                } else if ("callSetupResponse".equals(responseDataClassName)) {
                    MyLog.x(TAG, "responseData() - Got request to send a call setup response.");
                    UspCallSetup aUspPagingCallSetup = deserializeUspCallSetupFromJson(bundle.getString(INTENT_EXTRA_USP_PAGING));
                    UspCallSetupResponse aUspPagingCallSetupResponse = deserializeUspCallSetupResponseFromJson(bundle.getString(INTENT_EXTRA_RESPONSE));
                    sendUspCallSetupResponse(aUspPagingCallSetup, aUspPagingCallSetupResponse);
                } else {
                    Log.e(TAG, "responseData: Unknown message type " + responseDataClassName);
                    // An unknown response type is the only response-data case that fails before
                    // any request is sent.
                    futureCompleter.set(Result.failure());
                }

            } else if (INTENT_ACTION_DELETE_PAGING.equals(action)) {
                // Delete jobs are enqueued outside the unique chain by
                // startListenableWorkerAsynchronousImmediately, so they can run alongside a sync
                // or update job.
                deletePagings(bundle.getLongArray(INTENT_EXTRA_USP_ID));
            } else if (INTENT_ACTION_GET_SERVER_STATUS.equals(action)) {
                getServerStatusRequest();
            } else {
                MyLog.e(TAG, "Unknown action! Action: " + action);
            }

            // The entry is removed while callbacks may still be pending; every handler has already
            // copied what it needs from the bundle into parameters or fields.
            if (inputData != null && inputData.getString(UNIQUE_ID_FOR_DATA_IN_HASHMAP_HOLDER) != null) {
                STATIC_DATA_HOLDER_FOR_WORKER.remove(inputData.getString(UNIQUE_ID_FOR_DATA_IN_HASHMAP_HOLDER));
            }
            return TAG + " worker startWork method called";
        });
    }

    /**
     * WorkManager asks for this when it has to run the request as foreground work, for example an
     * expedited request on platform versions where expedited work runs with a notification. It
     * returns the same notification info that startWork passes to setForegroundAsync.
     */
    @NonNull
    @Override
    public ListenableFuture<ForegroundInfo> getForegroundInfoAsync() {
        return Futures.immediateFuture(PlatformUtilities.createForegroundInfo(context));
    }

    /**
     * Like the other request methods, it builds a Bundle with the action, stores it under a new
     * UUID and enqueues a worker whose Data holds only that UUID. Logout carries no extras.
     */
    public static void requestHandleLogout(Context context) {
        String uniqueID = UUID.randomUUID().toString();
        Bundle bundle = new Bundle();
        bundle.putString(INTENT_EXTRA_ACTION, INTENT_ACTION_HANDLE_LOGOUT);
        // The bundle must be in the map before the enqueue, since the worker may start at once on
        // another thread and would fail without it.
        STATIC_DATA_HOLDER_FOR_WORKER.put(uniqueID, bundle);
        Data inputData = new Data.Builder()
                .putString(UNIQUE_ID_FOR_DATA_IN_HASHMAP_HOLDER, uniqueID)
                .build();
        startListenableWorker(context, inputData);
    }

    /**
     * Enqueues a server status check. Its result only clears the Wi-Fi failure settings or
     * schedules a Wi-Fi check.
     */
    public static void requestGetStatus(Context context) {
        String uniqueID = UUID.randomUUID().toString();
        Bundle bundle = new Bundle();
        bundle.putString(INTENT_EXTRA_ACTION, INTENT_ACTION_GET_SERVER_STATUS);
        STATIC_DATA_HOLDER_FOR_WORKER.put(uniqueID, bundle);
        Data inputData = new Data.Builder()
                .putString(UNIQUE_ID_FOR_DATA_IN_HASHMAP_HOLDER, uniqueID)
                .build();
        startListenableWorker(context, inputData);
    }

    /**
     * With notificationReceivedThroughDect true, startWork downloads alertIdToDownload directly
     * over DECT. With false, the id is stored but not read, and a full list sync runs. Sync
     * finished is not reported for these jobs.
     */
    public static void requestSyncAlerts(Context context, boolean notificationReceivedThroughDect, long alertIdToDownload) {
        String uniqueID = UUID.randomUUID().toString();
        Bundle bundle = new Bundle();
        bundle.putString(INTENT_EXTRA_ACTION, INTENT_ACTION_SYNC_ALERTS);
        bundle.putBoolean(INTENT_EXTRA_NOTIFY_SYNC_FINISHED, false);
        bundle.putBoolean(INTENT_EXTRA_NOTIFICATION_RECEIVED_THROUGH_DECT, notificationReceivedThroughDect);
        bundle.putLong(INTENT_EXTRA_NOTIFICATION_ALERT_TO_DOWNLOAD, alertIdToDownload);
        STATIC_DATA_HOLDER_FOR_WORKER.put(uniqueID, bundle);
        Data inputData = new Data.Builder()
                .putString(UNIQUE_ID_FOR_DATA_IN_HASHMAP_HOLDER, uniqueID)
                .build();
        startListenableWorker(context, inputData);
    }

    /**
     * Same as a plain sync, but with notify_sync_finished true, so the list callback reports the
     * sync as finished. Any exception while building or enqueuing is logged and not passed to the
     * caller.
     */
    public static void requestSyncAlertsAndNotifyWhenFinished(Context context) {
        try {
            String uniqueID = UUID.randomUUID().toString();
            Bundle bundle = new Bundle();
            bundle.putString(INTENT_EXTRA_ACTION, INTENT_ACTION_SYNC_ALERTS);
            bundle.putBoolean(INTENT_EXTRA_NOTIFY_SYNC_FINISHED, true);
            STATIC_DATA_HOLDER_FOR_WORKER.put(uniqueID, bundle);
            Data inputData = new Data.Builder()
                    .putString(UNIQUE_ID_FOR_DATA_IN_HASHMAP_HOLDER, uniqueID)
                    .build();
            startListenableWorker(context, inputData);

        } catch (Exception exception) {
            UniteAscomLogger.e("Exception occurred when trying to start AxessManagementListenableWorker with message " + exception.getMessage());
        }

    }

    /**
     * The message class name picks both the serializer and the type tag that startWork uses to
     * choose the matching deserializer, so the two lists of names must stay in step. A name not
     * listed leaves tag and JSON empty, and the job later fails. usp must not be null, since its
     * class name is read first.
     */
    public static void requestUpdatePaging(Context context, UspPaging usp, boolean silentDbUpdate, boolean notificationReceivedThroughDect) {
        String type = "";
        String serializedJson = "";
        if ("paging+Confirmation".equals(usp.getMessageClassName())) {
            type = "paging+Confirmation";
            serializedJson = serializeUspConfirmationToJson((UspConfirmation) usp);
        } else if ("paging+Im".equals(usp.getMessageClassName())) {
            type = "paging+Im";
            serializedJson = serializeUspImToJson((UspIm) usp);
        } else if ("callSetup".equals(usp.getMessageClassName())) {
            type = "callSetup";
            serializedJson = serializeUspCallSetupToJson((UspCallSetup) usp);
        } else if ("paging".equals(usp.getMessageClassName())) {
            type = "paging";
            serializedJson = serializeUspPagingToJson(usp);
        } else if ("paging+Conversation".equals(usp.getMessageClassName())) {
            type = "paging+Conversation";
            // A conversation goes through the plain paging serializer, which still writes every
            // field of the Conversation because Gson.toJson(Object) uses the object's runtime
            // class.
            serializedJson = serializeUspPagingToJson(usp);
        }
        String uniqueID = UUID.randomUUID().toString();
        Bundle bundle = new Bundle();
        bundle.putString(INTENT_EXTRA_ACTION, INTENT_ACTION_UPDATE_PAGING);
        bundle.putString(INTENT_EXTRA_USP_PAGING, serializedJson);
        bundle.putString(INTENT_EXTRA_PAGING_TYPE, type);
        bundle.putBoolean(INTENT_EXTRA_SILENT_DB_UPDATE, silentDbUpdate);
        bundle.putBoolean(INTENT_EXTRA_NOTIFICATION_RECEIVED_THROUGH_DECT, notificationReceivedThroughDect);
        STATIC_DATA_HOLDER_FOR_WORKER.put(uniqueID, bundle);
        Data inputData = new Data.Builder()
                .putString(UNIQUE_ID_FOR_DATA_IN_HASHMAP_HOLDER, uniqueID)
                .build();
        startListenableWorker(context, inputData);
    }

    /**
     * Both objects go through the Uri-aware serializers, which startWork undoes with the Uri-aware
     * deserializers.
     */
    public static void requestUpdateIMPagingAfterAcknowledgement(Context context, UspIm aUpdatedUspPaging, UspImOption uspImOption, boolean notificationReceivedThroughDect) {
        String uniqueID = UUID.randomUUID().toString();
        String serializedUspIm = serializeUspImToJson(aUpdatedUspPaging);
        String serializedUspImOption = serializeUspImOptionToJson(uspImOption);
        Bundle bundle = new Bundle();
        bundle.putString(INTENT_EXTRA_ACTION, INTENT_ACTION_UPDATE_IM_PAGING_AFTER_ACKNOLEDGEMENT);
        bundle.putString(INTENT_EXTRA_USP_PAGING, serializedUspIm);
        bundle.putString(INTENT_EXTRA_USP_OPTION, serializedUspImOption);
        bundle.putBoolean(INTENT_EXTRA_NOTIFICATION_RECEIVED_THROUGH_DECT, notificationReceivedThroughDect);
        STATIC_DATA_HOLDER_FOR_WORKER.put(uniqueID, bundle);
        Data inputData = new Data.Builder()
                .putString(UNIQUE_ID_FOR_DATA_IN_HASHMAP_HOLDER, uniqueID)
                .build();
        startListenableWorker(context, inputData);

    }


    /**
     * The response's class name picks how both objects are serialized, and the casts assume the
     * paging matches it; an imResponse must come with a UspIm, for example. The option is always
     * written, even for confirmation and call setup responses, where startWork never reads it.
     */
    public static void requestResponseData(Context context, UspPaging usp, UspImOption uspImOption, UspMessage uspResponse) {
        String responseDataClassName = "";
        String sentUspJson = "";
        String usermessageResponseJson = "";
        if ("pagingConfirmationResponse".equals(uspResponse.getMessageClassName())) {
            responseDataClassName = "pagingConfirmationResponse";
            sentUspJson = serializeUspConfirmationToJson((UspConfirmation) usp);
            usermessageResponseJson = serializeUspConfirmationResponseToJson((UspConfirmationResponse) uspResponse);
        } else if ("imResponse".equals(uspResponse.getMessageClassName())) {
            responseDataClassName = "imResponse";
            sentUspJson = serializeUspImToJson((UspIm) usp);
            usermessageResponseJson = serializeUspImResponseToJson((UspImResponse) uspResponse);
        } else if ("callSetupResponse".equals(uspResponse.getMessageClassName())) {
            responseDataClassName = "callSetupResponse";
            sentUspJson = serializeUspCallSetupToJson((UspCallSetup) usp);
            usermessageResponseJson = serializeUspCallSetupResponseToJson((UspCallSetupResponse) uspResponse);
        }
        String uniqueID = UUID.randomUUID().toString();
        Bundle bundle = new Bundle();
        bundle.putString(INTENT_EXTRA_ACTION, INTENT_ACTION_RESPONSE_DATA);
        bundle.putString(INTENT_EXTRA_USP_PAGING, sentUspJson);
        bundle.putString(INTENT_EXTRA_USP_OPTION, serializeUspImOptionToJson(uspImOption));
        bundle.putString(INTENT_EXTRA_RESPONSE, usermessageResponseJson);
        bundle.putString(INTENT_EXTRA_RESPONSE_TYPE, responseDataClassName);
        STATIC_DATA_HOLDER_FOR_WORKER.put(uniqueID, bundle);
        Data inputData = new Data.Builder()
                .putString(UNIQUE_ID_FOR_DATA_IN_HASHMAP_HOLDER, uniqueID)
                .build();
        startListenableWorker(context, inputData);
    }

    /**
     * Uses the enqueue without the unique chain and without the stuck check, so a delete never
     * waits behind a running sync.
     */
    public static void requestDeletePagings(Context context, long[] axessIds) {
        String uniqueID = UUID.randomUUID().toString();
        Bundle bundle = new Bundle();
        bundle.putString(INTENT_EXTRA_ACTION, INTENT_ACTION_DELETE_PAGING);
        bundle.putLongArray(INTENT_EXTRA_USP_ID, axessIds);
        STATIC_DATA_HOLDER_FOR_WORKER.put(uniqueID, bundle);
        Data inputData = new Data.Builder()
                .putString(UNIQUE_ID_FOR_DATA_IN_HASHMAP_HOLDER, uniqueID)
                .build();
        startListenableWorkerAsynchronousImmediately(context, inputData);
    }


    /**
     * All jobs except deletes share one unique work name, TAG, with APPEND_OR_REPLACE. A new
     * request runs after the current chain, and if the chain's last work failed or was cancelled,
     * the chain is replaced instead of the new request failing along with it. Handlers often end
     * with failure, so this keeps later jobs running.
     */
    static void startListenableWorker(Context context, Data inputData) {
        checkIfWorkerIsStuck(context);
        // Expedited while quota allows; RUN_AS_NON_EXPEDITED_WORK_REQUEST makes it run as ordinary
        // work when quota is exhausted, instead of rejecting it.
        OneTimeWorkRequest oneTimeWorkRequest = new OneTimeWorkRequest.Builder(AxessManagementListenableWorker.class)
                .addTag(AxessManagementListenableWorker.TAG)
                .setInputData(inputData)
                .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                .build();
        WorkManager
                .getInstance(context)
                .beginUniqueWork(AxessManagementListenableWorker.TAG, ExistingWorkPolicy.APPEND_OR_REPLACE, oneTimeWorkRequest)
                .enqueue();
    }

    /**
     * Runs before each chained enqueue. If work with this tag is running, and
     * the last recorded start time is more than WORKER_TIMEOUT_IN_MILLISECONDS ago, that work is
     * cancelled so the new request does not wait behind it. Only the first matching WorkInfo is
     * looked at. The start time is one shared preference, not a value per work item. Example: a
     * RUNNING work with the last start 150000 ms ago is cancelled; at 90000 ms it is left alone.
     * Exceptions from the blocking get() are only logged.
     */
    static void checkIfWorkerIsStuck(Context context) {
        try {
            // get() blocks the calling thread until WorkManager answers the query, so each enqueue
            // through startListenableWorker waits for it.
            List<WorkInfo> workInfos = WorkManager.getInstance(context).getWorkInfosByTag(TAG).get();
            workInfos.stream().filter(i -> {
                WorkInfo.State state = i.getState();
                // Queued work has not started, so the shared start time says nothing about it.
                return state == WorkInfo.State.RUNNING;
            }).findFirst().ifPresent(r -> {
                long currentTimestamp = System.currentTimeMillis();
                long workerRunningTime = currentTimestamp - SettingsHelper.getWorkerLastStartTime(PreferenceManager.getDefaultSharedPreferences(context));
                if (workerRunningTime > WORKER_TIMEOUT_IN_MILLISECONDS) {
                    UniteAscomLogger.w("Cancelling worker (state: " + r.getState() + ") stuck for " + workerRunningTime + " ms");
                    // Requests already appended behind the cancelled work are cancelled as well,
                    // since WorkManager cancels the dependents of cancelled work.
                    WorkManager.getInstance(context).cancelWorkById(r.getId());
                } else {
                    // If the worker related work is not stuck for more than 2 min then we will not cancel it.
                    UniteAscomLogger.d("Worker (state: " + r.getState() + ") active for " + workerRunningTime + " ms. Not cancelling.");
                }
            });
        } catch (Exception e) {
            UniteAscomLogger.w("Exception in checkIfWorkerIsStuck with message: " + e.getMessage());
        }
    }

    //Without constraint and asynchronous for ourselves but immediate for the system
    static void startListenableWorkerAsynchronousImmediately(Context context, Data inputData) {
        // ASYNC_WORKER_TAG and TAG hold the same simple class name, so delete requests also appear
        // in getWorkInfosByTag(TAG), and checkIfWorkerIsStuck can pick a running delete even
        // though deletes are not in the unique chain.
        OneTimeWorkRequest oneTimeWorkRequest = new OneTimeWorkRequest.Builder(AxessManagementListenableWorker.class)
                .addTag(AxessManagementListenableWorker.ASYNC_WORKER_TAG)
                .setInputData(inputData)
                .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                .build();
        WorkManager
                .getInstance(context)
                .enqueue(oneTimeWorkRequest);
    }


    /**
     * Entry point of a full sync. startWork calls it, and so does every 409 path and the empty
     * DECT download result, each of which restarts the list, delete, download and mark-delivered
     * sequence inside the same run.
     */
    private void syncAlerts() {
        MyLog.x(TAG, "syncAlertsStarting");
        if (SystemUtils.isWorkProfile(context)) {
            // In a work profile the request is run once the doze prevention foreground service is up
            DozePreventionService.startDozePreventionService(context, this);
        } else {
            syncAlertsRequest();
        }
    }

    /**
     * Credentials are needed only for the user id of the list request. If none are stored and the
     * login app is installed, credentials are pulled from that app's content provider and read
     * again. If they are still missing, or the app is absent, the job fails.
     */
    private void syncAlertsRequest() {
        MyLog.x(TAG, "syncAlerts request is performed");
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Credentials credentials = SettingsHelper.getCredentials(preferences);
        if (credentials == null) {
            if (LoginUtilities.isAscomLoginAppInstalled(context)) {
                SettingsHelper.setAscomLoginAppInstalledValue(PreferenceManager.getDefaultSharedPreferences(context), true);
                tryToGetCredentialsFromAscomLogin();
                NotificationMgrService.muteUnreadAlerts(context, true); // Don't show the latest alerts notification while still updating them
                credentials = SettingsHelper.getCredentials(preferences);
                if (credentials == null) {
                    MyLog.w(TAG, "syncAlerts failed because credentials are null even after request from ascom login");
                    futureCompleter.set(Result.failure());
                    return;
                }
            } else {
                MyLog.w(TAG, "syncAlerts failed because credentials are null and no ascom login");
                futureCompleter.set(Result.failure());
                return;
            }
        }

        // The server answers with server ids and modification hashes, which
        // syncAlertsCallSuccessfulResponse compares with the stored alerts.
        ListAlertRequest aRequest = new ListAlertRequest();
        aRequest.setUserId(credentials.getUserId());
        // On a DECT-triggered job the Retrofit call is only used to build the OkHttp Request,
        // which is sent over DECT; it is never enqueued over HTTP.
        if (mNotificationReceivedThroughDect) {
            retrieveListOfAlertsThroughDect(ServiceProvider
                    .getMessageManagerService()
                    .messageList(aRequest).request());
        } else {
            ServiceProvider
                    .getMessageManagerService()
                    .messageList(aRequest)
                    .enqueue(new Callback<AxessListAlertResponse[]>() {
                        @Override
                        public void onResponse(Call<AxessListAlertResponse[]> call, Response<AxessListAlertResponse[]> response) {
                            // Sync finished is reported after the delete, download and delivery
                            // steps have been started, not after they complete, since those run
                            // through their own callbacks.
                            if (response.isSuccessful()) {
                                try {
                                    syncAlertsCallSuccessfulResponse(response.body());
                                    if (mNotifyWhenSyncFinished) {
                                        NotificationMgrService.muteUnreadAlerts(context, true);
                                        AxessMessageMgrService.syncFinished(context);
                                        mNotifyWhenSyncFinished = false;
                                    }
                                } catch (MessageAccessException e) {
                                    futureCompleter.set(Result.failure());
                                    e.printStackTrace();
                                    MyLog.e(TAG, "run: Unable to get access to Messages store", e);
                                }

                            } else {
                                futureCompleter.set(Result.failure());
                                UniteAscomLogger.w(TAG, "sync alerts run: result was not success! Status code: " + response.code());
                            }
                        }

                        @Override
                        public void onFailure(retrofit2.Call<AxessListAlertResponse[]> call, Throwable t) {
                            MyLog.w(TAG, "Cannot get message list " + t.getCause() + " LocalizedMessage = " + t.getLocalizedMessage() + ", message " + t.getMessage());
                            t.printStackTrace();
                            // One HTTP retry while a network is reported; the retry reads
                            // credentials again and builds a new request. Without a network, or
                            // after the retry has failed, a NoConnectionException hands its
                            // prepared Request to the DECT path, and any other error fails the
                            // job.
                            if (isConnectedToInternet() && !isListRequestRetried) {
                                UniteAscomLogger.w(TAG, "sync alerts run: result was not success! IOException!  Should I retry once more = " + !isListRequestRetried);
                                isListRequestRetried = true;
                                syncAlertsRequest();
                            } else {
                                if (t instanceof NoConnectionException) {
                                    retrieveListOfAlertsThroughDect(((NoConnectionException) t).getRequest());
                                } else {
                                    futureCompleter.set(Result.failure());
                                }
                            }
                            // Runs right after the retry or fallback has been started, so the
                            // finish is reported on the first failure. Clearing the flag keeps the
                            // retry's own callback from reporting it again.
                            if (mNotifyWhenSyncFinished) {
                                AxessMessageMgrService.syncFinished(context);
                                mNotifyWhenSyncFinished = false;
                            }
                        }
                    });
        }
    }

    /**
     * Best effort: any exception is logged, and the caller then finds the credentials still
     * missing. The site is requested as soon as the server list has an entry. Credentials are
     * saved and a successful login is broadcast only when both a server entry and a session id are
     * present.
     */
    private void tryToGetCredentialsFromAscomLogin() {
        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            Servers servers = ContentProviderHelper.getServers(context);
            if (servers != null && servers.getAxess() != null) {
                DeviceManagementWorker.requestSetSite(context, servers.getAxess());
            }
            List<Parameter> parameterList = ContentProviderHelper.getAxessParameters(context);
            AxessUserDataForContentProvider userInfo = ContentProviderHelper.getAxessUser(context);
            if (servers != null && servers.getAxess() != null && userInfo.getmSessionId() != null) {
                // Save needed values in preferences
                LoginUtilities.handleCredentialsFromAscomLoginContentProvider(context, servers, parameterList, preferences, userInfo);
                LoginUtilities.broadcastLoginStatusResponse(context, true, null, true, OK);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            UniteAscomLogger.w("Exception when trying to get credentials from ascom login in AxessManagementService. Message: " + ex.getMessage());
        }
    }

    /**
     * Send the list request through the DECT channel and wait for the response as a callback.
     */
    private void retrieveListOfAlertsThroughDect(Request request) {
        // Setting the observer to false before sending keeps the loading indicator up until a
        // later step reports true.
        if (MessagingManager.isDectAvailable(context)) {
            AlertsLoadingProgressBarObserver.getInstance().allAlertsDownloadedReceived(false);
            MyLog.x(TAG, "DECT -  Trying to get message list through DECT channel.");
            RequestCallback dectCallback = new RequestCallback() {
                @Override
                public void onSendingFailed(final int reason) {
                    UniteAscomLogger.w("DECT -  sync alerts sending failed with reason: " + reason);
                    futureCompleter.set(Result.failure());
                }

                @Override
                public void onResponseReceived(final com.ralvenex.myco.dect.messaging.Response response) {
                    // Only status 200 counts as success over DECT; any other 2xx code takes the
                    // failure branch.
                    if (response.getStatusCode() == 200) {
                        UniteAscomLogger.d("DECT - onResponseReceived get alert list: " + response);
                        Gson gson = new Gson();
                        // The TypeToken gives Gson the generic list type, because the DECT body is
                        // parsed here instead of by Retrofit.
                        Type listType = new TypeToken<ArrayList<AxessListAlertResponse>>() {
                        }.getType();
                        List<AxessListAlertResponse> sampleList = gson.fromJson(response.getContentData(), listType);
                        // A null list from Gson, for example from an empty body, becomes an empty
                        // array. The sync treats that as a server holding no alerts, so every
                        // stored alert is chosen for local deletion.
                        AxessListAlertResponse[] alertResponse = new AxessListAlertResponse[]{};
                        if (sampleList != null) {
                            alertResponse = sampleList.toArray(new AxessListAlertResponse[sampleList.size()]);
                        }
                        try {
                            syncAlertsCallSuccessfulResponse(alertResponse);
                        } catch (MessageAccessException e) {
                            MyLog.e(TAG, "run: Unable to get access to Messages store");
                            futureCompleter.set(Result.failure());
                        }
                    } else if (response.getStatusCode() == 401) {
                        // On 401 the user is logged out before the job fails; other codes fail
                        // without logout.
                        UniteAscomLogger.w("DECT -  sync alerts failed with the response code: " + response.getStatusCode());
                        LoginUtilities.logoutUserDueToUnauthorizedResponseFromServer(context);
                        futureCompleter.set(Result.failure());
                    } else {
                        UniteAscomLogger.w("DECT -  sync alerts failed with the response code: " + response.getStatusCode());
                        futureCompleter.set(Result.failure());
                    }
                }
            };

            RequestParameters dectRequestParameters = new RequestParameters(DECT_TTL);
            DectApiRequest dectApiRequest = new DectApiRequest(context);
            // The JSON argument is an empty string here, while the download, delivered and update
            // paths pass their request object as JSON.
            dectApiRequest.request(request, dectRequestParameters, dectCallback, "", 3);
        } else {
            UniteAscomLogger.w("No dect available so sync alerts failed.");
            futureCompleter.set(Result.failure());
        }
    }


    /**
     * Compares the server's list with the stored alerts only by server id and modification hash.
     * Deletions are handed to the message manager before downloads start, and when nothing needs
     * downloading the job completes here with success. Example: stored ids 1 and 4, server ids 1
     * (same hash) and 7 → the paging with id 4 is deleted locally and 7 is downloaded.
     */
    private void syncAlertsCallSuccessfulResponse(AxessListAlertResponse[] receivedAlerts) throws MessageAccessException {
        List<AxessListAlertResponse> aReceivedAlertList = new LinkedList<>(Arrays.asList(receivedAlerts));
        List<UspPaging> aStoredAlertList = SyncAlertsHelper.selectAllPagingsInDb(
                new UspPagingAccessor(context.getContentResolver()));
        MyLog.x(TAG, "Loaded " + aStoredAlertList.size() + " alerts from db");

        // Select stored alerts which no longer exist on the server so they are deleted locally
        long[] axessIdsOfPagingsToBeDeleted = SyncAlertsHelper.chooseAlertsToDelete(
                aStoredAlertList, aReceivedAlertList);
        MyLog.x(TAG, axessIdsOfPagingsToBeDeleted.length + " alerts should be deleted");
        // Local deletion comes before the download, so stale alerts are removed even if the
        // download later fails.
        if (axessIdsOfPagingsToBeDeleted.length > 0) {
            AxessMessageMgrService.deletePagings(context, axessIdsOfPagingsToBeDeleted);
        }

        // Select alerts which are newer on server (or does not exists in UNITE) so they have to be downloaded.

        Long[] axessIdsOfPagingsToBeDownloaded = SyncAlertsHelper.chooseAlertsIdsToDownload(aStoredAlertList, aReceivedAlertList);
        MyLog.x(TAG, String.format(Locale.getDefault(), "%d alerts should be downloaded", axessIdsOfPagingsToBeDownloaded.length));
        if (axessIdsOfPagingsToBeDownloaded.length > 0) {
            getAlerts(axessIdsOfPagingsToBeDownloaded);
        } else {
            // Nothing to download, whatever triggered this sync: inform the observer to remove if necesarry the progress bar a DECT list request showed.
            MyLog.x(TAG, "Sync alert list returned an empty list on dect response. Remove the progress bar.");
            AlertsLoadingProgressBarObserver.getInstance().allAlertsDownloadedReceived(true);
            futureCompleter.set(Result.success());
        }
    }

    /**
     * Builds one request for all ids, with the user name and a return text. Over HTTP every id is
     * fetched in one messageGet2 call; over DECT, retrieveAlertsDetailsThroughDect fetches them
     * one at a time with the same prepared Request and a body per id. Missing credentials fail the
     * job at once.
     */
    private void getAlerts(Long[] aAlertIdsToDownload) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Credentials credentials = SettingsHelper.getCredentials(preferences);
        if (credentials == null) {
            futureCompleter.set(Result.failure());
            return;
        }
        String userName = credentials.getUserName();
        // The text comes from string resources, so it follows the device language.
        String returnText = context.getResources().getString(R.string.airstrip_back);
        AirstripObject airstripObject = new AirstripObject();
        airstripObject.setReturnText(returnText);
        airstripObject.setUserName(userName);
        final GetAlertRequest request = new GetAlertRequest();
        request.setAirstrip(airstripObject);
        request.setIds(aAlertIdsToDownload);
        int serverApiVersion = SettingsHelper.getApiVersion(PreferenceManager.getDefaultSharedPreferences(context));

        if (mNotificationReceivedThroughDect) {
            // Only the OkHttp Request is taken from the Retrofit call. The empty list tells the
            // DECT method to start from all ids in request.
            if (serverApiVersion < GET_ALERTS_LITE_VERSION) {
                retrieveAlertsDetailsThroughDect(preferences, request, ServiceProvider.getMessageManagerService()
                        .messageGet2(request).request(), new ArrayList<Long>(), false);
            } else {
                retrieveAlertsDetailsThroughDect(preferences, request, ServiceProvider.getMessageManagerService()
                        .messageGet2Lite(request).request(), new ArrayList<Long>(), false);
            }
        } else {
            ServiceProvider.getMessageManagerService()
                    .messageGet2(request).enqueue(new Callback<GetAlertResponse>() {
                @Override
                public void onResponse(final retrofit2.Call<GetAlertResponse> call, final Response<GetAlertResponse> response) {
                    if (response.isSuccessful()) {
                        // The HTTP download handles every id as one batch with both flags false,
                        // so this batch may complete the job.
                        getAlertDetailsCallSuccessfulResponse(preferences, response.body(), false, false);
                    } else {
                        futureCompleter.set(Result.failure());
                        Log.e(TAG, "Get alert details request was not successful! Response code: " + response.code());
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<GetAlertResponse> call, Throwable t) {
                    MyLog.w(TAG, "Cannot get alert details due to " + t.getCause() + ", Message = " + t.getLocalizedMessage() + ", stackTrace " + Arrays.toString(t.getStackTrace()));
                    t.printStackTrace();

                    // One HTTP retry with the same ids while a network is reported. After that, a
                    // NoConnectionException falls back to DECT with a Request built again here,
                    // not the one the exception carries, so the lite switch still applies.
                    if (isConnectedToInternet() && !isGetAlertRequestRetried) {
                        UniteAscomLogger.w(TAG, "run: request to get alert details was not successful! IOException!  Should I retry the request = " + !isGetAlertRequestRetried);
                        isGetAlertRequestRetried = true;
                        getAlerts(aAlertIdsToDownload);
                    } else {
                        if (t instanceof NoConnectionException) {
                            if (serverApiVersion < GET_ALERTS_LITE_VERSION) {
                                retrieveAlertsDetailsThroughDect(preferences, request, ServiceProvider.getMessageManagerService()
                                        .messageGet2(request).request(), new ArrayList<Long>(), false);
                            } else {
                                retrieveAlertsDetailsThroughDect(preferences, request, ServiceProvider.getMessageManagerService()
                                        .messageGet2Lite(request).request(), new ArrayList<Long>(), false);
                            }
                        } else {
                            futureCompleter.set(Result.failure());
                        }
                    }
                }
            });
        }
    }

    /**
     * Downloads alert details over DECT one id at a time, last id first, and recurses for the
     * rest; the flag says the current last id has already been tried once. Example with ids [5, 8,
     * 9]: 9 is fetched and, on 200, processed with more-to-come set; the method then recurses with
     * [5, 8], then 8, then [5], whose response is processed with dismiss set and may complete the
     * job. If 8 fails once it is retried with the flag set; if it fails again the method goes on
     * with [5].
     */
    private void retrieveAlertsDetailsThroughDect(SharedPreferences preferences, GetAlertRequest request, Request messageGetRequest, List<Long> alertsToBeDownloaded, boolean alertDownloadFailedBeforeAndItWasAlreadyRetried) {
        if (MessagingManager.isDectAvailable(context)) {
            AlertsLoadingProgressBarObserver.getInstance().allAlertsDownloadedReceived(false);
            // The first call and the HTTP fallback both pass an empty list, so the ids come from
            // the request. Arrays.asList gives a fixed-size view, which the later subList calls
            // only read.
            if (alertsToBeDownloaded.isEmpty()) {
                alertsToBeDownloaded = Arrays.asList(request.getIds());
            }
            // An empty id array completes with success and clears the loading indicator.
            if (alertsToBeDownloaded.size() == 0) {
                MyLog.x(TAG, "No alert details to be downloaded.");
                AlertsLoadingProgressBarObserver.getInstance().allAlertsDownloadedReceived(true);
                futureCompleter.set(Result.success());
                return;
            }
            // Only the last id is sent; getAlertRequest below carries it as the JSON body of the
            // shared messageGetRequest.
            Long[] alertIdToDownload = new Long[]{alertsToBeDownloaded.get(alertsToBeDownloaded.size() - 1)};
            MyLog.x(TAG, "DECT - Try to get alert details  for ids:" + alertsToBeDownloaded.toString() + " alertDownloadFailedBeforeAndItWasAlreadyRetried = " + alertDownloadFailedBeforeAndItWasAlreadyRetried);
            // An effectively final copy, so the anonymous callback can read the list.
            List<Long> finalAlertsToBeDownloaded = alertsToBeDownloaded;
            RequestCallback dectCallback = new RequestCallback() {
                @Override
                public void onSendingFailed(final int reason) {
                    UniteAscomLogger.w("DECT - get alerts details sending failed with reason: " + reason + " for " + finalAlertsToBeDownloaded.get(finalAlertsToBeDownloaded.size() - 1).toString());
                    retryAlertDownloadOrDownloadNextOne();
                }

                // Each id gets two tries. With more ids left, the second failure drops the last id
                // and goes on with a fresh try. With one id left, the second failure clears the
                // indicator and fails the job.
                private void retryAlertDownloadOrDownloadNextOne() {
                    MyLog.x(TAG, "DECT - retryAlertDownloadOrDownloadNextOne due to an error.  alertDownloadFailedBeforeAndItWasAlreadyRetried =  " + alertDownloadFailedBeforeAndItWasAlreadyRetried);
                    if (finalAlertsToBeDownloaded.size() > 1) {
                        if (alertDownloadFailedBeforeAndItWasAlreadyRetried) {
                            retrieveAlertsDetailsThroughDect(preferences, request, messageGetRequest, finalAlertsToBeDownloaded.subList(0, finalAlertsToBeDownloaded.size() - 1), false);
                        } else {
                            retrieveAlertsDetailsThroughDect(preferences, request, messageGetRequest, finalAlertsToBeDownloaded, true);
                        }
                    } else {
                        if (alertDownloadFailedBeforeAndItWasAlreadyRetried) {
                            AlertsLoadingProgressBarObserver.getInstance().allAlertsDownloadedReceived(true);
                            futureCompleter.set(Result.failure());
                        } else {
                            retrieveAlertsDetailsThroughDect(preferences, request, messageGetRequest, finalAlertsToBeDownloaded, true);
                        }
                    }
                }

                @Override
                public void onResponseReceived(final com.ralvenex.myco.dect.messaging.Response response) {
                    if (response.getStatusCode() == 200) {
                        UniteAscomLogger.d("DECT - onResponseReceived get alerts details: " + response);
                        // A single remaining id is the last step, so its processing may complete
                        // the job and clear the indicator. With more ids, processing is told more
                        // are coming and does not complete the job, and the next id is requested
                        // at once, so the delivery request for one alert and the download of the
                        // next can be in flight together.
                        if (finalAlertsToBeDownloaded.size() <= 1) {
                            getAlertDetailsCallSuccessfulResponse(preferences, new Gson().fromJson(response.getContentData(), GetAlertResponse.class), true, false);
                        } else {
                            getAlertDetailsCallSuccessfulResponse(preferences, new Gson().fromJson(response.getContentData(), GetAlertResponse.class), false, true);
                            MyLog.d(TAG, "DECT - retrieveAlertsDetailsThroughDect for sublist: " + finalAlertsToBeDownloaded.subList(0, finalAlertsToBeDownloaded.size() - 1).toString());
                            retrieveAlertsDetailsThroughDect(preferences, request, messageGetRequest, finalAlertsToBeDownloaded.subList(0, finalAlertsToBeDownloaded.size() - 1), false);
                        }
                    } else if (response.getStatusCode() == 401) {
                        UniteAscomLogger.w("DECT - get alerts details failed with the response code: " + response.getStatusCode());
                        // A 401 stops the loop: the remaining ids are not fetched, and the user is
                        // logged out.
                        LoginUtilities.logoutUserDueToUnauthorizedResponseFromServer(context);
                        futureCompleter.set(Result.failure());
                    } else {
                        UniteAscomLogger.w("DECT - get alerts details failed with the response code: " + response.getStatusCode());
                        retryAlertDownloadOrDownloadNextOne();
                    }
                }
            };

            RequestParameters dectRequestParameters = new RequestParameters(DECT_TTL);
            // A new request per id, so the id array of the shared request stays whole for the rest
            // of the loop.
            GetAlertRequest getAlertRequest = new GetAlertRequest();
            getAlertRequest.setAirstrip(request.getAirstrip());
            getAlertRequest.setIds(alertIdToDownload);
            DectApiRequest dectApiRequest = new DectApiRequest(context);
            // DECT-triggered jobs use a smaller retry number than jobs that fell back from HTTP.
            int retryNumber = mNotificationReceivedThroughDect ? 2 : 3;
            dectApiRequest.request(messageGetRequest, dectRequestParameters, dectCallback, new Gson().toJson(getAlertRequest), retryNumber);
        } else {
            UniteAscomLogger.w("No dect available so get alerts failed.");
            futureCompleter.set(Result.failure());
        }
    }

    /**
     * Converts the server messages to pagings with the external prefix from settings and hands
     * them, together with the raw messages, to markAlertsDelivered, which later writes the raw
     * messages to the alert store. Both flags pass through unchanged:
     * dismissProgressBarAfterCurrentAlert clears the indicator after this batch, and
     * workedNeedToGetMoreAlertsOnDect keeps this batch from completing the job.
     */
    private void getAlertDetailsCallSuccessfulResponse(SharedPreferences preferences, GetAlertResponse response, boolean dismissProgressBarAfterCurrentAlert, boolean workedNeedToGetMoreAlertsOnDect) {
        if (response == null) {
            MyLog.w(TAG, "ResponseBody is null!");
            futureCompleter.set(Result.failure());
            return;
        }
        String prefix = SettingsHelper.getExternalPrefix(preferences);
        AxessAlertToUspPagingConverter converter = new AxessAlertToUspPagingConverter(prefix);
        converter.set(response.getMessages());
        List<UspPaging> receivedAlerts = converter.build();
        // An empty result on a DECT-triggered job restarts the full sync to find out whether the
        // alert was deleted; on other jobs it completes with success.
        if (receivedAlerts != null && !receivedAlerts.isEmpty()) {
            MyLog.x(TAG, String.format(Locale.getDefault(), "Successfully received %d alerts", receivedAlerts.size()));
            markAlertsDelivered(receivedAlerts, dismissProgressBarAfterCurrentAlert, response.getMessages(), workedNeedToGetMoreAlertsOnDect);
        } else {
            Log.w(TAG, "run: receivedAlerts is null or empty! receivedAlerts = " + receivedAlerts);
            if (mNotificationReceivedThroughDect) {
                MyLog.x(TAG, "In case of DECT notification if we get as response an empty list of alerts we trigger sync to verify if the alert was deleted.");
                syncAlerts();
            } else {
                futureCompleter.set(Result.success());
            }
        }
    }

    /**
     * Splits the downloaded pagings. Those whose delivery status is not OK go into one
     * DeliveredRequest with their modification hash; those already at OK skip the server and are
     * stored at once. Example: paging 3 with status 0 and paging 4 with status 200 → the request
     * holds only 3, the list starts with 4, and 3 is added after a confirmed delivered response.
     */
    private void markAlertsDelivered(List<UspPaging> aReceivedAlerts, boolean dismissProgressBarAfterCurrentAlert, AxessAlert[] axessAlertsFromDownload, boolean workedNeedToGetMoreAlertsOnDect) {
        List<UspPaging> markedDeliveredAlerts = new ArrayList<>(aReceivedAlerts.size());
        DeliveredRequest aRequest = new DeliveredRequest();
        AlertDbHelper alertDbHelper = new AlertDbHelper(context);
        for (UspPaging alert : aReceivedAlerts) {
            if (alert.getDeliveryStatus() != OK) {
                MyLog.x(TAG, "Axess alert " + alert.getAxessId() + " will be marked as delivered on the server.");
                aRequest.add(alert.getAxessId(), alert.getModificationHash());
            } else {
                MyLog.x(TAG, "Axess alert " + alert.getAxessId() + " marked as delivered already.");
                // We will store the downloaded axess alert in db already as we will not receive a response from the server
                // need to store it anyway bacause an alarm is sent upon its receipt and in order to cancel the alarm in case of ack we need to have it
                // found in db.
                alertDbHelper.insertAlerts(axessAlertsFromDownload);
                // Add it to markedDeliveredAlerts even if it was not marked delivered just now
                markedDeliveredAlerts.add(alert);
            }
        }

        // Zero ids in the request means every downloaded paging was already delivered.
        if (aRequest.size() == 0) {
            MyLog.x(TAG, "All the messages are already delivered. No need to mark them as delivered.");
            if (dismissProgressBarAfterCurrentAlert) {
                AlertsLoadingProgressBarObserver.getInstance().allAlertsDownloadedReceived(true);
            }
            // The list can only be empty here if no paging was received, because every paging left
            // out of the request was added to the list.
            if (markedDeliveredAlerts.size() < 1) {
                Log.e(TAG, "getAlerts: failed. Unable to mark as delivered");
                if (!workedNeedToGetMoreAlertsOnDect) {
                    // With more DECT downloads pending, the job is left open for them.
                    futureCompleter.set(Result.success());
                }
            } else {
                processMarkedAsDeliveredResponse(markedDeliveredAlerts, workedNeedToGetMoreAlertsOnDect);
            }
        } else {
            // A DECT-triggered job sends the delivered request over DECT directly; the Retrofit
            // call only builds the Request.
            if (mNotificationReceivedThroughDect) {
                markAlertsAsDeliveredThroughDect(aReceivedAlerts, markedDeliveredAlerts, aRequest, ServiceProvider
                                .getMessageManagerService()
                                .messageDelivered(aRequest)
                                .request(),
                        dismissProgressBarAfterCurrentAlert, axessAlertsFromDownload, workedNeedToGetMoreAlertsOnDect);
            } else {
                ServiceProvider
                        .getMessageManagerService()
                        .messageDelivered(aRequest)
                        .enqueue(new Callback<DeliveredResponse[]>() {
                            @Override
                            public void onResponse(retrofit2.Call<DeliveredResponse[]> call, Response<DeliveredResponse[]> response) {

                                if (response.isSuccessful()) {
                                    // markAlertsAsDeliveredSuccessfulResponse adds to
                                    // markedDeliveredAlerts in place, so the size check after it
                                    // sees the pagings the server confirmed. With none confirmed
                                    // but more DECT downloads pending, processing still runs so
                                    // that a pending conflict replay or app start can happen.
                                    if (response.body() != null) {
                                        markAlertsAsDeliveredSuccessfulResponse(aReceivedAlerts, markedDeliveredAlerts,
                                                response.body(), axessAlertsFromDownload);
                                        if (markedDeliveredAlerts == null || markedDeliveredAlerts.size() < 1) {
                                            if (workedNeedToGetMoreAlertsOnDect) {
                                                processMarkedAsDeliveredResponse(markedDeliveredAlerts, workedNeedToGetMoreAlertsOnDect);
                                            } else {
                                                Log.e(TAG, "getAlerts: failed. Unable to mark as delivered");
                                                // No paging was confirmed, yet the job completes
                                                // with success; the downloaded messages have still
                                                // been written to the alert store.
                                                futureCompleter.set(Result.success());
                                            }
                                        } else {
                                            processMarkedAsDeliveredResponse(markedDeliveredAlerts, workedNeedToGetMoreAlertsOnDect);
                                        }
                                    } else {
                                        UniteAscomLogger.w(TAG,
                                                "Message delivered response body is null");
                                        // A successful answer without a body completes with
                                        // success without storing the pagings.
                                        futureCompleter.set(Result.success());
                                    }
                                } else if (response.code() == 409) {
                                    // If alert was already deleted (conflict) run resync and continue downloading
                                    syncAlerts();
                                } else {
                                    Log.w(TAG, "Mark alerts as delivered failed with response code " + response.code());
                                    futureCompleter.set(Result.failure());
                                }

                            }

                            @Override
                            public void onFailure(retrofit2.Call<DeliveredResponse[]> call, Throwable t) {
                                MyLog.w(TAG, "Cannot mark alerts as delivered due to " + t.getCause() + " Message = " + t.getLocalizedMessage());
                                t.printStackTrace();
                                // One HTTP retry of the whole method while a network is reported;
                                // it rebuilds the DeliveredRequest and stores the already
                                // delivered pagings again.
                                if (isConnectedToInternet() && !isMarkAsDeliveredRequestRetried) {
                                    UniteAscomLogger.w(TAG, "mark alerts as delivered run: result was not success!IOException!  Should I retry once more = " + !isMarkAsDeliveredRequestRetried);
                                    isMarkAsDeliveredRequestRetried = true;
                                    markAlertsDelivered(aReceivedAlerts, dismissProgressBarAfterCurrentAlert, axessAlertsFromDownload, workedNeedToGetMoreAlertsOnDect);
                                } else {
                                    if (t instanceof NoConnectionException) {
                                        // The fallback sends the Request prepared for HTTP over
                                        // DECT, with the same DeliveredRequest as its JSON body.
                                        markAlertsAsDeliveredThroughDect(aReceivedAlerts, markedDeliveredAlerts, aRequest, ((NoConnectionException) t).getRequest(),
                                                dismissProgressBarAfterCurrentAlert, axessAlertsFromDownload, workedNeedToGetMoreAlertsOnDect);
                                    } else {
                                        futureCompleter.set(Result.failure());
                                    }
                                }
                            }
                        });
            }
        }
    }

    /**
     * Stores each confirmed paging through the message manager, except plain pagings that have no
     * subject, no body and are silent, which stay out of the store and the UI. While a conflict
     * pair is set, the replay of the conflicting update takes over and completes the job from its
     * own callback; otherwise the job succeeds unless more DECT downloads are pending.
     * startAppIfNeeded runs at the end of every call here, whether or not anything was stored.
     */
    private void processMarkedAsDeliveredResponse(List<UspPaging> markedDeliveredAlerts, boolean workedNeedToGetMoreAlertsOnDect) {
        for (UspPaging alert : markedDeliveredAlerts) {
            if (alert.getMessageClassName().equals("paging") &&
                    TextUtils.isEmpty(alert.getSubject()) && TextUtils.isEmpty(alert.getBody())
                    && alert.isSilent()) {
                MyLog.x(TAG, "supervision alert (no subject, body and silent), do not insert in BD and show it in UI");
            } else {
                AxessMessageMgrService.insertOrUpdate(context, alert);
            }
        }
        if (updateLitePagingConflictPair != null) {
            // First finish all the operations to update usp paging lite status
            updatePagingLite(updateLitePagingConflictPair.first, false);
        } else if (updateLiteImUspConflictPair != null) {
            // First finish all the operations to update usp im lite status
            updateLiteImUspOnServerAndInsertInDb((UspIm) updateLiteImUspConflictPair.first, updateLiteImUspConflictPair.second);
        } else {
            if (!workedNeedToGetMoreAlertsOnDect) {
                futureCompleter.set(Result.success());
            }
        }
        startAppIfNeeded();
    }

    /**
     * Sends the delivered request over DECT and, on 200, applies the server's answers and stores
     * the pagings itself instead of going through processMarkedAsDeliveredResponse, so no conflict
     * replay or app start follows on this path. While more DECT downloads are pending, a sending
     * failure or an unexpected code only logs and leaves the job open for the remaining downloads;
     * 401 and 409 act in either case.
     */
    private void markAlertsAsDeliveredThroughDect(List<UspPaging> aReceivedAlerts, List<UspPaging> markedDeliveredAlerts, DeliveredRequest request, Request messageDeliverRequest, boolean dismissProgressBarAfterCurrentAlert, AxessAlert[] axessAlertsFromDownload, boolean workedNeedToGetMoreAlertsOnDect) {
        if (MessagingManager.isDectAvailable(context)) {
            MyLog.x(TAG, "DECT -  is available, trying to mark messages as delivered: " + request.toString());

            RequestCallback dectCallback = new RequestCallback() {
                @Override
                public void onSendingFailed(final int reason) {
                    UniteAscomLogger.w("DECT -  mark alerts as delivered sending failed " + reason + " for " + request.toString());
                    if (!workedNeedToGetMoreAlertsOnDect) {
                        AlertsLoadingProgressBarObserver.getInstance().allAlertsDownloadedReceived(true);
                        futureCompleter.set(Result.failure());
                    }
                }

                @Override
                public void onResponseReceived(final com.ralvenex.myco.dect.messaging.Response response) {
                    if (response.getStatusCode() == 200) {
                        UniteAscomLogger.d("DECT -  onResponseReceived mark alerts as delivered: " + response);
                        Type listType = new TypeToken<ArrayList<DeliveredResponse>>() {
                        }.getType();
                        // Same parsing as the DECT list response: a null body becomes an empty
                        // array, so nothing is confirmed, but the downloaded messages are still
                        // stored.
                        List<DeliveredResponse> sampleList = new Gson().fromJson(response.getContentData(), listType);
                        DeliveredResponse[] alertResponse = new DeliveredResponse[]{};
                        if (sampleList != null) {
                            alertResponse = sampleList.toArray(new DeliveredResponse[sampleList.size()]);
                        }
                        markAlertsAsDeliveredSuccessfulResponse(aReceivedAlerts, markedDeliveredAlerts, alertResponse, axessAlertsFromDownload);
                        // Stores every paging in the list, including those delivered before the
                        // request, without the filter for silent empty pagings that
                        // processMarkedAsDeliveredResponse applies.
                        for (UspPaging alert : markedDeliveredAlerts) {
                            AxessMessageMgrService.insertOrUpdate(context, alert);
                        }
                        // Finish running the worke only when we finished downloading and marking ass delivered all the alerts
                        if (!workedNeedToGetMoreAlertsOnDect) {
                            futureCompleter.set(Result.success());
                        }
                    } else if (response.getStatusCode() == 401) {
                        UniteAscomLogger.w("DECT -  mark alerts as delivered failed with the response code: " + response.getStatusCode());
                        LoginUtilities.logoutUserDueToUnauthorizedResponseFromServer(context);
                        futureCompleter.set(Result.failure());
                    } else if (response.getStatusCode() == 409) {
                        // If alert was already deleted (conflict) run resync and continue downloading
                        UniteAscomLogger.w("DECT -  mark alerts as delivered failed with the response code: " + response.getStatusCode());
                        syncAlerts();
                    } else {
                        if (!workedNeedToGetMoreAlertsOnDect) {
                            futureCompleter.set(Result.failure());
                        }
                    }
                    // Runs for every status code, including 401 and 409, so the indicator is
                    // cleared after the last download whatever the answer.
                    if (dismissProgressBarAfterCurrentAlert) {
                        AlertsLoadingProgressBarObserver.getInstance().allAlertsDownloadedReceived(true);
                    }
                }
            };
            RequestParameters dectRequestParameters = new RequestParameters(DECT_TTL);
            DectApiRequest dectApiRequest = new DectApiRequest(context);
            dectApiRequest.request(messageDeliverRequest, dectRequestParameters, dectCallback, new Gson().toJson(request), 1);
        } else {
            UniteAscomLogger.w("No dect available so mark alerts as delivered failed.");
            futureCompleter.set(Result.failure());
        }
    }

    /**
     * Matches each server answer to the pagings by server id. A confirmed answer sets the paging's
     * delivery status to OK, gives it the server's new modification hash and appends it to
     * markedDeliveredAlerts. The raw message with that id gets the new hash whether or not the
     * answer was confirmed. Example: answer {id 3, confirmed, lastModified 51} → paging 3 gets
     * status 200 and hash 51 and is added, and message 3's header gets hash 51.
     */
    private void markAlertsAsDeliveredSuccessfulResponse(List<UspPaging> aReceivedAlerts, List<UspPaging> markedDeliveredAlerts, DeliveredResponse[] response, AxessAlert[] axessAlertsFromDownload) {
        for (DeliveredResponse deliveredResponse : response) {
            MyLog.x(TAG, deliveredResponse.toString());
            if (deliveredResponse.getDeliveredSuccessfullyUpdated()) {
                for (UspPaging alert : aReceivedAlerts) {
                    if (alert.getAxessId() == deliveredResponse.getId()) {
                        alert.setDeliveryStatus(OK);
                        alert.setModificationHash(deliveredResponse.getLastModified());
                        markedDeliveredAlerts.add(alert);
                    }
                }
            } else {
                MyLog.w(TAG, "Unable to mark " + deliveredResponse.getId() + " as delivered");
            }
            for (AxessAlert axessAlert : axessAlertsFromDownload) {
                if (axessAlert.getHeader().getMessageId() == deliveredResponse.getId()) {
                    axessAlert.getHeader().setLastModified(deliveredResponse.getLastModified());
                }
            }
        }
        // We will store the downloaded axess alerts in db already as we will not receive a response from the server
        // need to store it anyway bacause an alarm is sent upon its receipt and in order to cancel the alarm in case of ack we need to have it
        // found in db.
        new AlertDbHelper(context).insertAlerts(axessAlertsFromDownload);
    }


    /**
     * Sends only the changed fields of one alert with messageUpdateLite: id, modification hash,
     * read flag, priority, a handled status chosen by message type, and a closed flag from the
     * stored header. The stored alert is read only to merge the change into its header and take
     * handled status and closed flag from it, and a paging missing from the alert store fails the
     * job. On 409 the handled status that was sent is remembered with the paging and a resync
     * follows, after which processMarkedAsDeliveredResponse calls back here with silentDbUpdate
     * false.
     */
    private void updatePagingLite(UspPaging aUpdatedUspPaging, boolean silentDbUpdate) {
        MyLog.x(TAG, "updateAlert(" + aUpdatedUspPaging + ")");
        if (aUpdatedUspPaging == null) {
            MyLog.w(TAG, "Did not find a paging matching address and usp id!");
            futureCompleter.set(Result.failure());
            return;
        }
        AlertDbHelper alertDbHelper = new AlertDbHelper(context);
        AxessUsp axessAlertUsp = alertDbHelper.getAlertUspById(aUpdatedUspPaging.getAxessId());
        if (axessAlertUsp == null) {
            MyLog.w(TAG, "axessAlertUsp with axess id " + aUpdatedUspPaging.getAxessId() + "was not found in database!");
            futureCompleter.set(Result.failure());
            return;
        }

        // Create request to notify alert updates
        AlertUpdateLiteRequest aRequest = new AlertUpdateLiteRequest();
        AxessUspHeader newAxessUspHeader = null;
        // Replay after a 409 sends only the id and the remembered handled status, without
        // modification hash, read flag or priority. The pair stays set until
        // reactToUpdateAlertSuccessfulResponse sees the replay succeed; another 409 sets it again.
        if (updateLitePagingConflictPair != null && updateLitePagingConflictPair.first.getAxessId() == aUpdatedUspPaging.getAxessId()) {
            Trace.extreme("UpdateLite performed because a former update failed with 409 (HTTP_CONFLICT). We need to make sure we try to set the handled status.");
            aRequest.setId(updateLitePagingConflictPair.first.getAxessId());
            aRequest.setHandledStatus(updateLitePagingConflictPair.second);
        } else {
            aRequest.setId(aUpdatedUspPaging.getAxessId());
            aRequest.setLastModified(aUpdatedUspPaging.getModificationHash());
            if (silentDbUpdate) {
                aRequest.setRead(aUpdatedUspPaging.isRead());
            } else {
                aRequest.setRead(true); //If there is a pop up with the alert, should be read
            }
            if ("paging+Confirmation".equals(aUpdatedUspPaging.getMessageClassName())) {
                UspConfirmation alert = (UspConfirmation) aUpdatedUspPaging;
                axessAlertUsp.updateFrom(alert);
                newAxessUspHeader = axessAlertUsp.getUspHeader();
                // A handled status of null or 0 is not sent and the confirmation's status is left
                // as it was; any other value is sent and copied back to the paging.
                if (newAxessUspHeader != null && newAxessUspHeader.getHandledStatus() != null && newAxessUspHeader.getHandledStatus() != 0) {
                    aRequest.setHandledStatus(axessAlertUsp.getUspHeader().getHandledStatus());
                    try {
                        alert.setConfirmedStatus(axessAlertUsp.getUspHeader().getHandledStatus());
                    } catch (UniteFormatException e) {
                        e.printStackTrace();
                    }
                }
            } else if ("callSetup".equals(aUpdatedUspPaging.getMessageClassName())) {
                UspCallSetup alert = (UspCallSetup) aUpdatedUspPaging;
                axessAlertUsp.updateFrom(alert);
                newAxessUspHeader = axessAlertUsp.getCallSetupUspHeader();
                if (newAxessUspHeader != null && newAxessUspHeader.getHandledStatus() != null && newAxessUspHeader.getHandledStatus() != 0) {
                    aRequest.setHandledStatus(newAxessUspHeader.getHandledStatus());
                    try {
                        alert.setHandledStatus(newAxessUspHeader.getHandledStatus());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if ("paging+Im".equals(aUpdatedUspPaging.getMessageClassName())) {
                UspIm alert = (UspIm) aUpdatedUspPaging;
                // An IM update always sends handled status 3 and the IM's display layer, whatever
                // the stored header holds.
                newAxessUspHeader = axessAlertUsp.getUspHeader();
                axessAlertUsp.updateFrom(alert);
                aRequest.setDisplayLayer(alert.getDisplayLayer());
                aRequest.setHandledStatus(3);
            } else if ("paging".equals(aUpdatedUspPaging.getMessageClassName())) {
                axessAlertUsp.updateFrom(aUpdatedUspPaging);
                newAxessUspHeader = axessAlertUsp.getUspHeader();
                aRequest.setHandledStatus(3); // Paging are handled when viewed
                aUpdatedUspPaging.setHandledStatus(3);
            } else {
                // An unknown type still sends id, hash, read flag and priority, with no handled
                // status.
                MyLog.w(TAG, String.format("Unknown message type! Type: %s", aUpdatedUspPaging.getMessageClassName()));
            }
            aRequest.setPriority(aUpdatedUspPaging.getPriority());

            // closed is only ever sent as true; an open header leaves the field unset.
            if (newAxessUspHeader != null && newAxessUspHeader.isClosed()) {
                aRequest.setClosed(true);
            }
        }


        // The request serialized to JSON is passed as the body of the Request that Retrofit built,
        // which is sent over DECT.
        if (mNotificationReceivedThroughDect) {
            updateConfirmationAlertAfterAcknowledgement(aUpdatedUspPaging, silentDbUpdate, new Gson().toJson(aRequest), ServiceProvider
                    .getMessageManagerService()
                    .messageUpdateLite(aRequest)
                    .request());
        } else {
            ServiceProvider
                    .getMessageManagerService()
                    .messageUpdateLite(aRequest)
                    .enqueue(new Callback<AlertUpdateResponse>() {
                        @Override
                        public void onResponse(retrofit2.Call<AlertUpdateResponse> call, Response<AlertUpdateResponse> response) {
                            // A successful answer without a body takes the failure branch, like
                            // any code other than 409.
                            if (response.isSuccessful() && response.body() != null) {
                                reactToUpdateAlertSuccessfulResponse(aUpdatedUspPaging, silentDbUpdate, response.body());
                                futureCompleter.set(Result.success());
                            } else if (response.code() == 409) {
                                // On conflict remember the handled status and resync before retrying the update
                                Trace.warning(TAG, "MessageUpdateLite HTTP_CONFLICT received, error code - " + response.code());
                                // The replay sends the handled status this update tried to set.
                                updateLitePagingConflictPair = new Pair<>(aUpdatedUspPaging, aRequest.getHandledStatus());
                                // The job stays open here. It is completed by the sync, by the
                                // replay started from processMarkedAsDeliveredResponse, or with
                                // success by the sync when nothing needs downloading.
                                syncAlerts();
                            } else {
                                Trace.warning(TAG, "MessageUpdateLite error response code received, error code - " + response.code());
                                futureCompleter.set(Result.failure());
                            }
                        }

                        @Override
                        public void onFailure(retrofit2.Call<AlertUpdateResponse> call, Throwable t) {
                            MyLog.w(TAG, "Cannot update message " + t.getCause() + " Message = " + t.getLocalizedMessage());
                            t.printStackTrace();
                            // Only a NoConnectionException falls back to DECT; updates get no HTTP
                            // retry.
                            if (t instanceof NoConnectionException) {
                                updateConfirmationAlertAfterAcknowledgement(aUpdatedUspPaging, silentDbUpdate, new Gson().toJson(aRequest), ((NoConnectionException) t).getRequest());
                            } else {
                                futureCompleter.set(Result.failure());
                            }
                        }
                    });
        }
    }

    /**
     * Full update for servers below UPDATE_LITE_API_VERSION, and for conversations at any version.
     * The stored alert is merged with the change and sent whole with messageUpdate, together with
     * id, modification hash and read flag. A 409 only triggers a resync; no conflict pair is
     * recorded, so the update is not replayed.
     */
    private void updatePaging(UspPaging aUpdatedUspPaging, boolean silentDbUpdate) {
        MyLog.x(TAG, "updateAlert(" + aUpdatedUspPaging + ")");
        if (aUpdatedUspPaging == null) {
            MyLog.w(TAG, "Did not find a paging matching address and usp id!");
            futureCompleter.set(Result.failure());
            return;
        }
        // Conversations skip the alert store and use a blocking execute(), so they run on a new
        // thread, and the job is completed when that call returns.
        if ("paging+Conversation".equals(aUpdatedUspPaging.getMessageClassName())) {
            new Thread(() -> {
                updateConversation((Conversation) aUpdatedUspPaging);
                futureCompleter.set(Result.failure());
            }).start();
            return;
        }

        AlertDbHelper alertDbHelper = new AlertDbHelper(context);
        AxessUsp axessAlertUsp = alertDbHelper.getAlertUspById(aUpdatedUspPaging.getAxessId());
        if (axessAlertUsp == null) {
            MyLog.w(TAG, "axessAlertUsp with axess id " + aUpdatedUspPaging.getAxessId() + " was not found in database!");
            futureCompleter.set(Result.failure());
            return;
        }

        if ("paging+Confirmation".equals(aUpdatedUspPaging.getMessageClassName())) {
            UspConfirmation alert = (UspConfirmation) aUpdatedUspPaging;
            axessAlertUsp.updateFrom(alert);
        } else if ("callSetup".equals(aUpdatedUspPaging.getMessageClassName())) {
            UspCallSetup alert = (UspCallSetup) aUpdatedUspPaging;
            axessAlertUsp.updateFrom(alert);
        } else if ("paging+Im".equals(aUpdatedUspPaging.getMessageClassName())) {
            UspIm alert = (UspIm) aUpdatedUspPaging;
            axessAlertUsp.updateFrom(alert);
        } else if ("paging".equals(aUpdatedUspPaging.getMessageClassName())) {
            axessAlertUsp.updateFrom(aUpdatedUspPaging);
        } else {
            MyLog.w(TAG, String.format("Unknown message type! Type: %s", aUpdatedUspPaging.getMessageClassName()));
        }

        // Create request to notify alert updates
        AlertUpdateRequest aRequest = new AlertUpdateRequest();
        // The full request takes the server id as a string, unlike the lite request.
        aRequest.setId(String.valueOf(aUpdatedUspPaging.getAxessId()));
        aRequest.setLastModified(aUpdatedUspPaging.getModificationHash());
        if (silentDbUpdate) {
            aRequest.setRead(aUpdatedUspPaging.isRead());
        } else {
            aRequest.setRead(true); //If there is a pop up with the alert, should be read
        }
        // The whole merged stored alert is sent as the message body of the full update.
        aRequest.setUniteUspMessage(axessAlertUsp);

        if (mNotificationReceivedThroughDect) {
            updateConfirmationAlertAfterAcknowledgement(aUpdatedUspPaging, silentDbUpdate, new Gson().toJson(aRequest), ServiceProvider
                    .getMessageManagerService()
                    .messageUpdate(aRequest)
                    .request());
        } else {
            ServiceProvider
                    .getMessageManagerService()
                    .messageUpdate(aRequest)
                    .enqueue(new Callback<AlertUpdateResponse>() {
                        @Override
                        public void onResponse(retrofit2.Call<AlertUpdateResponse> call, Response<AlertUpdateResponse> response) {
                            if (response.isSuccessful() && response.body() != null) {
                                reactToUpdateAlertSuccessfulResponse(aUpdatedUspPaging, silentDbUpdate, response.body());
                                futureCompleter.set(Result.success());
                            } else if (response.code() == 409) {
                                // On conflict run resync
                                MyLog.w(TAG, "UpdatePaging received error response code - " + response.code());
                                syncAlerts();
                            } else {
                                MyLog.w(TAG, "UpdatePaging received error response code - " + response.code());
                                futureCompleter.set(Result.failure());
                            }
                        }

                        @Override
                        public void onFailure(retrofit2.Call<AlertUpdateResponse> call, Throwable t) {
                            MyLog.w(TAG, "Cannot update message " + t.getCause() + " Message = " + t.getLocalizedMessage());
                            if (t instanceof NoConnectionException) {
                                updateConfirmationAlertAfterAcknowledgement(aUpdatedUspPaging, silentDbUpdate, new Gson().toJson(aRequest), ((NoConnectionException) t).getRequest());
                            } else {
                                futureCompleter.set(Result.failure());
                            }
                        }
                    });
        }
    }

    /**
     * Shared DECT path of updatePagingLite and updatePaging for every message type, not only
     * confirmations; the Request built by Retrofit is sent with postParamsJson as its body. A 200
     * needs a non-empty body, which is parsed into the update response, and an empty 200 fails the
     * job. A 409 resyncs and a 401 logs the user out.
     */
    private void updateConfirmationAlertAfterAcknowledgement(UspPaging aUpdatedUspPaging, boolean silentDbUpdate, String postParamsJson, Request updateConfirmationRequest) {
        if (MessagingManager.isDectAvailable(context)) {
            MyLog.x(TAG, "DECT - is available, trying to update alert using DECT channel.");
            RequestCallback dectCallback = new RequestCallback() {
                @Override
                public void onSendingFailed(final int reason) {
                    UniteAscomLogger.w("DECT update alert sending failed with reason: " + reason);
                    futureCompleter.set(Result.failure());
                }

                @Override
                public void onResponseReceived(final com.ralvenex.myco.dect.messaging.Response response) {
                    if (response.getStatusCode() == 200 && !TextUtils.isEmpty(response.getContentData())) {
                        UniteAscomLogger.d("DECT - onResponseReceived update alert on DECT" + response);
                        reactToUpdateAlertSuccessfulResponse(aUpdatedUspPaging, silentDbUpdate, new Gson().fromJson(response.getContentData(), AlertUpdateResponse.class));
                        futureCompleter.set(Result.success());
                    } else if (response.getStatusCode() == 409) {
                        // On conflict run resync
                        UniteAscomLogger.d("DECT - update alert failed with the response code: " + response.getStatusCode());
                        syncAlerts();
                    } else if (response.getStatusCode() == 401) {
                        UniteAscomLogger.w("DECT - mark alerts as delivered failed with the response code: " + response.getStatusCode());
                        LoginUtilities.logoutUserDueToUnauthorizedResponseFromServer(context);
                        futureCompleter.set(Result.failure());
                    } else {
                        UniteAscomLogger.w("DECT - mark alerts as delivered failed with the response code: " + response.getStatusCode());
                        futureCompleter.set(Result.failure());
                    }
                }
            };

            RequestParameters dectRequestParameters = new RequestParameters(DECT_TTL);
            DectApiRequest dectApiRequest = new DectApiRequest(context);
            dectApiRequest.request(updateConfirmationRequest, dectRequestParameters, dectCallback, postParamsJson, 1);
        } else {
            UniteAscomLogger.w("No dect available so update confirmation alerts failed.");
            futureCompleter.set(Result.failure());
        }

    }


    /**
     * The server's new modification hash is stored on the paging and in the alert store. Silent
     * updates keep the local read flag and use silentInsertOrUpdate. A replay after a 409 only
     * updates the handled status. Otherwise the server's read flag is applied and insertOrUpdate
     * is used.
     */
    private void reactToUpdateAlertSuccessfulResponse(UspPaging aUpdatedUspPaging, boolean silentDbUpdate, AlertUpdateResponse response) {
        aUpdatedUspPaging.setModificationHash(response.getLastModified());
        // The alert store keeps the server's latest hash for each alert; deletePagings later sends
        // it with the delete request.
        new AlertDbHelper(context).updateLastModifiedByAxessAlertId(aUpdatedUspPaging.getAxessId(), response.getLastModified());
        // silentDbUpdate is checked first, but a replay is always called with false, so it reaches
        // the conflict branch.
        if (silentDbUpdate) {
            AxessMessageMgrService.silentInsertOrUpdate(context, aUpdatedUspPaging);
        } else if (updateLitePagingConflictPair != null && updateLitePagingConflictPair.first.getAxessId() == aUpdatedUspPaging.getAxessId()) {
            // The replay's paging predates the resync, which stored the server's alert: only the
            // modification hash and the handled status are brought in line.
            AxessMessageMgrService.updateHandledStatus(context, aUpdatedUspPaging);
            updateLitePagingConflictPair = null;
        } else {
            aUpdatedUspPaging.setIsRead(response.isRead());
            AxessMessageMgrService.insertOrUpdate(context, aUpdatedUspPaging);
        }
    }

    /**
     * Lite update after the user picked an option on an IM alert: it always sends read and handled
     * status 3, plus new TTL, display layer, priority, erase option and closed flag taken from the
     * option. Unlike updatePagingLite, it does not look the alert up in the alert store. On 409
     * the option is reported to the message manager as applied before the resync, and the pair
     * makes the later replay send only the id and handled status 3.
     */
    private void updateLiteImUspOnServerAndInsertInDb(UspIm aUpdatedUspPaging, UspImOption uspImOption) {
        if (aUpdatedUspPaging == null) {
            MyLog.w(TAG, "Did not find a paging matching address and usp id!");
            futureCompleter.set(Result.failure());
            return;
        }

        // Create request to notify alert updates
        AlertUpdateLiteRequest aRequest = new AlertUpdateLiteRequest();

        if (updateLiteImUspConflictPair != null && updateLiteImUspConflictPair.first.getAxessId() == aUpdatedUspPaging.getAxessId()) {
            Trace.extreme("UpdateLite on UspIm performed because a former update failed with 409 (HTTP_CONFLICT). We need to make sure we try to set the handled status.");
            aRequest.setId(updateLiteImUspConflictPair.first.getAxessId());
            // A replay sends only the id and handled status 3, without hash, TTL or option fields.
            aRequest.setHandledStatus(3);
        } else {
            aRequest.setId(aUpdatedUspPaging.getAxessId());
            aRequest.setLastModified(aUpdatedUspPaging.getModificationHash());
            if (uspImOption.hasNewTimeToLive()) {
                aRequest.setNewTtl(uspImOption.getNewTimeToLive());
            }
            aRequest.setRead(true);//If im option is picked, alert should been seen
            aRequest.setDisplayLayer(aUpdatedUspPaging.getDisplayLayer());
            aRequest.setPriority(aUpdatedUspPaging.getPriority());
            aRequest.setHandledStatus(3);
            // An eraseOptionId of -1 sends no erase option, 0 sends the picked option's own id,
            // and any other value is sent as it is. Example: eraseOptionId 0 with optionId 4 →
            // erase option 4; eraseOptionId 2 → erase option 2.
            if (uspImOption.getEraseOptionId() != -1) {
                if (uspImOption.getEraseOptionId() == 0) {
                    aRequest.setEraseOption(uspImOption.getOptionId());
                } else {
                    aRequest.setEraseOption(uspImOption.getEraseOptionId());
                }
            }
            if (uspImOption.isCloseSession()) {
                aRequest.setClosed(true);
            }
        }
        // Serialized once and reused as the DECT body, including in the fallback from onFailure.
        String postParams = new Gson().toJson(aRequest);
        if (mNotificationReceivedThroughDect) {
            updateImAlertAfterAcknowledgementThroughDect(aUpdatedUspPaging, postParams, ServiceProvider
                    .getMessageManagerService()
                    .messageUpdateLite(aRequest)
                    .request(), uspImOption);
        } else {
            ServiceProvider
                    .getMessageManagerService()
                    .messageUpdateLite(aRequest)
                    .enqueue(new Callback<AlertUpdateResponse>() {
                        @Override
                        public void onResponse(retrofit2.Call<AlertUpdateResponse> call, Response<AlertUpdateResponse> response) {
                            if (response.isSuccessful() && response.body() != null) {
                                successfulUpdateImAlertAfterAcknowledgement(aUpdatedUspPaging, uspImOption, response.body());
                                futureCompleter.set(Result.success());
                            } else if (response.code() == 409) {
                                // On conflict remember the option and resync before retrying the update
                                Trace.warning(TAG, "UpdateLiteImUsp HTTP_CONFLICT received, error code - " + response.code());
                                // The option's local effects are applied although the server did
                                // not take the update; the replay later only brings the handled
                                // status in line.
                                AxessMessageMgrService.onUspImUpdateSuccess(context, aUpdatedUspPaging, uspImOption);
                                updateLiteImUspConflictPair = new Pair<>(aUpdatedUspPaging, uspImOption);
                                syncAlerts();
                            } else {
                                Trace.warning(TAG, "UpdateLiteImUsp response error code received - " + response.code());
                                futureCompleter.set(Result.failure());
                            }
                        }

                        @Override
                        public void onFailure(retrofit2.Call<AlertUpdateResponse> call, Throwable t) {
                            MyLog.w(TAG, "Cannot UpdateLiteImUsp due to " + t.getCause() + " Message = " + t.getLocalizedMessage());
                            t.printStackTrace();
                            if (t instanceof NoConnectionException) {
                                updateImAlertAfterAcknowledgementThroughDect(aUpdatedUspPaging, postParams, ((NoConnectionException) t).getRequest(), uspImOption);
                            } else if (t instanceof EOFException) {
                                // The update failed, so end the call if the chosen option disconnects it
                                if (uspImOption.hasCallOptions() && uspImOption.getCallOptions().hasDisconnect()) {
                                    rejectCall();
                                }
                                futureCompleter.set(Result.failure());
                            } else {
                                futureCompleter.set(Result.failure());
                            }
                        }
                    });
        }
    }

    /**
     * Ends the current call through TelecomManager on Android 9 and later, and only when
     * ANSWER_PHONE_CALLS is granted; on older versions nothing happens. Any exception is logged
     * and not passed on.
     */
    private void rejectCall() {
        Log.d(TAG, "rejectCall because the update failed and we have callDisconnect on imOptionSelected");
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
                if (telecomManager != null) {
                    if (context.checkSelfPermission(Manifest.permission.ANSWER_PHONE_CALLS) != PackageManager.PERMISSION_GRANTED) {
                        Trace.warning("No ANSWER_PHONE_CALLS permission granted so we cannot end the call");
                        return;
                    }
                    telecomManager.endCall();
                }
                Trace.verbose("Call ended successfully.");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Trace.error("End call exception message: " + e.getLocalizedMessage());
        }
    }

    /**
     * Full IM update for servers below UPDATE_LITE_API_VERSION: merges the IM into the stored
     * alert and sends it whole with read true and the option's new TTL. A class name other than
     * paging+Im is only logged, and the request is still sent without the merge. No conflict pair
     * is kept, so a 409 reports the option as applied and resyncs without a replay.
     */
    private void updateImUspOnServerAndInsertInDb(UspIm aUpdatedUspPaging, UspImOption uspImOption) {
        if (aUpdatedUspPaging == null) {
            MyLog.w(TAG, "Did not find a paging matching address and usp id!");
            futureCompleter.set(Result.failure());
            return;
        }
        AlertDbHelper alertDbHelper = new AlertDbHelper(context);
        AxessUsp axessAlertUsp = alertDbHelper.getAlertUspById(aUpdatedUspPaging.getAxessId());
        if (axessAlertUsp == null) {
            MyLog.w(TAG, "axessAlertUsp with axess id " + aUpdatedUspPaging.getAxessId() + " was not found in database!");
            futureCompleter.set(Result.failure());
            return;
        }

        if ("paging+Im".equals(aUpdatedUspPaging.getMessageClassName())) {
            UspIm alert = aUpdatedUspPaging;
            axessAlertUsp.updateFrom(alert);
        } else {
            String logMessage = String.format("Message type different then expected! Type: %s",
                    aUpdatedUspPaging.getMessageClassName());
            MyLog.w(TAG, logMessage);
        }

        // Create request to notify alert updates
        AlertUpdateRequest aRequest = new AlertUpdateRequest();
        aRequest.setId(String.valueOf(aUpdatedUspPaging.getAxessId()));
        aRequest.setLastModified(aUpdatedUspPaging.getModificationHash());
        if (uspImOption.hasNewTimeToLive()) {
            aRequest.setNewTtl(uspImOption.getNewTimeToLive());
        }
        aRequest.setRead(true);
        aRequest.setUniteUspMessage(axessAlertUsp);
        String postParams = new Gson().toJson(aRequest);

        if (mNotificationReceivedThroughDect) {
            updateImAlertAfterAcknowledgementThroughDect(aUpdatedUspPaging, postParams, ServiceProvider
                    .getMessageManagerService()
                    .messageUpdate(aRequest)
                    .request(), uspImOption);
        } else {
            ServiceProvider
                    .getMessageManagerService()
                    .messageUpdate(aRequest)
                    .enqueue(new Callback<AlertUpdateResponse>() {
                        @Override
                        public void onResponse(retrofit2.Call<AlertUpdateResponse> call, Response<AlertUpdateResponse> response) {
                            if (response.isSuccessful() && response.body() != null) {
                                successfulUpdateImAlertAfterAcknowledgement(aUpdatedUspPaging, uspImOption, response.body());
                                futureCompleter.set(Result.success());
                            } else if (response.code() == 409) {
                                // On conflict run resync
                                Log.w(TAG, "UpdateImUspOnServerAndInsertInDb - AlertUpdateRequest error code - " + response.code());
                                AxessMessageMgrService.onUspImUpdateSuccess(context, aUpdatedUspPaging, uspImOption);
                                syncAlerts();
                            } else {
                                Log.w(TAG, "UpdateImUspOnServerAndInsertInDb - AlertUpdateRequest error code - " + response.code());
                                futureCompleter.set(Result.failure());
                            }
                        }

                        @Override
                        public void onFailure(retrofit2.Call<AlertUpdateResponse> call, Throwable t) {
                            MyLog.w(TAG, "UpdateImUspOnServerAndInsertInDb - Cannot update message " + t.getCause() + " Message = " + t.getLocalizedMessage());
                            t.printStackTrace();
                            if (t instanceof NoConnectionException) {
                                updateImAlertAfterAcknowledgementThroughDect(aUpdatedUspPaging, postParams, ((NoConnectionException) t).getRequest(), uspImOption);
                            } else {
                                futureCompleter.set(Result.failure());
                            }
                        }
                    });
        }
    }

    /**
     * Applies the server's hash, the server's read flag and handled status 3 to the IM and the
     * alert store. After a conflict replay only the handled status is written and the option is
     * not reported again, since the 409 branch already reported it; otherwise the IM is stored in
     * full and the option's success is reported.
     */
    private void successfulUpdateImAlertAfterAcknowledgement(UspIm uspIm, UspImOption uspImOption, AlertUpdateResponse response) {
        uspIm.setModificationHash(response.getLastModified());
        uspIm.setIsRead(response.isRead());
        uspIm.setHandledStatus(3);
        new AlertDbHelper(context).updateLastModifiedByAxessAlertId(uspIm.getAxessId(), response.getLastModified());
        if (updateLiteImUspConflictPair != null && updateLiteImUspConflictPair.first.getAxessId() == uspIm.getAxessId()) {
            // Only make sure that database is correctly updated as we already started the update before.
            AxessMessageMgrService.updateHandledStatus(context, uspIm);
            updateLiteImUspConflictPair = null;
        } else {
            AxessMessageMgrService.insertOrUpdate(context, uspIm);
            AxessMessageMgrService.onUspImUpdateSuccess(context, uspIm, uspImOption);
        }
    }

    /**
     * DECT path of both IM update variants; responses are handled as over HTTP.
     */
    private void updateImAlertAfterAcknowledgementThroughDect(UspIm aUpdatedUspPaging, String postParams, Request updateAlertRequest, UspImOption uspImOption) {
        if (MessagingManager.isDectAvailable(context)) {
            MyLog.x(TAG, "DECT - is available, trying to update im option alert using DECT channel.");
            RequestCallback dectCallback = new RequestCallback() {
                @Override
                public void onSendingFailed(final int reason) {
                    UniteAscomLogger.w("DECT update alert sending failed with reason: " + reason);
                    futureCompleter.set(Result.failure());
                }

                @Override
                public void onResponseReceived(final com.ralvenex.myco.dect.messaging.Response response) {
                    if (response.getStatusCode() == 200 && !TextUtils.isEmpty(response.getContentData())) {
                        UniteAscomLogger.d("DECT - onResponseReceived update im option alert on DECT " + response);
                        successfulUpdateImAlertAfterAcknowledgement(aUpdatedUspPaging, uspImOption, new Gson().fromJson(response.getContentData(), AlertUpdateResponse.class));
                        futureCompleter.set(Result.success());
                    } else if (response.getStatusCode() == 409) {
                        // On conflict run resync
                        UniteAscomLogger.w("DECT - update im option alert failed with the response code: " + response.getStatusCode());
                        // As over HTTP, the option's local effects are applied before the resync,
                        // but no conflict pair is recorded on this path.
                        AxessMessageMgrService.onUspImUpdateSuccess(context, aUpdatedUspPaging, uspImOption);
                        syncAlerts();
                    } else if (response.getStatusCode() == 401) {
                        UniteAscomLogger.w("DECT -update im option alert " + uspImOption.getUniqueId() + " failed with the response code: " + response.getStatusCode());
                        LoginUtilities.logoutUserDueToUnauthorizedResponseFromServer(context);
                        futureCompleter.set(Result.failure());
                    } else {
                        UniteAscomLogger.w("DECT -update im option alert " + uspImOption.getUniqueId() + " failed with the response code: " + response.getStatusCode());
                        futureCompleter.set(Result.failure());
                    }
                }
            };

            RequestParameters dectRequestParameters = new RequestParameters(DECT_TTL);
            DectApiRequest dectApiRequest = new DectApiRequest(context);
            dectApiRequest.request(updateAlertRequest, dectRequestParameters, dectCallback, postParams, 1);
        } else {
            UniteAscomLogger.w("No dect available so update im alerts failed.");
            futureCompleter.set(Result.failure());
        }
    }

    /**
     * Blocking update of one conversation's read flag, so it must run off the main thread, as
     * updatePaging arranges. Only the first answer supplies the new hash. A null body, as Retrofit
     * gives for a non-2xx answer, leaves the conversation untouched, and an IOException is logged.
     */
    private void updateConversation(Conversation aConversation) {
        ConversationUpdateRequest revision = new ConversationUpdateRequest(aConversation.getAxessId(), aConversation.getModificationHash(), aConversation.isRead());
        try {
            Response<ConversationUpdateResponse[]> response = ServiceProvider
                    .getConversationManagerService()
                    .conversationUpdate(
                            new ConversationUpdateRequest[]{revision})
                    .execute();
            final ConversationUpdateResponse[] modificationResponses = response.body();
            if (modificationResponses != null) {
                aConversation.setModificationHash(modificationResponses[0].getLastModified());
                AxessMessageMgrService.insertOrUpdate(context, aConversation);
            }
        } catch (IOException e) {
            Log.e(TAG, "updateConversation: failed to mark conversation as read", e);
            e.printStackTrace();
        }
    }

    /**
     * Removes each alert from the alert store before the server call, reading its last
     * modification hash first so the delete request can carry it. The local removal stands whether
     * or not the server call succeeds. Falls back to DECT on NoConnectionException without an HTTP
     * retry. An empty id array fails the job.
     */
    private void deletePagings(long[] aAxessIdsOfDeletedPagings) {
        MyLog.x(TAG, String.format("Deleting alerts %s from server.", aAxessIdsOfDeletedPagings.length));
        if (aAxessIdsOfDeletedPagings.length == 0) {
            Log.w(TAG, "deletePagings: failed! empty list of axess ids passed.");
            futureCompleter.set(Result.failure());
            return;
        }
        List<PagingDeleteRequestItem> deleteRequests = new ArrayList<>(aAxessIdsOfDeletedPagings.length);
        AlertDbHelper alertDbHelper = new AlertDbHelper(context);

        // Create request to notify alert deleted
        for (long id : aAxessIdsOfDeletedPagings) {
            // Must be read before removeAlertById, which would leave no hash to send.
            long lastModified = alertDbHelper.getLastModifiedForAxessAlertId(id);
            deleteRequests.add(new PagingDeleteRequestItem(id, lastModified));
            // Remove alerts from alert db early, it's too risky to keep any reference about pagings
            // when we have no chance to signal the server about it.
            alertDbHelper.removeAlertById(id);
        }

        ServiceProvider
                .getMessageManagerService()
                .deleteByIds(deleteRequests)
                .enqueue(new Callback<AlertDeleteResponse[]>() {
                    @Override
                    public void onResponse(retrofit2.Call<AlertDeleteResponse[]> call, Response<AlertDeleteResponse[]> response) {
                        if (response.isSuccessful()) {
                            MyLog.x(TAG, aAxessIdsOfDeletedPagings.length + " alerts were deleted from server.");
                            futureCompleter.set(Result.success());
                        } else {
                            Log.e(TAG, "deletePagings: failed with response code " + response.code());
                            futureCompleter.set(Result.failure());
                        }
                    }

                    @Override
                    public void onFailure(retrofit2.Call<AlertDeleteResponse[]> call, Throwable t) {
                        Log.e(TAG, "deletePagings: failed " + t.getCause() + " Message = " + t.getLocalizedMessage());
                        t.printStackTrace();
                        // Falls back only when DECT is available; any other failure ends the job,
                        // and the local removals already done stay.
                        if (t instanceof NoConnectionException && MessagingManager.isDectAvailable(context)) {
                            MyLog.x(TAG, "DECT - is available, trying to delete alerts using DECT channel.");
                            RequestCallback dectCallback = new RequestCallback() {
                                @Override
                                public void onSendingFailed(final int reason) {
                                    UniteAscomLogger.w("DECT - delete alerts sending failed with reason: " + reason);
                                    futureCompleter.set(Result.failure());
                                }

                                @Override
                                public void onResponseReceived(final com.ralvenex.myco.dect.messaging.Response response) {
                                    // A 200 over DECT also needs a non-empty body to count as
                                    // success here.
                                    if (response.getStatusCode() == 200 && !TextUtils.isEmpty(response.getContentData())) {
                                        Log.i(TAG, "DECT - onResponseReceived delete alerts on DECT" + response);
                                        futureCompleter.set(Result.success());
                                    } else if (response.getStatusCode() == 401) {
                                        UniteAscomLogger.w("DECT - delete alerts failed with the response code: " + response.getStatusCode());
                                        LoginUtilities.logoutUserDueToUnauthorizedResponseFromServer(context);
                                        futureCompleter.set(Result.failure());
                                    } else {
                                        UniteAscomLogger.w("DECT - delete alerts failed with the response code: " + response.getStatusCode());
                                        futureCompleter.set(Result.failure());
                                    }
                                }
                            };

                            RequestParameters dectRequestParameters = new RequestParameters(DECT_TTL);
                            DectApiRequest dectApiRequest = new DectApiRequest(context);
                            dectApiRequest.request(((NoConnectionException) t).getRequest(), dectRequestParameters, dectCallback, new Gson().toJson(deleteRequests), 3);
                        } else {
                            UniteAscomLogger.w("No dect so delete alerts request failed.");
                            futureCompleter.set(Result.failure());
                        }
                    }
                });
    }

    /**
     * Reachability check against the device management service. Success clears the Wi-Fi failure
     * flag and check time; any failure schedules a Wi-Fi check for the current time plus 30000 ms.
     */
    private void getServerStatusRequest() {
        MyLog.x(TAG, "Get server status request.");
        ServiceProvider
                .getDeviceManagerService()
                .getStatus()
                .enqueue(new retrofit2.Callback<ResponseBody>() {
                    @Override
                    public void onResponse(retrofit2.Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            MyLog.x(TAG, "Get server status request was done successfully");
                            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                            SettingsHelper.setWifiFailedLastTime(preferences, false);
                            SettingsHelper.setWifiFailedAlarmCheckTime(preferences, 0L);
                            futureCompleter.set(Result.success());
                        } else {
                            MyLog.x(TAG, "Get server status reques failed with response code " + response.code());
                            PlatformUtilities.setAlarmToVerifyWiFiNetwork(context, System.currentTimeMillis() + 1000 * 30);
                            futureCompleter.set(Result.failure());
                        }
                    }

                    @Override
                    public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
                        MyLog.x(TAG, "Get server status request failed " + t.getCause() + " Message = " + t.getLocalizedMessage());
                        PlatformUtilities.setAlarmToVerifyWiFiNetwork(context, System.currentTimeMillis() + 1000 * 30);
                        futureCompleter.set(Result.failure());
                    }
                });
    }

    /**
     * Maps the user's answer to the server's status text and a local status code: 1 → Accepted,
     * and 2 or any other value → Rejected with code 2. The stored alert must exist, and updateFrom
     * merges into the object read from the alert store. The pending status is handed to
     * SupervisionManagementService before the server call is made. Falls back to DECT on
     * NoConnectionException.
     */
    private void sendUspConfirmationResponse(UspConfirmation aUspPagingConfirmation,
                                             UspConfirmationResponse aUspPagingConfirmationResponse) {
        String status;
        int dbStatus;
        switch (aUspPagingConfirmationResponse.getStatus()) {
            case 1:
                status = "Accepted";
                dbStatus = 1;
                break;
            case 2:
                status = "Rejected";
                dbStatus = 2;
                break;
            default:
                // Unknown statuses are sent as rejected
                MyLog.w(TAG, "Unknown status received: " + aUspPagingConfirmationResponse.getStatus());
                status = "Rejected";
                dbStatus = 2;
        }
        AlertDbHelper alertDbHelper = new AlertDbHelper(context);
        AxessUsp axessAlertUsp = alertDbHelper.getAlertUspById(aUspPagingConfirmation.getAxessId());
        if (axessAlertUsp == null) {
            MyLog.w(TAG, "axessAlertUsp with axess id " + aUspPagingConfirmation.getAxessId() + " was not found in database!");
            futureCompleter.set(Result.failure());
            return;
        }
        axessAlertUsp.updateFrom(aUspPagingConfirmation); // Run update at this point on AxessAlertDb even if we are not 100% certain that Axess Server responded with 200 OK.

        ResponseDataRequest request = new ResponseDataRequest();
        request.setClass("pagingConfirmationResponse");
        request.setMessageId(aUspPagingConfirmation.getAxessId());
        request.setLastModified(aUspPagingConfirmation.getModificationHash());
        request.setStatus(status);
        request.setPrio(aUspPagingConfirmationResponse.getPriority());
        request.setmAckId((int) aUspPagingConfirmation.getAxessId()); // This parameter is just added to match interface. acknId has a different meaning

        // Save the alert's new status until the acknowledgement from server is received.
        saveAlertUntilAcknowledgementIsReceived(aUspPagingConfirmation, dbStatus);

        ServiceProvider
                .getMessageManagerService()
                .messageResponsedata(request)
                .enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(retrofit2.Call<Void> call, Response<Void> response) {
                        if (response.isSuccessful()) {
                            Log.d(TAG, "sendUspConfirmationResponse is successful");
                            futureCompleter.set(Result.success());
                        } else {
                            Log.e(TAG, "sendUspConfirmationResponse: failed! response code - " + response.code());
                            futureCompleter.set(Result.failure());
                        }
                    }

                    @Override
                    public void onFailure(retrofit2.Call<Void> call, Throwable t) {
                        MyLog.w(TAG, "Cannot get response data for confirmation " + t.getCause() + " Message = " + t.getLocalizedMessage());
                        t.printStackTrace();
                        // The fallback sends the Request prepared for HTTP over DECT with the
                        // response request as JSON; a 200 needs no body here, unlike the update
                        // and delete paths.
                        if (t instanceof NoConnectionException && MessagingManager.isDectAvailable(context)) {
                            MyLog.x(TAG, "DECT - is available, trying to sendUspConfirmationResponse using DECT channel.");
                            RequestCallback dectCallback = new RequestCallback() {
                                @Override
                                public void onSendingFailed(final int reason) {
                                    UniteAscomLogger.w("DECT - delete alerts sending failed with reason: " + reason);
                                    futureCompleter.set(Result.failure());
                                }

                                @Override
                                public void onResponseReceived(final com.ralvenex.myco.dect.messaging.Response response) {
                                    if (response.getStatusCode() == 200) {
                                        UniteAscomLogger.d("DECT - onResponseReceived sendUspConfirmationResponse on DECT" + response);
                                        futureCompleter.set(Result.success());
                                    } else if (response.getStatusCode() == 401) {
                                        UniteAscomLogger.w("DECT - sendUspConfirmationResponse failed with the response code: " + response.getStatusCode());
                                        LoginUtilities.logoutUserDueToUnauthorizedResponseFromServer(context);
                                        futureCompleter.set(Result.failure());
                                    } else {
                                        UniteAscomLogger.w("DECT - sendUspConfirmationResponse failed with the response code: " + response.getStatusCode());
                                        futureCompleter.set(Result.failure());
                                    }
                                }
                            };

                            RequestParameters dectRequestParameters = new RequestParameters(DECT_TTL);
                            DectApiRequest dectApiRequest = new DectApiRequest(context);
                            dectApiRequest.request(((NoConnectionException) t).getRequest(), dectRequestParameters, dectCallback,
                                    new Gson().toJson(request), 1);
                        } else {
                            UniteAscomLogger.w("No dect available so response data on alert failed.");
                            futureCompleter.set(Result.failure());
                        }
                    }
                });
    }

    /**
     * Same flow as sendUspConfirmationResponse, driven by the call status: 1 Accepted, 2 Rejected,
     * 3 Completed, 4 Failed, and any other value is sent as Rejected with code 2. Example: call
     * status 3 → status text Completed and local code 3.
     */
    private void sendUspCallSetupResponse(UspCallSetup aUspCallSetup, UspCallSetupResponse aPagingCallSetupResponse) {
        String status;
        int dbStatus;
        switch (aPagingCallSetupResponse.getCallStatus()) {
            case 1:
                status = "Accepted";
                dbStatus = 1;
                break;
            case 2:
                status = "Rejected";
                dbStatus = 2;
                break;
            case 3:
                status = "Completed";
                dbStatus = 3;
                break;
            case 4:
                status = "Failed";
                dbStatus = 4;
                break;
            default:
                // Unknown statuses are sent as rejected
                MyLog.w(TAG, "Unknown status received: " + aPagingCallSetupResponse.getCallStatus());
                status = "Rejected";
                dbStatus = 2;
        }
        AlertDbHelper alertDbHelper = new AlertDbHelper(context);
        AxessUsp axessAlertUsp = alertDbHelper.getAlertUspById(aUspCallSetup.getAxessId());
        if (axessAlertUsp == null) {
            MyLog.w(TAG, "axessAlertUsp with axess id " + aUspCallSetup.getAxessId() + " was not found in database!");
            futureCompleter.set(Result.failure());
            return;
        }
        axessAlertUsp.updateFrom(aUspCallSetup); // Run update at this point on AxessAlertDb even if we are not 100% certain that Axess Server responded with 200 OK.

        ResponseDataRequest request = new ResponseDataRequest();
        request.setClass("callSetupResponse");
        request.setMessageId(aUspCallSetup.getAxessId());
        request.setLastModified(aUspCallSetup.getModificationHash());
        request.setStatus(status);
        request.setPrio(aPagingCallSetupResponse.getPriority());
        request.setmAckId((int) aUspCallSetup.getAxessId()); // This parameter is just added to match interface. acknId has a different meaning

        // Save the alert's new status until the acknowledgement from server is received.
        saveAlertUntilAcknowledgementIsReceived(aUspCallSetup, dbStatus);

        ServiceProvider
                .getMessageManagerService()
                .messageResponsedata(request)
                .enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(retrofit2.Call<Void> call, Response<Void> response) {
                        if (response.isSuccessful()) {
                            Log.d(TAG, "sendUspCallSetupResponse is successful");
                            futureCompleter.set(Result.success());
                        } else {
                            Log.e(TAG, "sendUspCallSetupResponse: failed! response code - " + response.code());
                            futureCompleter.set(Result.failure());
                        }
                    }

                    @Override
                    public void onFailure(retrofit2.Call<Void> call, Throwable t) {
                        MyLog.w(TAG, "Cannot get response data for UspCallSetup " + t.getCause() + " Message = " + t.getLocalizedMessage());
                        t.printStackTrace();
                        if (t instanceof NoConnectionException && MessagingManager.isDectAvailable(context)) {
                            MyLog.x(TAG, "DECT - is available, trying to sendUspCallSetupResponse using DECT channel.");
                            RequestCallback dectCallback = new RequestCallback() {
                                @Override
                                public void onSendingFailed(final int reason) {
                                    UniteAscomLogger.w("DECT - delete alerts sending failed with reason: " + reason);
                                    futureCompleter.set(Result.failure());
                                }

                                @Override
                                public void onResponseReceived(final com.ralvenex.myco.dect.messaging.Response response) {
                                    if (response.getStatusCode() == 200) {
                                        UniteAscomLogger.d("DECT - onResponseReceived sendUspCallSetupResponse on DECT" + response);
                                        futureCompleter.set(Result.success());
                                    } else if (response.getStatusCode() == 401) {
                                        UniteAscomLogger.w("DECT - sendUspCallSetupResponse failed with the response code: " + response.getStatusCode());
                                        LoginUtilities.logoutUserDueToUnauthorizedResponseFromServer(context);
                                        futureCompleter.set(Result.failure());
                                    } else {
                                        UniteAscomLogger.w("DECT - sendUspCallSetupResponse failed with the response code: " + response.getStatusCode());
                                        futureCompleter.set(Result.failure());
                                    }
                                }
                            };

                            RequestParameters dectRequestParameters = new RequestParameters(DECT_TTL);
                            DectApiRequest dectApiRequest = new DectApiRequest(context);
                            dectApiRequest.request(((NoConnectionException) t).getRequest(), dectRequestParameters, dectCallback,
                                    new Gson().toJson(request), 1);
                        } else {
                            UniteAscomLogger.w("No dect available so response data on usp call alert failed.");
                            futureCompleter.set(Result.failure());
                        }
                    }
                });
    }

    /**
     * Starts SupervisionManagementService with an acknowledgement notification whose message is a
     * small JSON object holding the alert's server id; for example id 42 gives {"Id":42}.
     * Locale.US keeps the number in ASCII digits. The status code and the response type go along
     * as extras.
     */
    private void saveAlertUntilAcknowledgementIsReceived(UspConfirmation aUspPagingConfirmation, int dbStatus) {
        Intent intent = new Intent(context, SupervisionManagementService.class);
        intent.setAction("com.ralvenex.unite.capability.notification.intent.action.NOTIFICATION");
        intent.putExtra("type", Notification.Type.ALERT_RESPONSE_ACKNOWLEDGEMENT.getIndex());
        String message = String.format(Locale.US, "{\"%s\":%d}", "Id", aUspPagingConfirmation.getAxessId());
        intent.putExtra("message", message);
        intent.putExtra("EXTRA_USP_TO_UPDATE_ON_ACKNOWLEDGMENT", dbStatus);
        intent.putExtra("EXTRA_USP_TYPE", "pagingConfirmationResponse");
        getApplicationContext().startService(intent);
    }

    /**
     * Call setup overload; it differs from the confirmation one only in its parameter type and the
     * EXTRA_USP_TYPE string.
     */
    private void saveAlertUntilAcknowledgementIsReceived(UspCallSetup aPagingCallSetup, int dbStatus) {
        Intent intent = new Intent(context, SupervisionManagementService.class);
        intent.setAction("com.ralvenex.unite.capability.notification.intent.action.NOTIFICATION");
        intent.putExtra("type", Notification.Type.ALERT_RESPONSE_ACKNOWLEDGEMENT.getIndex());
        String message = String.format(Locale.US, "{\"%s\":%d}", "Id", aPagingCallSetup.getAxessId());
        intent.putExtra("message", message);
        intent.putExtra("EXTRA_USP_TO_UPDATE_ON_ACKNOWLEDGMENT", dbStatus);
        intent.putExtra("EXTRA_USP_TYPE", "callSetupResponse");
        getApplicationContext().startService(intent);
    }

    /**
     * Sends the user's reply to an IM alert. The status is the response's update status as decimal
     * text (2 → "2"), sent with prompt and response data and, when the option has one, the
     * specific response address as text. The alert store must hold the alert. The trigger is
     * reported to the message manager before the request is sent, so it is reported even when
     * sending fails. Falls back to DECT on NoConnectionException.
     */
    private void sendUspImResponse(final UspIm aUariUspIm, UspImOption uspImOption, final UspImResponse aUariUspImResponse) {
        long id = aUariUspIm.getAxessId();
        AlertDbHelper alertDbHelper = new AlertDbHelper(context);
        AxessUsp axessAlertUsp = alertDbHelper.getAlertUspById(id);
        if (axessAlertUsp == null) {
            Log.w(TAG, "sendUspImResponse: Alert with axess id " + id + "was not found in database!");
            futureCompleter.set(Result.failure());
            return;
        }
        axessAlertUsp.updateFrom(aUariUspIm);
        ResponseDataRequest request = new ResponseDataRequest();
        request.setClass("imResponse");
        request.setMessageId(aUariUspIm.getAxessId());
        request.setLastModified(aUariUspIm.getModificationHash());
        request.setPrio(aUariUspImResponse.getPriority());
        request.setStatus(String.valueOf(aUariUspImResponse.getUpdateStatus()));
        request.setPromptData(aUariUspImResponse.getPromptData());
        request.setRespData(aUariUspImResponse.getResponseData());
        request.setmAckId((int) aUariUspIm.getAxessId()); // This parameter is just added to match interface. acknId has a different meaning
        if (uspImOption != null && uspImOption.hasSpecificResponseAddress()) {
            request.setSpecDataRespAddr(uspImOption.getSpecificResponseAddress().toString());
        }

        // Report the triggered response before sending it to the server
        AxessMessageMgrService.onUspImDataResponseTriggered(context, aUariUspIm, uspImOption);

        ServiceProvider
                .getMessageManagerService()
                .messageResponsedata(request)
                .enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(retrofit2.Call<Void> call, Response<Void> response) {
                        if (response.isSuccessful()) {
                            UniteAscomLogger.d(TAG, "sendUspImResponse: successful");
                            futureCompleter.set(Result.success());
                        } else {
                            UniteAscomLogger.w(TAG, "sendUspImResponse: failed with response code " + response.code());
                            futureCompleter.set(Result.failure());
                        }
                    }

                    @Override
                    public void onFailure(retrofit2.Call<Void> call, Throwable t) {
                        Log.e(TAG, "sendUspImResponse: Cannot get response data due to cause:" + t.getCause() + " and message: " + t.getMessage());
                        t.printStackTrace();
                        if (t instanceof NoConnectionException && MessagingManager.isDectAvailable(context)) {
                            MyLog.x(TAG, "DECT - is available, trying to sendUspImResponse using DECT channel.");
                            RequestCallback dectCallback = new RequestCallback() {
                                @Override
                                public void onSendingFailed(final int reason) {
                                    UniteAscomLogger.w("DECT - trying to sendUspImResponse sending failed with reason: " + reason);
                                    futureCompleter.set(Result.failure());
                                }

                                @Override
                                public void onResponseReceived(final com.ralvenex.myco.dect.messaging.Response response) {
                                    if (response.getStatusCode() == 200) {
                                        UniteAscomLogger.d("DECT - onResponseReceived sendUspImResponse on DECT" + response);
                                        futureCompleter.set(Result.success());
                                    } else if (response.getStatusCode() == 401) {
                                        UniteAscomLogger.w("DECT - sendUspImResponse failed with the response code: " + response.getStatusCode());
                                        LoginUtilities.logoutUserDueToUnauthorizedResponseFromServer(context);
                                        futureCompleter.set(Result.failure());
                                    } else {
                                        UniteAscomLogger.w("DECT - sendUspImResponse failed with the response code: " + response.getStatusCode());
                                        futureCompleter.set(Result.failure());
                                    }
                                }
                            };

                            RequestParameters dectRequestParameters = new RequestParameters(DECT_TTL);
                            DectApiRequest dectApiRequest = new DectApiRequest(context);
                            dectApiRequest.request(((NoConnectionException) t).getRequest(), dectRequestParameters, dectCallback,
                                    new Gson().toJson(request), 1);
                        } else {
                            UniteAscomLogger.w("No dect available so response data on usp im alert failed.");
                            futureCompleter.set(Result.failure());
                        }
                    }
                });
    }

    /**
     * Clears the local message store; the job is then completed with failure.
     */
    private void handleLogout() {
        Log.d(TAG, "handleLogout()");
        AxessMessageMgrService.clearDb(context);
        futureCompleter.set(Result.failure());
    }

    // This should be triggered only when device is in Doze mode. We are handling the problem in a foreground service.
    @Override
    public void dozeIsRunning() {
        // Runs the list request on a new thread instead of the caller's; its callbacks still set
        // this instance's futureCompleter.
        new Thread(this::syncAlertsRequest).start();
    }

    /**
     * Opens the app when the settings ask for it on a new alert.
     */
    private void startAppIfNeeded() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean launchActivityOnNew = SettingsHelper.getLaunchActivityOnNew(preferences);
        boolean lockscreenOnNewTriggered = SettingsHelper.getLockscreenOnNewTriggered(preferences);
        boolean lockscreenActivity = SettingsHelper.getLockscreenActivity(preferences);
        boolean isAxessInBackground = AxessScreenUtilities.isAxessInBackground(context);
        // Opens the app when the lock-screen activity is on and new alerts trigger it, or when
        // launch-on-new is set and the app is in the background. Example: launch-on-new true and
        // the app in the foreground, with both lock-screen settings false → nothing opens.
        if ((lockscreenOnNewTriggered && lockscreenActivity) || (launchActivityOnNew && isAxessInBackground)) {
            if (context != null) {
                MainActivity.startNewTask(context);
            } else {
                UniteAscomLogger.e("startAppIfNeeded failed because context was null when trying to open app.");
            }

        }
    }

    /**
     * Helpers for the sync comparison; both choose methods loop over stored × received alerts.
     */
    private static class SyncAlertsHelper {
        /**
         * Reads every stored paging with the basic all-alerts query. A null cursor or a cursor
         * error gives an empty list, which makes the sync download every server alert and delete
         * nothing. The cursor is closed in all cases.
         */
        public static List<UspPaging> selectAllPagingsInDb(UspPagingAccessor aAccessor) {
            Cursor storedAlertCursor = aAccessor.read(QueryAllAlertsBasic.getInstance());
            List<UspPaging> storedPagings = new ArrayList<>();
            if (storedAlertCursor != null) {
                try {
                    storedPagings = createListFromCursor(aAccessor, storedAlertCursor);
                } catch (AccessorException e) {
                    MyLog.e(TAG, "Cannot create List from Cursor", e);
                } finally {
                    storedAlertCursor.close();
                }
            }
            return storedPagings;
        }

        /**
         * Lists each server id that is missing locally or whose stored modification hash differs.
         * Example: stored {1: h10, 2: h20}, server {1: h10, 2: h21, 3: h30} → [2, 3].
         */
        public static Long[] chooseAlertsIdsToDownload(List<UspPaging> aStoredAlertList, List<AxessListAlertResponse> aReceivedAlertList) {
            List<Long> axessIdsFromServerToDownload = new ArrayList<>();
            for (AxessListAlertResponse receivedElement : aReceivedAlertList) {
                boolean elementFound = false;
                for (UspPaging storedElement : aStoredAlertList) {
                    if (storedElement.getAxessId() == receivedElement.getId().longValue()) {
                        // An equal id with a different hash ends the search and leaves the id
                        // marked for download.
                        if (storedElement.getModificationHash() == receivedElement.getLastModified()) {
                            elementFound = true;
                            break;
                        } else {
                            break;
                        }
                    }
                }
                if (!elementFound) {
                    axessIdsFromServerToDownload.add(receivedElement.getId());
                }
            }
            return axessIdsFromServerToDownload.toArray(new Long[axessIdsFromServerToDownload.size()]);
        }

        /**
         * For each stored paging whose server id is not in the server's list, collects the
         * paging's getUniqueId() value, which goes to the message manager's deletePagings.
         * Example: stored server ids 1, 2 and 4, server ids 1 and 2 → the unique id of the paging
         * with server id 4. An empty server list selects every stored paging.
         */
        public static long[] chooseAlertsToDelete(List<UspPaging> aStoredAlertList, List<AxessListAlertResponse> aReceivedAlertList) {
            List<Long> axessIdsForDeletion = new ArrayList<>();
            for (UspPaging storedElement : aStoredAlertList) {
                boolean elementShouldBeDeleted = true;
                for (AxessListAlertResponse receivedElement : aReceivedAlertList) {
                    if (storedElement.getAxessId() == receivedElement.getId()) {
                        elementShouldBeDeleted = false;
                        break;
                    }
                }
                if (elementShouldBeDeleted) {
                    axessIdsForDeletion.add(storedElement.getUniqueId());
                }
            }
            long[] toBeDeleted = new long[axessIdsForDeletion.size()];
            if (!axessIdsForDeletion.isEmpty()) {
                for (int i = 0; i < toBeDeleted.length; i++) {
                    toBeDeleted[i] = axessIdsForDeletion.get(i);
                }
            }
            return toBeDeleted;
        }

        /**
         * Walks the cursor from the first row; an empty cursor is after-last at once and gives an
         * empty list. The caller owns the cursor and closes it.
         */
        public static List<UspPaging> createListFromCursor(UspPagingAccessor aAccessor, Cursor aCursor)
                throws AccessorException {
            List<UspPaging> resultTemporaryList = new ArrayList<>();
            aCursor.moveToFirst();
            while (!aCursor.isAfterLast()) {
                resultTemporaryList.add(aAccessor.createFromCursor(aCursor));
                aCursor.moveToNext();
            }
            return resultTemporaryList;
        }
    }

    /**
     * ====================================================================================================================
     * Json serialization methods
     * ====================================================================================================================
     */
    public static String serializeUspPagingToJson(UspPaging paging) {
        // Gson.toJson(Object) uses the runtime class, so subclasses such as Conversation keep all
        // their fields; reading back as UspPaging keeps only the base fields.
        Gson gson = new Gson();
        return gson.toJson(paging);
    }

    /**
     * A null string gives null, which the update methods treat as a missing paging.
     */
    public static UspPaging deserializeUspPagingFromJson(String paging) {
        Gson gson = new Gson();
        return gson.fromJson(paging, UspPaging.class);
    }

    public static String serializeUspConfirmationToJson(UspConfirmation uspConfirmation) {
        Gson gson = new Gson();
        return gson.toJson(uspConfirmation);
    }

    public static String serializeUspCallSetupToJson(UspCallSetup uspCallSetup) {
        Gson gson = new Gson();
        return gson.toJson(uspCallSetup);
    }

    public static UspConfirmation deserializeUspConfirmationFromJson(String uspConfirmation) {
        Gson gson = new Gson();
        return gson.fromJson(uspConfirmation, UspConfirmation.class);
    }

    public static UspCallSetup deserializeUspCallSetupFromJson(String uspCallSetup) {
        Gson gson = new Gson();
        return gson.fromJson(uspCallSetup, UspCallSetup.class);
    }


    public static String serializeUspImToJson(UspIm uspIm) {
        // IM pagings and options go through Gson instances with the Uri adapters from
        // PlatformUtilities; the plain Gson used elsewhere has no adapter registered for
        // android.net.Uri, so IM objects must use these four methods in both directions.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Uri.class, new PlatformUtilities.UriSerializer())
                .create();
        return gson.toJson(uspIm);
    }

    public static UspIm deserializeUspImFromJson(String uspIm) {
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Uri.class, new PlatformUtilities.UriDeserializer())
                .create();
        return gson.fromJson(uspIm, UspIm.class);
    }

    public static String serializeUspImOptionToJson(UspImOption uspImOption) {
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Uri.class, new PlatformUtilities.UriSerializer())
                .create();
        return gson.toJson(uspImOption);
    }

    public static UspImOption deserializeUspImOptionFromJson(String jsonString) {
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Uri.class, new PlatformUtilities.UriDeserializer())
                .create();
        return gson.fromJson(jsonString, UspImOption.class);
    }

    public static String serializeUspConfirmationResponseToJson(UspConfirmationResponse uspConfirmationResponse) {
        Gson gson = new Gson();
        return gson.toJson(uspConfirmationResponse);
    }

    public static String serializeUspCallSetupResponseToJson(UspCallSetupResponse uspCallSetupResponse) {
        Gson gson = new Gson();
        return gson.toJson(uspCallSetupResponse);
    }

    public static UspConfirmationResponse deserializeUspConfirmationResponseFromJson(String uspConfirmationResponse) {
        Gson gson = new Gson();
        return gson.fromJson(uspConfirmationResponse, UspConfirmationResponse.class);
    }

    public static UspCallSetupResponse deserializeUspCallSetupResponseFromJson(String uspCallSetupResponse) {
        Gson gson = new Gson();
        return gson.fromJson(uspCallSetupResponse, UspCallSetupResponse.class);
    }

    public static String serializeUspImResponseToJson(UspImResponse uspImResponse) {
        Gson gson = new Gson();
        return gson.toJson(uspImResponse);
    }

    public static UspImResponse deserializeUspImResponseFromJson(String uspImResponse) {
        Gson gson = new Gson();
        return gson.fromJson(uspImResponse, UspImResponse.class);
    }

    /**
     * Counts a network that is connected or still connecting. This only gates the single HTTP
     * retries and says nothing about whether the server can be reached.
     */
    private boolean isConnectedToInternet() {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null) {
            UniteAscomLogger.d(TAG, "Internet - isConnected = " + activeNetwork.isConnected() + ", isConnectedOrConnecting " + activeNetwork.isConnectedOrConnecting() + " extra info " + activeNetwork.getExtraInfo() +
                    " detailed state for app " + activeNetwork.getDetailedState().name());
        } else {
            UniteAscomLogger.w(TAG, "No internet");
        }
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

}
