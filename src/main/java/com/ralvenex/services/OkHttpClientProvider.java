/*
 * Provides one shared OkHttp client whose requests pass through four interceptors in the order
 * they are added: one adds API, locale and session headers; one retries 408 and 503 answers and
 * logs the user out on 401; one rewrites the host to the current base URL; the last picks the
 * network, possibly retrying on cellular. Each interceptor's proceed call runs the ones after it,
 * so a retry in the second repeats host selection and network choice. The last keeps a Wi-Fi
 * failure flag and check time in shared preferences, which can steer later requests straight to
 * cellular.
 */
package com.ralvenex.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.ralvenex.unite.axess.dect.NoConnectionException;
import com.ralvenex.unite.axess.utilities.LoginUtilities;
import com.ralvenex.unite.um.Credentials;
import com.ralvenex.unite.utilities.MyLog;
import com.ralvenex.unite.utilities.PlatformUtilities;
import com.ralvenex.unite.utilities.SettingsHelper;
import com.ralvenex.uniteascomlogger.UniteAscomLogger;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.SSLException;

import okhttp3.ConnectionPool;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class OkHttpClientProvider {
    private static final int API_VERSION = 4;

    /**
     * Counts retries after the first attempt, so AuthFailedInterceptor can send a request up to
     * four times.
     */
    private static final int RETRY_COUNT = 3;
    private static final int TIMEOUT_30_SECONDS = 30;

    /**
     * Created lazily by getOkHttpClient and then reused for every later call.
     */
    private static OkHttpClient sOkHttpClient;

    private OkHttpClientProvider() {
        throw new IllegalStateException("You can't create instance of util class.");
    }

    /**
     * The context given here is kept by three interceptors, and the preferences object by two, for
     * the client's lifetime.
     */
    private static OkHttpClient createOkHttpClient(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(TIMEOUT_30_SECONDS, TimeUnit.SECONDS);
        builder.writeTimeout(TIMEOUT_30_SECONDS, TimeUnit.SECONDS);
        builder.readTimeout(TIMEOUT_30_SECONDS, TimeUnit.SECONDS);
        // Keeps at most five idle connections, each dropped after 30 idle seconds.
        builder.connectionPool(new ConnectionPool(5, 30, TimeUnit.SECONDS));
        // Order matters: headers are added before the retry loop so every retry carries them, and
        // the network interceptor runs last so it sends to the rewritten host.
        builder.addInterceptor(new AuthInterceptor(preferences))
                .addInterceptor(new AuthFailedInterceptor(context))
                .addInterceptor(new HostSelectionInterceptor(context))
                .addInterceptor(new ConnectivityInterceptorWithRetryOnCellularIfFailure(context, preferences));
        return builder.build();
    }

    /**
     * Only the first call builds the client, under the class lock; the context of later calls is
     * ignored, since the interceptors already hold the first one.
     */
    public static OkHttpClient getOkHttpClient(Context context) {
        if (sOkHttpClient == null) {
            synchronized (OkHttpClientProvider.class) {
                if (sOkHttpClient == null) {
                    sOkHttpClient = createOkHttpClient(context);
                }
            }
        }
        return sOkHttpClient;
    }

    private static class AuthInterceptor implements Interceptor {

        private final SharedPreferences mPreferences;

        AuthInterceptor(SharedPreferences preferences) {
            this.mPreferences = preferences;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            // With locale en_US this sends Accept-Language "en" and x-client-locale "en_US", and
            // API_VERSION 4 gives "application/vnd.axess_app.api.v4.android+json"; the locale is
            // read per request, so a changed device locale applies at once.
            final Locale locale = Locale.getDefault();
            Request.Builder builder = chain.request().newBuilder();
            builder.addHeader("Accept", "application/vnd.axess_app.api.v" + API_VERSION + ".android+json");
            builder.addHeader("Accept-Language", locale.getLanguage());
            builder.addHeader("x-client-locale", locale.getLanguage() + "_" + locale.getCountry());
            builder.addHeader("Content-Type", "application/json; charset=utf-8");
            // Credentials are read from preferences on each request, so a newly stored session id
            // is used immediately; without credentials or an id the header is left out.
            Credentials credentials = SettingsHelper.getCredentials(mPreferences);
            if (credentials != null && credentials.getSessionId() != null) {
                builder.addHeader("SessionId", credentials.getSessionId());
            }
            return chain.proceed(builder.build());
        }
    }

    private static class AuthFailedInterceptor implements Interceptor {
        private static final String TAG = AuthFailedInterceptor.class.getSimpleName();

        private final Context mContext;

        AuthFailedInterceptor(Context context) {
            this.mContext = context;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            Response response = chain.proceed(request);
            // Example: answers 503, 503, 503, 503 mean three retries, and the fourth 503 is what
            // the caller gets.
            int currentRetryCount = 0;
            // Retry on 408 (request timeout) and 503 (service unavailable)
            while (currentRetryCount < RETRY_COUNT
                    && (response.code() == 408 || response.code() == 503)) {
                MyLog.d(TAG, "Request failed with status code " + response.code() + ". Retry");
                currentRetryCount++;
                // The old response is closed before the next attempt so its connection is
                // released.
                response.close();
                response = chain.proceed(request);
            }
            // The 401 check sees the response left after any retries, and that response is still
            // returned to the caller after the logout call.
            if (response.code() == 401) {
                LoginUtilities.logoutUserDueToUnauthorizedResponseFromServer(mContext);
            }

            return response;
        }
    }

    private static class HostSelectionInterceptor implements Interceptor {

        private final Context mContext;

        HostSelectionInterceptor(Context context) {
            this.mContext = context;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            // The base URL is recomputed for each request, so a changed configuration or site
            // setting takes effect without rebuilding the client.
            HttpUrl baseURL = BaseURLProvider.getBaseURL(mContext);
            // Only hosts are compared: with the same host, a differing port or scheme is left as
            // is. Example: a request to old-host:80/x with base new-host:3217 becomes
            // new-host:3217/x using the base scheme; the path is never taken from the base URL.
            if (!TextUtils.equals(request.url().host(), baseURL.host())) {
                HttpUrl newUrl = request.url().newBuilder()
                        .host(baseURL.host())
                        .port(baseURL.port())
                        .scheme(baseURL.scheme())
                        .build();
                request = request.newBuilder().url(newUrl).build();
            }
            return chain.proceed(request);
        }
    }

    static class ConnectivityInterceptorWithRetryOnCellularIfFailure implements Interceptor {

        Context mContext;
        SharedPreferences mSharedPreferences;
        /**
         * Five seconds, used both for the wait on the primary network and for the wait for a
         * cellular network.
         */
        final int NUMBER_FIVE = 5;
        /**
         * FIRST_ENTRY and ONE index and size the one-element array and latch used by
         * getCellularNetwork.
         */
        final int FIRST_ENTRY = 0;
        final int ONE = 1;
        /**
         * Fetched once in the constructor and used for every connectivity query.
         */
        ConnectivityManager connectivityManager;

        ConnectivityInterceptorWithRetryOnCellularIfFailure(Context context, SharedPreferences preferences) {
            mContext = context;
            mSharedPreferences = preferences;
            connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        }

        /**
         * A network that is still connecting counts as connected, so a request can start before
         * the link is fully up; no active network gives false.
         */
        boolean isConnectedToInternet() {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

            if (activeNetworkInfo != null) {
                Log.d("OkHttpClientProvider", "Internet - isConnected = " + activeNetworkInfo.isConnected() + ", isConnectedOrConnecting " + activeNetworkInfo.isConnectedOrConnecting() + " extra info " + activeNetworkInfo.getExtraInfo() + " detailed state for app " + activeNetworkInfo.getDetailedState().name());
            } else {
                UniteAscomLogger.d("No network info in ConnectivityInterceptor isConnectedToInternet method.");
            }

            return !(activeNetworkInfo == null || !activeNetworkInfo.isConnectedOrConnecting());
        }

        @Override
        public Response intercept(Chain chain) throws NoConnectionException, SSLException {
            // Read once per request; the same value decides whether an earlier Wi-Fi failure sends
            // this request to cellular and whether the primary attempt gets the five-second limit.
            final boolean WIFI_AND_CELL_ACTIVE = this.bothWiFiAndCellularAreActive();
            // Zero means no pending check; with a zero time the failure flag is not cleared by the
            // one-minute rule below.
            long wiFiFailedAlarmCheckTime = SettingsHelper.getWifiFailedAlarmCheckTime(mSharedPreferences);

            boolean wifiRequestFailedLastTime = SettingsHelper.isWifiRequestFailedLastTime(mSharedPreferences);
            // Forget an earlier Wi-Fi failure once its check time is more than a minute old
            if (wifiRequestFailedLastTime && wiFiFailedAlarmCheckTime != 0 && (System.currentTimeMillis() - 60000L) > wiFiFailedAlarmCheckTime) {
                // Clearing the time, the alarm and the flag together returns this and later
                // requests to normal routing.
                SettingsHelper.setWifiFailedAlarmCheckTime(mSharedPreferences, 0L);
                PlatformUtilities.cancelAlarmToVerifyWiFiNetwork(mContext);
                SettingsHelper.setWifiFailedLastTime(mSharedPreferences, false);
                wifiRequestFailedLastTime = false;
            }
            // Cellular goes first only when Wi-Fi failed before and both networks are up now; if
            // cellular has since gone, the request takes the normal path.
            final boolean FIRST_CALL_ON_CELLULAR = wifiRequestFailedLastTime && WIFI_AND_CELL_ACTIVE;

            // Checked before any attempt, so with no active network the request fails at once with
            // NoConnectionException.
            if (!this.isConnectedToInternet()) {
                throw new NoConnectionException(chain.request(), "No network connection.");
            }

            Request request = chain.request();
            Response response = null;

            // Requests whose URL contains the GetStatus path always use the primary network, even
            // after a Wi-Fi failure, and are never retried on cellular.
            if (request.url().toString().contains("DeviceManagerService.svc/GetStatus")) {
                response = this.tryRequestOnPrimaryNetwork(chain, request);

            } else if (!FIRST_CALL_ON_CELLULAR) {

                if (WIFI_AND_CELL_ACTIVE) {
                    response = this.tryRequestOnBothActiveNetworks(chain, request);

                } else {
                    //when there is only Wi-Fi active or only Cellular we have only one active network and we call proceed:
                    response = this.tryRequestOnPrimaryNetwork(chain, request);
                }

            } else {
                // Wi-Fi is skipped; null means there is no earlier response to fall back on.
                response = this.tryRequestOnCellularIfAvailable(chain, request, null);
            }

            return response;
        }

        /**
         * Sends the request on the default network from a separate thread and waits at most five
         * seconds. A success, 409 or 401 is returned as is; a timeout, a non-SSL failure or any
         * other code marks Wi-Fi as failed, schedules a check 30 seconds ahead and moves on to
         * cellular, passing along any failed response.
         */
        Response tryRequestOnBothActiveNetworks(Chain chain, Request request) throws NoConnectionException, SSLException {
            UniteAscomLogger.d("Both Wi-Fi and Cellular networks are active we wait a maximum of 5 seconds for the response.");
            ExecutorService executor = Executors.newSingleThreadExecutor();
            Future<Response> future = executor.submit(() -> chain.proceed(request));

            Response proceededResponse = null;
            try {
                try {
                    proceededResponse = future.get(NUMBER_FIVE, TimeUnit.SECONDS);
                } catch (TimeoutException e) {
                    UniteAscomLogger.w("Primary network request timed out after 5 seconds for url " + request.url());
                    // The executor has one thread, so this task runs only after the original call
                    // ends and then closes its response; the shutdown below still lets it run.
                    executor.execute(() -> closeLateResponse(future));
                }
            } catch (ExecutionException | InterruptedException e) {
                Throwable cause = e.getCause();
                if (cause instanceof SSLException) {
                    UniteAscomLogger.w("SSL exception: " + cause.getMessage() + " for url " + request.url());
                    throw (SSLException) cause;
                } else if (cause instanceof UnknownHostException) {
                    UniteAscomLogger.w("UnknownHostException exception: " + e.getMessage() + " for url " + request.url());
                } else if (cause instanceof IOException) {
                    UniteAscomLogger.w("IOException exception: " + e.getMessage() + " for url " + request.url());
                }
            } finally {
                executor.shutdown();
            }

            if (proceededResponse != null) {
                if (proceededResponse.isSuccessful()) {
                    return proceededResponse;
                }
                if (proceededResponse != null) {
                    UniteAscomLogger.w("Request: " + request.url() + " failed with response code: " + proceededResponse.code() + " and response message: " + proceededResponse.message());
                    if (proceededResponse.code() == 409 || proceededResponse.code() == 401) {
                        return proceededResponse;
                    }
                }
            }

            // The flag is set before the cellular attempt, so while both networks stay up the next
            // request goes to cellular first, unless that attempt clears it.
            PlatformUtilities.setAlarmToVerifyWiFiNetwork(mContext, System.currentTimeMillis() + 30000L);
            SettingsHelper.setWifiFailedLastTime(mSharedPreferences, true);

            Response response = this.tryRequestOnCellularIfAvailable(chain, request, proceededResponse);

            return response;
        }

        /**
         * Sends once on the chain's network. Only a success, 409 or 401 is returned; any other
         * code is closed, and I/O errors and IllegalStateException end in NoConnectionException,
         * while SSLException is rethrown as is.
         */
        Response tryRequestOnPrimaryNetwork(Chain chain, Request request) throws SSLException, NoConnectionException {
            Response response = null;
            try {
                response = chain.proceed(request);
                if (response.isSuccessful()) {
                    return response;
                }
                if (response != null) {
                    UniteAscomLogger.w("Request: " + request.url() + " failed with response code: " + response.code() + " and response message: " + response.message());
                    if (response.code() == 409 || response.code() == 401) {
                        return response;
                    }
                    response.close();
                }
            } catch (SSLException e) {
                UniteAscomLogger.w("SSL exception: " + e.getMessage() + " for url " + request.url());

                //SSLPeerUnverifiedException is handled too here.
                throw e;
            } catch (UnknownHostException e) {
                UniteAscomLogger.w("UnknownHostException exception: " + e.getMessage() + " for url " + request.url());
            } catch (IOException e) {
                UniteAscomLogger.w("IOException exception: " + e.getMessage() + " for url " + request.url());
            } catch (IllegalStateException e) {
                UniteAscomLogger.w("IllegalStateException exception: " + e.getMessage() + " for url " + request.url() + ". Throw NoConnectionException.");
                throw new NoConnectionException(chain.request(), "Request failed on the active network from the device.");
            }
            throw new NoConnectionException(chain.request(), "Request failed on the active network from the device.");
        }

        /**
         * Retries on cellular when a cellular network turns up within five seconds.
         */
        Response tryRequestOnCellularIfAvailable(Chain chain, Request request, Response proceededResponse) throws NoConnectionException, SSLException {
            Network networkCell;
            networkCell = this.getCellularNetwork();
            if (networkCell != null) {
                UniteAscomLogger.d("Cellular network is active. Request is tried on cellular data: " + request.url());
                // A separate client bound to the cellular socket factory, built per call without
                // this client's interceptors, timeouts or connection pool; the request already
                // carries the headers and host set upstream.
                OkHttpClient clientCell = new OkHttpClient.Builder().socketFactory(networkCell.getSocketFactory()).build();
                Request requestCellular = request.newBuilder().build();
                try {
                    // With a response from the primary network, that response is closed and
                    // whatever cellular returns, even a failure code, goes back to the caller.
                    if (proceededResponse != null) {
                        proceededResponse.close();
                        return clientCell.newCall(requestCellular).execute();
                    } else {
                        proceededResponse = clientCell.newCall(requestCellular).execute();
                        if (proceededResponse.isSuccessful()) {
                            return proceededResponse;
                        }
                        if (proceededResponse != null) {
                            UniteAscomLogger.w("Request on cellular: " + request.url() + " failed with response code: " + proceededResponse.code() + " and response message: " + proceededResponse.message());
                            if (proceededResponse.code() == 409 || proceededResponse.code() == 401) {
                                return proceededResponse;
                            } else {
                                // A failing cellular answer clears the Wi-Fi failure state and the
                                // pending check, so the next request tries the primary network
                                // again; this one then ends in NoConnectionException.
                                SettingsHelper.setWifiFailedLastTime(mSharedPreferences, false);
                                SettingsHelper.setWifiFailedAlarmCheckTime(mSharedPreferences, 0L);
                                PlatformUtilities.cancelAlarmToVerifyWiFiNetwork(mContext);
                                proceededResponse.close();
                            }
                        }
                    }
                } catch (IOException e) {
                    UniteAscomLogger.e("IOException exception: " + e.getMessage());
                    throw new NoConnectionException(chain.request(), e.getMessage());
                }
            } else {
                // Without cellular, the failed primary response is returned rather than an
                // exception, so the caller sees the server's status.
                if (proceededResponse != null) {
                    UniteAscomLogger.d("Cellular network is not active we will use the first attempt on primary network as response.");
                    return proceededResponse;
                }
                UniteAscomLogger.d("Cellular network is not active and we cannot use it to retry the request.");
                // Reached only with no primary response; the primary network is tried only if both
                // networks are still reported up, otherwise NoConnectionException follows.
                final boolean WIFI_AND_CELL_ACTIVE = this.bothWiFiAndCellularAreActive();
                if (WIFI_AND_CELL_ACTIVE) {
                    UniteAscomLogger.d("Trying to do the request on primary network because there is no firstAttemptResponse.");
                    return this.tryRequestOnPrimaryNetwork(chain, request);
                }
            }
            throw new NoConnectionException(chain.request(), "Request failed on all active networks from the device.");
        }

        /**
         * Blocks until the abandoned call finishes and closes its response; failures are ignored
         * because nothing waits for this result.
         */
        private static void closeLateResponse(Future<Response> future) {
            try {
                Response late = future.get();
                if (late != null) {
                    late.close();
                }
            } catch (ExecutionException | InterruptedException ignored) {
            }
        }

        /**
         * Asks the platform for a cellular network and waits up to five seconds for a callback.
         * The one-element array lets the callback hand the network back; null is returned when the
         * wait times out, the network is unavailable or the thread is interrupted. The callback is
         * unregistered after the wait in every case.
         */
        private Network getCellularNetwork() {
            UniteAscomLogger.d("Try to getCellularNetwork to apply it to the request to see if it will be successful on cellular.");
            Network[] cellularNetwork = new Network[ONE];
            final CountDownLatch latch = new CountDownLatch(ONE);
            NetworkRequest request = new NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR).build();

            ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    cellularNetwork[FIRST_ENTRY] = network;
                    latch.countDown();
                }

                @Override
                public void onUnavailable() {
                    latch.countDown();
                }
            };

            connectivityManager.requestNetwork(request, callback);

            try {
                latch.await(NUMBER_FIVE, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                UniteAscomLogger.w("Exception when trying to get cellular network in interceptor: " + e.getMessage());
            }

            connectivityManager.unregisterNetworkCallback(callback);
            return cellularNetwork[FIRST_ENTRY];
        }

        /**
         * True only when at least one network reports Wi-Fi transport and at least one reports
         * cellular transport, which may be different networks; networks without capabilities are
         * skipped and a missing manager gives false.
         */
        boolean bothWiFiAndCellularAreActive() {
            boolean result = false;
            ConnectivityManager connectivityManager = this.connectivityManager;
            if (connectivityManager == null) {
                return result;
            }

            Network[] networks = connectivityManager.getAllNetworks();

            boolean isWifiActive = false;
            boolean isCellularActive = false;

            for (Network network : networks) {
                NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
                if (capabilities != null) {
                    if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        isWifiActive = true;
                    }
                    if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        isCellularActive = true;
                    }
                }
            }

            if (isWifiActive && isCellularActive) {
                Log.d("NetworkHelper", "Both Wi-Fi and Cellular networks are active.");
            } else if (!isWifiActive && !isCellularActive) {
                Log.d("NetworkHelper", "No network is active.");
            }

            result = isWifiActive && isCellularActive;
            return result;
        }
    }
}
