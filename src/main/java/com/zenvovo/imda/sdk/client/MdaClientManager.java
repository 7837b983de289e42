package com.zenvovo.imda.sdk.client;

import android.content.Context;

import com.zenvovo.imda.sdk.MdaSdk;
import com.zenvovo.imda.sdk.client.callbacks.IMdaServiceConnectionListener;
import com.zenvovo.imda.sdk.common.MdaSdkResult;
import com.zenvovo.imda.sdk.utils.logger.MdaSdkLogger;

import java.security.InvalidParameterException;

/**
 * This class can be used by applications in order to use MDA services.
 * It connects/disconnects and retrieves an IMdaClient interface instance.
 */
public class MdaClientManager {
    private Context mContext;
    private IMdaClient mMdaClient;

    /**
     * Connects to a MDA service.
     */
    public void connect() {
        // Skipping here keeps the listener of the current connection in place, because connect()
        // would replace it.
        if (getMdaClient().isConnected()) {
            MdaSdkLogger.i("MdaClientManager.connect() skipped IMdaClient is already connected");
            return;
        }
        // This listener reconnects through onMdaClientDisconnected() whenever the service drops.
        getMdaClient().connect(mConnectionListener);
    }

    /**
     * Disconnects from a MDA service
     */
    public void disconnect() {
        if (mMdaClient == null) {
            return;
        }
        mMdaClient.disconnect();
    }

    /**
     * Creates a MDA operation.
     *
     * @param mdaOperationRunnable a user given code to be executed over MDA client
     * @return instance of MdaClientOperation
     */
    public MdaClientOperation call(MdaClientOperation.IMdaOperationRunnable mdaOperationRunnable) {
        if (mdaOperationRunnable == null) {
            throw new InvalidParameterException("mdaOperationRunnable parameter is null");
        }
        return new MdaClientOperation(this, mdaOperationRunnable);
    }


    /**
     * Created lazily from mContext, which only getInstance() sets, so the manager should be
     * obtained through getInstance().
     */
    IMdaClient getMdaClient() {
        if (mMdaClient == null) {
            mMdaClient = MdaSdk.createClient(mContext);
        }
        return mMdaClient;
    }

    Context getContext() {
        return mContext;
    }

    void onMdaClientDisconnected() {
        // Reconnects only while MDA is installed, so an uninstalled provider does not cause
        // repeated connect attempts.
        if (MdaSdk.isMdaInstalled(mContext)) {
            MdaSdkLogger.i("MdaClientManager: Reconnecting to MdaIdentityService");
            connect();
        } else {
            MdaSdkLogger.i("MdaClientManager: Skipped reconnecting to MdaIdentityService as IMA is not installed");
        }
    }

    private IMdaServiceConnectionListener mConnectionListener = new IMdaServiceConnectionListener() {
        @Override
        public void onConnected() {
            MdaSdkLogger.i("MdaClientManager: Connected to MdaIdentityService");
        }

        @Override
        public void onConnectionFailed(MdaSdkResult mdaSdkResult) {
            MdaSdkLogger.e("MdaClientManager: Failed to connected to MdaIdentityService. Error: " + mdaSdkResult.toString());
        }

        @Override
        public void onDisconnected() {
            MdaSdkLogger.w("MdaClientManager: Disconnected from  MdaIdentityService");
            onMdaClientDisconnected();
        }
    };

    /**
     * The holder class creates the single instance on first use, and JVM class initialisation
     * makes that creation thread-safe.
     */
    private static class Singleton {
        private static final MdaClientManager sInstance = new MdaClientManager();
    }

    /**
     * Get instance of MdaClientManager.
     *
     * @param context Android context, kept from the first call.
     * @return instance of MdaClientManager
     */
    public static MdaClientManager getInstance(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context parameter is null");
        }

        // Later contexts are ignored. Because the instance is static, the first context stays
        // referenced for the life of the process.
        if (Singleton.sInstance.mContext == null) {
            Singleton.sInstance.mContext = context;
        }
        return Singleton.sInstance;
    }
}
