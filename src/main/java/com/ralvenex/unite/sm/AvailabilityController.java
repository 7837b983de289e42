/*
 * Keeps the user's availability status in a process-wide singleton, fetching or setting it through
 * the user manager service with Retrofit and pushing each result to registered listeners. Both
 * kinds of request end in handleResponse, which stores a non-null status other than OFFLINE and
 * notifies listeners; an OFFLINE reply instead triggers an update to AVAILABLE. Failures and error
 * codes notify listeners without changing the stored status. Listeners are held weakly and get the
 * current state when they register.
 */
package com.ralvenex.unite.sm;

import com.ralvenex.services.ServiceProvider;
import com.ralvenex.unite.um.models.AvailabilityObject;
import com.ralvenex.unite.um.models.AvailabilityStatus;
import com.ralvenex.unite.utilities.MyLog;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Collections;
import java.util.Date;
import java.util.Set;
import java.util.WeakHashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressWarnings("WeakerAccess")
public final class AvailabilityController {
    private static final String TAG = AvailabilityController.class.getSimpleName();

    /**
     * Created lazily on the first getInstance call and then reused.
     */
    private static AvailabilityController sInstance;

    public static AvailabilityController getInstance() {
        if (sInstance == null) {
            sInstance = new AvailabilityController();
        }
        return sInstance;
    }

    /**
     * Starts OFFLINE, so the first actualizeAvailabilityStatusIfNeeded call fetches from the
     * server.
     */
    private AvailabilityStatus mAvailabilityStatus = AvailabilityStatus.OFFLINE;
    private int mAvailabilityConnectionStatus = AvailabilityConnectionStatus.OK;
    /**
     * A set view over a WeakHashMap, so a listener drops out once nothing else references it;
     * membership follows the listener's equals and hashCode.
     */
    private Set<AvailabilityControllerCallbacks> mCallbacks = Collections.newSetFromMap(new WeakHashMap<>());

    private AvailabilityController() {

    }

    /**
     * Fetches only while no usable status is known (null or OFFLINE) and the connection status is
     * OK; once a status such as AVAILABLE is stored, further calls do nothing.
     */
    public void actualizeAvailabilityStatusIfNeeded() {
        if ( (mAvailabilityStatus == null || mAvailabilityStatus == AvailabilityStatus.OFFLINE)  &&
                mAvailabilityConnectionStatus == AvailabilityConnectionStatus.OK) {
            actualizeAvailabilityStatus();
        }
    }

    /**
     * Asynchronous through enqueue; the stored status changes only in handleResponse when the
     * reply arrives.
     */
    private void actualizeAvailabilityStatus() {
        MyLog.i(TAG, "Actualizing availability status.");
        Call<AvailabilityObject> availabilityRequest = ServiceProvider.getUserManagerService().getAvailabilityStatus();
        availabilityRequest.enqueue(new Callback<AvailabilityObject>() {
            @Override
            public void onResponse(Call<AvailabilityObject> call, Response<AvailabilityObject> response) {
                handleResponse(response);
            }

            @Override
            public void onFailure(Call<AvailabilityObject> call, Throwable throwable) {
                notifyOnAvailabilityStatusRequestFailed();
            }
        });
    }

    /**
     * Sends the requested status stamped with the current time in epoch milliseconds; the stored
     * status changes only when the server's reply is handled.
     */
    public void updateAvailabilityStatus(AvailabilityStatus newAvailabilityStatus) {
        MyLog.i(TAG, "Updating availability status with a " + newAvailabilityStatus);

        AvailabilityObject transferObject = new AvailabilityObject();
        transferObject.setStatus(newAvailabilityStatus);
        transferObject.setTimestamp(new Date().getTime());

        Call<AvailabilityObject> changeAvailabilityRequest = ServiceProvider.getUserManagerService().setAvailabilityStatus(transferObject);
        changeAvailabilityRequest.enqueue(new Callback<AvailabilityObject>() {
            @Override
            public void onResponse(Call<AvailabilityObject> call, Response<AvailabilityObject> response) {
                handleResponse(response);
            }

            @Override
            public void onFailure(Call<AvailabilityObject> call, Throwable throwable) {
                MyLog.w(TAG, "Failed to update availability status with exception " + throwable);
                notifyOnAvailabilityStatusRequestFailed();
            }
        });
    }

    /**
     * Shared by fetch and update replies. A 2xx reply of OFFLINE sends a new request for
     * AVAILABLE, whose reply comes back here. Any other non-null status is stored and broadcast,
     * and a null status is ignored with no callback. A non-2xx reply reports failure to listeners.
     */
    private void handleResponse(Response<AvailabilityObject> response) {
        if (response.isSuccessful()) {
            AvailabilityStatus receivedAvailabilityStatus = response.body().getStatus();
            MyLog.i(TAG, "Received new availability status = " + receivedAvailabilityStatus);
            if (receivedAvailabilityStatus == AvailabilityStatus.OFFLINE) {
                updateAvailabilityStatus(AvailabilityStatus.AVAILABLE);
            } else {
                if (receivedAvailabilityStatus != null) {
                    mAvailabilityStatus = receivedAvailabilityStatus;
                    notifyOnAvailabilityStatusChanged();
                }
            }
        } else {
            MyLog.w(TAG, "Failed to get/update availability status = " + response.code());
            notifyOnAvailabilityStatusRequestFailed();
        }
    }

    private void notifyOnAvailabilityStatusChanged() {
        for (AvailabilityControllerCallbacks callbacks : mCallbacks) {
            callbacks.onAvailabilityStatusChanged(mAvailabilityStatus);
        }
    }

    private void notifyOnAvailabilityStatusRequestFailed() {
        for (AvailabilityControllerCallbacks callbacks : mCallbacks) {
            callbacks.onAvailabilityStatusRequestFailed();
        }
    }

    /**
     * Calls the new listener right away with the current status and connection status so it starts
     * in sync, then adds it; registering the same listener twice keeps one entry but calls it
     * again.
     */
    public void registerListener(AvailabilityControllerCallbacks callbacks) {
        if (callbacks == null) {
            return;
        }
        callbacks.onAvailabilityStatusChanged(mAvailabilityStatus);
        callbacks.onAvailabilityConnectionStatusUpdated(mAvailabilityConnectionStatus);
        mCallbacks.add(callbacks);
    }

    public void unregisterListener(AvailabilityControllerCallbacks callbacks) {
        if (callbacks == null) {
            return;
        }
        mCallbacks.remove(callbacks);
    }

    public interface AvailabilityControllerCallbacks {
        void onAvailabilityStatusChanged(AvailabilityStatus newAvailabilityStatus);
        void onAvailabilityStatusRequestFailed();
        void onAvailabilityConnectionStatusUpdated(@AvailabilityConnectionStatus int connectionStatus);
    }

    /**
     * Source-retention annotation grouping the int connection codes and marking int parameters
     * such as the one in onAvailabilityConnectionStatusUpdated; it has no runtime effect.
     */
    @Retention(value = RetentionPolicy.SOURCE)
    public @interface AvailabilityConnectionStatus {
        int OK = 200;
        int TEMPORARY_LOSS = 201;
        int PERMANENT_LOSS = 202;
    }
}
