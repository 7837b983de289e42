/*
 * Routes each start command to one of two jobs. Notification intents feed the table of responses
 * waiting for the server's acknowledgement. Every other start, including a system restart,
 * broadcasts the current connection state. The pending table lives in one
 * UpdateAlertAfterResponseAcknowledgementReceived built in onCreate, so it lives as long as this
 * service instance.
 */
package com.ralvenex.unite.sm;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.IBinder;

import androidx.preference.PreferenceManager;

import com.ralvenex.messagemgr.AxessMessageMgrService;
import com.ralvenex.unite.capability.AlertResponseAcknowledgement;
import com.ralvenex.unite.capability.Notification;
import com.ralvenex.unite.utilities.SettingsHelper;
import com.ralvenex.unite.utilities.UpdateAlertAfterResponseAcknowledgementReceived;

/**
 * Holds each alert response until the server acknowledges it, then has the alert updated, and
 * answers state requests from SupervisionManager. Bound by StartSupervisionServiceWorker only to
 * create it.
 */
public class SupervisionManagementService extends Service {

    private UpdateAlertAfterResponseAcknowledgementReceived mPendingResponses;

    @Override
    public void onCreate() {
        super.onCreate();
        mPendingResponses = new UpdateAlertAfterResponseAcknowledgementReceived(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new Binder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as on a sticky restart, goes to sendState, as do ACTION_STATE_REQ and
        // ACTION_ASCOM_LOGIN_INSTALLED.
        if (intent != null && Notification.NOTIFICATION.equals(intent.getAction())) {
            onResponseAcknowledgement(intent);
        } else {
            sendState();
        }
        // After the process is killed, the system recreates the service and calls this again with
        // a null intent.
        return START_STICKY;
    }

    /**
     * With EXTRA_USP_TYPE the response was just sent and waits; without it, it is the server's
     * acknowledgement, pushed through the socket or DECT.
     */
    private void onResponseAcknowledgement(Intent intent) {
        AlertResponseAcknowledgement acknowledgement = (AlertResponseAcknowledgement) Notification.from(intent);
        String uspType = intent.getStringExtra(AlertResponseAcknowledgement.EXTRA_USP_TYPE);
        // The extra is absent on acknowledgements, so the value is 0 there; only the confirmation
        // and call-setup branches use it.
        int status = intent.getIntExtra(AlertResponseAcknowledgement.EXTRA_USP_TO_UPDATE_ON_ACKNOWLEDGMENT, 0);
        if ("pagingConfirmationResponse".equals(uspType)) {
            mPendingResponses.putUspConfirmationInHashMapToWaitForAcknowledgement(acknowledgement.getId(), status);
        } else if ("callSetupResponse".equals(uspType)) {
            mPendingResponses.putUspCallSetupInHashMapToWaitForAcknowledgement(acknowledgement.getId(), status);
        } else if ("imResponse".equals(uspType)) {
            mPendingResponses.putUspImOptionInHashMapToWaitForAcknowledgement(
                    intent.getParcelableExtra(AxessMessageMgrService.INTENT_EXTRA_PAGING),
                    intent.getParcelableExtra(AxessMessageMgrService.INTENT_EXTRA_USP_OPTION));
        } else {
            // The DECT flag is set only for an origin of exactly "Dect"; a null origin counts as
            // not DECT.
            mPendingResponses.updateUspBasedOnAcknowledgement(acknowledgement.getId(), this, "Dect".equals(acknowledgement.getOrigin()));
        }
    }

    /**
     * 2 without a network, 1 while the last request to the server failed, else 0.
     */
    private void sendState() {
        // getActiveNetworkInfo returns null when there is no default network, which counts the
        // same as a network that is not connected.
        NetworkInfo network = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The network is tested first: offline gives 2 even if the last request failed, and online
        // with a failed last request gives 1.
        int code = network == null || !network.isConnected() ? 2 : SettingsHelper.isWifiRequestFailedLastTime(preferences) ? 1 : 0;
        sendBroadcast(new Intent(SupervisionManager.ACTION_STATE_RESP).putExtra(SupervisionManager.EXTRA_CODE, code));
    }
}
