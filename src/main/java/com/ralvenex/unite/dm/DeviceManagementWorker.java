/*
 * Runs device-management jobs through WorkManager: fetching sound resources and downloading any
 * that are new or changed, and discovering a site from a URL, falling back to a DECT request when
 * the HTTP call fails with a NoConnectionException. The static request methods enqueue unique work
 * whose input data holds an action and, for discovery, a URL; startWork reads that action and runs
 * the job on a private single-thread executor. Outcomes after dispatch go through setResult, which
 * completes the returned future once, and discovery also broadcasts a status code so listeners
 * learn how setting the site ended. A listener added before the first task is queued shuts the
 * executor down when the future completes.
 */
package com.ralvenex.unite.dm;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ForegroundInfo;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.OutOfQuotaPolicy;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.ralvenex.myco.dect.messaging.MessagingManager;
import com.ralvenex.myco.dect.messaging.RequestCallback;
import com.ralvenex.myco.dect.messaging.RequestParameters;
import com.ralvenex.services.BaseURLProvider;
import com.ralvenex.services.ServiceProvider;
import com.ralvenex.unite.axess.dect.DectApiRequest;
import com.ralvenex.unite.axess.dect.NoConnectionException;
import com.ralvenex.unite.axess.utilities.LoginUtilities;
import com.ralvenex.unite.dm.models.DiscoveryResponse;
import com.ralvenex.unite.dm.models.Item;
import com.ralvenex.unite.dm.models.Resource;
import com.ralvenex.unite.dm.models.ResourceInfo;
import com.ralvenex.unite.utilities.PlatformUtilities;
import com.ralvenex.unite.utilities.SettingsHelper;
import com.ralvenex.uniteascomlogger.UniteAscomLogger;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLException;

import retrofit2.Response;

public class DeviceManagementWorker extends ListenableWorker {

    private static final String TAG = DeviceManagementWorker.class.getSimpleName();

    /**
     * Action and int extra key of the broadcast sent by responseSetSite; the code is the discovery
     * status, or 400, 406 or 408 chosen locally for an empty URL, an SSL or DECT parse failure,
     * and a connection or DECT sending failure.
     */
    public static final String INTENT_SET_SYSTEM_RESP = "com.ralvenex.unite.dm.intent.action.SET_SYSTEM_RESP";
    public static final String SET_SYSTEM_RESP_EXTRA_STATUS_CODE = "code";

    private static final String ACTION_GET_RESOURCES = "get_resources";
    private static final String ACTION_GET_SET_SITE = "get_set_site";

    private static final String RESOURCE_TYPE_SOUND = "sound";

    private static final String KEY_ACTION = "action";
    private static final String KEY_URL = "url";

    private static final int DECT_TTL = 50000;

    private static final String GET_RESOURCES_WORKER_NAME = "ascom_unite_dm_get_resources_worker";
    private static final String SYSTEM_SET_SITE_WORKER_NAME = "ascom_unite_dm_system_site_worker";

    /**
     * Path of the resource download endpoint, appended to the site URL. The rest
     * of the URL gets constructed while downloading the sounds.
     */
    private static final String DOWNLOAD_RESOURCE_URL = "SystemManagerService.svc/Resource/";

    /**
     * Single thread: a task submitted from inside another task runs only after the current one
     * returns. It is shut down once the result is set or when onStopped runs.
     */
    private final ExecutorService ioExecutor = Executors.newSingleThreadExecutor();

    /**
     * @param appContext   The application {@link Context}
     * @param workerParams Parameters to setup the internal state of this worker
     */
    public DeviceManagementWorker(@NonNull Context appContext, @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    @NonNull
    @Override
    public ListenableFuture<Result> startWork() {
        UniteAscomLogger.d(TAG, "Worker started work.");
        // An empty or missing action fails at once, before the shutdown listener is attached and
        // before any task is queued.
        final SettableFuture<Result> future = SettableFuture.create();

        final String action = getInputData().getString(KEY_ACTION);
        if (TextUtils.isEmpty(action)) {
            UniteAscomLogger.w(TAG, "Missing action in inputData");
            future.set(Result.failure());
            return future;
        }

        // Runnable::run runs the shutdown on whichever thread completes the future; tasks already
        // queued still finish, but any submitted afterwards are rejected.
        future.addListener(ioExecutor::shutdown, Runnable::run);
        ioExecutor.execute(() -> {
            try {
                if (ACTION_GET_RESOURCES.equals(action)) {
                    setResult(future, getResources());
                } else if (ACTION_GET_SET_SITE.equals(action)) {
                    discoveryWithFallback(getApplicationContext(), future);
                } else {
                    UniteAscomLogger.w(TAG, "Unknown action: " + action);
                    setResult(future, Result.failure());
                }
            } catch (Throwable t) {
                // Any throwable from the dispatch above, such as a runtime exception while reading
                // the resource list, becomes a failure; the discovery task queued by
                // discoveryWithFallback runs later, outside this try.
                UniteAscomLogger.w(TAG, "Unhandled error: " + t);
                setResult(future, Result.failure());
            }
        });

        return future;
    }

    /**
     * WorkManager asks for this when an expedited request has to run as a foreground service,
     * which happens on platform versions before Android 12.
     */
    @NonNull
    @Override
    public ListenableFuture<ForegroundInfo> getForegroundInfoAsync() {
        return Futures.immediateFuture(PlatformUtilities
                                               .createForegroundInfo(getApplicationContext()));
    }

    @Override
    public void onStopped() {
        super.onStopped();
        // Interrupts the running task and drops queued ones, such as a discovery task still
        // waiting behind the dispatch task.
        ioExecutor.shutdownNow();
        UniteAscomLogger.d(TAG, "Worker stopped and start work cancelled.");
    }

    /**
     * Fetches the resource list synchronously and enqueues a DownloadManager download for each
     * item of every sound resource whose local file is missing or older than the resource
     * timestamp. It returns success once downloads are queued, without waiting for them; a
     * non-successful response or an IOException fails, while a null body counts as success with
     * nothing to do.
     */
    private Result getResources() {
        final Context context = getApplicationContext();
        try {
            Response response = ServiceProvider.getSystemManagerService().getResources().execute();
            if (!response.isSuccessful()) {
                UniteAscomLogger.w(TAG, "Unable to get resources! Response code: " + response.code());
                return Result.failure();
            }

            ResourceInfo responseBody = (ResourceInfo) response.body();

            if (responseBody == null) {
                return Result.success();
            }

            List<Resource> resources = responseBody.getResources();

            for (Resource resource : resources) {
                if (resource == null) {
                    continue;
                }

                // The type match ignores case, but the download URL below uses the type exactly as
                // the server sent it.
                if (RESOURCE_TYPE_SOUND.equalsIgnoreCase(resource.getType())) {
                    List<Item> items = resource.getItems();

                    for (Item item : items) {
                        // Worked example: resource name alarms with item beep gives the local file
                        // alarms/beep.wav under the app's external files directory and the URL
                        // site base plus SystemManagerService.svc/Resource/sound/alarms/beep.
                        String fileName = resource.getName() + "/" + item.getName();

                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

                        String baseUrl = SettingsHelper.getSiteUrl(preferences);
                        baseUrl = BaseURLProvider.appendSlashIfNeeded(baseUrl);

                        String downloadUrl = baseUrl + DOWNLOAD_RESOURCE_URL + resource.getType() + "/" +
                                resource.getName() + "/" + item.getName();

                        File file = new File(context.getExternalFilesDir(null), fileName + ".wav");

                        long soundLastModified = resource.getTimestamp();

                        // A file is skipped when its modification time is at least the resource
                        // timestamp; otherwise it is downloaded again to the same path.
                        if (file.exists() && file.lastModified() >= soundLastModified) {
                            UniteAscomLogger.w(TAG, "Sound file " + fileName + ".wav is already downloaded");
                        } else {
                            UniteAscomLogger.w(TAG, "Starting download of sound file: " + fileName + ".wav");
                            // The session ID from stored credentials goes in the sessionId header;
                            // the download is hidden from notifications and allowed over metered
                            // and roaming networks.
                            String sessionId = SettingsHelper.getCredentials(preferences).getSessionId();
                            DownloadManager.Request downloadRequest = new DownloadManager.Request(
                                    Uri.parse(downloadUrl)).
                                    addRequestHeader("sessionId", sessionId).
                                    setNotificationVisibility(DownloadManager.Request.
                                                                      VISIBILITY_HIDDEN).
                                    setDestinationUri(Uri.fromFile(file)).
                                    setAllowedOverMetered(true).
                                    setAllowedOverRoaming(true);

                            downloadRequest.setRequiresCharging(false);

                            DownloadManager dm = (DownloadManager) context.getSystemService(
                                    Context.DOWNLOAD_SERVICE);
                            // With no DownloadManager service the item is left undownloaded, and
                            // the result is still success.
                            if (dm != null) {
                                dm.enqueue(downloadRequest);
                            }
                        }
                    }
                }
            }

            UniteAscomLogger.d(TAG, "Get resources successful.");
            return Result.success();
        } catch (IOException e) {
            UniteAscomLogger.w(TAG, "Unable to get resources! " + e);
            return Result.failure();
        }
    }

    /**
     * Runs site discovery for the input URL. It stores the URL and re-runs ServiceProvider.init
     * only when it differs from the saved one, then queues the HTTP call as a second task on
     * ioExecutor; with one thread, that task starts only after the current dispatch task returns,
     * and since the future is still pending then, the executor has not been shut down.
     */
    private void discoveryWithFallback(Context context, SettableFuture<Result> future) {
        String siteUrl = getInputData().getString(KEY_URL);

        if (TextUtils.isEmpty(siteUrl)) {
            UniteAscomLogger.w(TAG, "Url empty, sending http bad request");
            responseSetSite(400);
            setResult(future, Result.failure());
            return;
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (!TextUtils.equals(SettingsHelper.getSiteUrl(preferences), siteUrl)) {
            SettingsHelper.setSiteUrl(preferences, siteUrl);
            ServiceProvider.init(context);
        }

        ioExecutor.execute(() -> {
            try {
                Response<DiscoveryResponse> response = ServiceProvider.getSystemManagerService().
                        systemDiscovery(siteUrl).execute();
                int statusCode = response.code();
                if (response.isSuccessful()) {
                    UniteAscomLogger.d(TAG, "Normal System Site Discovery successful.");
                    reactToSuccessfulDiscoveryCall(context, response.body());
                    setResult(future, Result.success());
                } else if (statusCode == 401) {
                    LoginUtilities.logoutUserDueToUnauthorizedResponseFromServer(context);
                    setResult(future, Result.failure());
                } else {
                    setResult(future, Result.failure());
                }
                // The broadcast carries the real response code, for example 200 on success or 401
                // after the forced logout, and is sent after the result is set.
                responseSetSite(statusCode);
            } catch (SSLException e) {
                // SSLException has to be caught before IOException, its superclass; it is reported
                // as 406.
                UniteAscomLogger.w(TAG, "SSL exception during discovery " + e);
                responseSetSite(406);
                setResult(future, Result.failure());
            } catch (IOException e) {
                UniteAscomLogger.w(TAG, "IOException during discovery " + e);
                // Only a NoConnectionException with DECT available falls back to DECT, and the
                // future then stays open until the DECT callback sets it; every other IOException
                // is reported as 408.
                if (e instanceof NoConnectionException && MessagingManager.isDectAvailable(context)) {
                    startDectDiscovery(context, (NoConnectionException) e, future);
                } else {
                    responseSetSite(408);
                    setResult(future, Result.failure());
                }
            }
        });
    }

    /**
     * Resends the request carried by the NoConnectionException over DECT and completes the future
     * from the callback rather than from this method, which only issues the request.
     */
    private void startDectDiscovery(Context context, NoConnectionException e, SettableFuture<Result> future) {
        RequestCallback callback = new RequestCallback() {
            @Override
            public void onSendingFailed(int i) {
                UniteAscomLogger.w("DECT - discovery sending failed " + i);
                responseSetSite(408);
                setResult(future, Result.failure());
            }

            @Override
            public void onResponseReceived(com.ralvenex.myco.dect.messaging.Response response) {
                int statusCode = response.getStatusCode();
                if (statusCode == 200) {
                    try {
                        DiscoveryResponse discoveryResponse = new Gson().fromJson(
                                response.getContentData(), DiscoveryResponse.class);

                        UniteAscomLogger.d(TAG, "DECT System Site Discovery successful.");
                        reactToSuccessfulDiscoveryCall(context, discoveryResponse);

                        setResult(future, Result.success());
                    } catch (Exception e) {
                        UniteAscomLogger.w(TAG, "Failed to parse DECT discovery response " + e);
                        // Worked example: a 200 whose body fails to parse is reported as failure
                        // and broadcast as 406 rather than 200, because statusCode is overwritten
                        // before responseSetSite.
                        statusCode = 406;
                        setResult(future, Result.failure());
                    }
                } else if (statusCode == 401) {
                    UniteAscomLogger.w("DECT - discovery unauthorized: " + statusCode);
                    LoginUtilities.logoutUserDueToUnauthorizedResponseFromServer(context);
                    setResult(future, Result.failure());
                } else {
                    UniteAscomLogger.w("DECT - discovery failed with response code: " + statusCode);
                    setResult(future, Result.failure());
                }
                responseSetSite(statusCode);
            }
        };

        RequestParameters parameters = new RequestParameters(DECT_TTL);
        DectApiRequest dectApiRequest = new DectApiRequest(context);
        dectApiRequest.request(e.getRequest(), parameters, callback, "", 3);
    }

    /**
     * Saves the site settings from a discovery response and re-runs ServiceProvider.init
     * afterwards, so the site URL from the response can replace the one the request used. A null
     * response or Axess block only logs a warning; callers still report success.
     */
    private void reactToSuccessfulDiscoveryCall(Context context, DiscoveryResponse discoveryResponse) {
        if (discoveryResponse == null || discoveryResponse.getAxess() == null) {
            UniteAscomLogger.w(TAG, "The response did not contain any data!");
        } else {
            DiscoveryResponse.Axess axess = discoveryResponse.getAxess();

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            SettingsHelper.setSiteName(preferences, axess.getSiteName());
            SettingsHelper.setSiteUrl(preferences, axess.getSiteUrl());
            SettingsHelper.setSiteVersion(preferences, axess.getSiteVersion());
            SettingsHelper.setSocketTimeout(preferences, axess.getSocketTimeout());
            SettingsHelper.setApiVersion(preferences, axess.getApiVersion());
            SettingsHelper.setAvailabilityEnabled(preferences, axess.isAvailabilityEnabled());
            // The guard time from the response is multiplied by 1000 before storing, so 30 becomes
            // 30000.
            SettingsHelper.setSupervisionGuardTime(preferences, axess.getConnectionGuardTime() * 1000);

            ServiceProvider.init(context);
        }
    }

    private void responseSetSite(int statusCode) {
        Intent intent = new Intent(INTENT_SET_SYSTEM_RESP);
        intent.putExtra(SET_SYSTEM_RESP_EXTRA_STATUS_CODE, statusCode);
        getApplicationContext().sendBroadcast(intent);
    }

    /**
     * Only the first result reaches the future; later calls are ignored, as is a null future,
     * though the log line is written either way.
     */
    private static void setResult(SettableFuture<Result> future, Result result) {
        UniteAscomLogger.d(TAG, "Set result: " + result.toString());
        if (future != null && !future.isDone()) {
            future.set(result);
        }
    }

    /**
     * Enqueues a get-resources run that waits for a connected network. Under APPEND_OR_REPLACE a
     * new request is chained after pending work of the same unique name, or starts a new chain if
     * that work failed or was cancelled; it is expedited when quota allows and runs as normal work
     * otherwise.
     */
    public static void requestGetResources(Context context) {
        Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
        Data inputData = new Data.Builder().putString(KEY_ACTION, ACTION_GET_RESOURCES).build();

        OneTimeWorkRequest getResources = new OneTimeWorkRequest.Builder(DeviceManagementWorker.class).
                setConstraints(constraints).
                setInputData(inputData).
                setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST).
                build();

        WorkManager.getInstance(context).
                enqueueUniqueWork(GET_RESOURCES_WORKER_NAME, ExistingWorkPolicy.APPEND_OR_REPLACE, getResources);
    }

    /**
     * Same scheduling as requestGetResources under its own unique name, but with no network
     * constraint, and the URL travels in the input data for discoveryWithFallback to read.
     */
    public static void requestSetSite(Context context, String url) {
        Data inputData = new Data.Builder().
                putString(KEY_ACTION, ACTION_GET_SET_SITE).
                putString(KEY_URL, url).
                build();

        OneTimeWorkRequest setSite = new OneTimeWorkRequest.Builder(DeviceManagementWorker.class).
                setInputData(inputData).
                setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST).
                build();
        WorkManager.getInstance(context.getApplicationContext()).
                enqueueUniqueWork(SYSTEM_SET_SITE_WORKER_NAME, ExistingWorkPolicy.APPEND_OR_REPLACE, setSite);
    }
}
