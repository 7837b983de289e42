package com.zenvovo.imda.sdk.client;

import com.zenvovo.imda.sdk.MdaSdk;
import com.zenvovo.imda.sdk.client.callbacks.IMdaServiceConnectionListener;
import com.zenvovo.imda.sdk.common.MdaSdkResult;
import com.zenvovo.imda.sdk.exceptions.MdaSdkException;
import com.zenvovo.imda.sdk.utils.logger.MdaSdkLogger;

import java.security.InvalidParameterException;

/**
 * This class represents an MDA operation.
 * It connects to MDA service if needed and performs user given code over IMdaClient interface.
 */
public class MdaClientOperation {

    private static final long DEFAULT_CONNECTION_TIMEOUT_MS = 3000;
    private long mConnectionTimeout = DEFAULT_CONNECTION_TIMEOUT_MS;
    /**
     * Set only by the timeout. It stops onDisconnected() from triggering a reconnect after a
     * timed-out attempt.
     */
    private boolean mIsOperationFailed = false;

    private final MdaClientManager mMdaClientManager;
    private final IMdaOperationRunnable mMdaOperationRunnable;

    /**
     * Runs on the main thread when the connection is not made in time. disconnect() clears the
     * client's listeners, so a late onConnected() is not delivered after the timeout was reported.
     */
    private final Runnable mTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            mIsOperationFailed = true;
            mMdaClientManager.getMdaClient().disconnect();
            handleFailure(MdaSdkResult.timeout);
        }
    };
    private IMdaFailureOperationRunnable mFailureRunnable;

    /**
     * MdaOperationRunnable to be executed over MDA client.
     */
    public interface IMdaOperationRunnable {
        /**
         * Called with IMdaClient interface instance if MDA connection succeeded.
         * A user should implement his code and call MDA client API in this callback.
         *
         * @param mdaClient an instance of MDA client to be used for MDA communications.
         * @throws MdaSdkException if an MDA client call fails
         */
        void run(IMdaClient mdaClient) throws MdaSdkException;
    }

    /**
     * onFailure handler for a Runnable that can be executed if set in onFailure method.
     */
    public interface IMdaFailureOperationRunnable {
        /**
         * Called when an MDA operation failed.
         *
         * @param result the failure reason
         */
        void run(MdaSdkResult result);
    }

    public MdaClientOperation(MdaClientManager mdaClientManager, IMdaOperationRunnable mdaOperationRunnable) {
        if (mdaClientManager == null) {
            throw new InvalidParameterException("mdaClientManager parameter is null");
        }
        if (mdaOperationRunnable == null) {
            throw new InvalidParameterException("mdaOperationRunnable parameter is null");
        }
        mMdaClientManager = mdaClientManager;
        mMdaOperationRunnable = mdaOperationRunnable;
    }

    /**
     * Sets the handler to be called when MDA operation failed by any reason.
     *
     * @param failureRunnable the handler for MDA operation failure
     * @return instance of MdaClientOperation
     */
    public MdaClientOperation onFailure(IMdaFailureOperationRunnable failureRunnable) {
        if (failureRunnable == null) {
            throw new InvalidParameterException("failureRunnable parameter is null");
        }
        mFailureRunnable = failureRunnable;
        return this;
    }

    /**
     * Execute MdaOperationRunnable on MDA client.
     * If needed, this function tries to connect to MDA client before running MdaOperationRunnable
     */
    public void run() {
        // Already connected: the operation runs synchronously on the caller's thread.
        if (mMdaClientManager.getMdaClient().isConnected()) {

            handleMdaOperation();
        } else {
            // Checked before the timeout is scheduled, so no pending timeout is left behind.
            // onFailure() must be set before run(), because this failure is reported immediately.
            if (!MdaSdk.isServiceAvailable(mMdaClientManager.getContext())) {
                handleFailure(MdaSdkResult.mdaIsNotInstalled);
                return;
            }
            MdaSdkCore.getInstance().runOnMainThread(mTimeoutRunnable, mConnectionTimeout);
            // This replaces the client's connection listener, so an earlier operation still
            // waiting to connect no longer receives callbacks.
            mMdaClientManager.getMdaClient().connect(new IMdaServiceConnectionListener() {
                @Override
                public void onConnected() {
                    // Both outcomes cancel the timeout so it cannot report a second failure.
                    MdaSdkCore.getInstance().removeCallbacks(mTimeoutRunnable);
                    MdaSdkLogger.i("MdaClient connection established, handling MdaOperationRunnable");
                    handleMdaOperation();
                }

                @Override
                public void onConnectionFailed(MdaSdkResult result) {
                    MdaSdkCore.getInstance().removeCallbacks(mTimeoutRunnable);
                    handleFailure(result);
                }

                @Override
                public void onDisconnected() {
                    // Avoid unnecessary reconnect attempt if operation was failed (e.g. timeout error)
                    if (!mIsOperationFailed) {
                        MdaSdkLogger.w("MdaClient is disconnected from MdaIdentityService");
                        mMdaClientManager.onMdaClientDisconnected();
                    }
                }
            });
        }
    }

    /**
     * Sets connection timeout in milliseconds for this connection attempt.
     * Default timeout period is 3000 milliseconds.
     *
     * @param timeoutMS connection timeout interval
     * @return instance of MdaClientOperation
     */
    public MdaClientOperation timeout(long timeoutMS) {
        // Zero is accepted and makes the timeout fire on the next pass of the main thread.
        if (timeoutMS < 0) {
            throw new InvalidParameterException("Parameter timeoutMS is negative");
        }
        mConnectionTimeout = timeoutMS;
        return this;
    }

    /**
     * Only MdaSdkException is turned into a failure callback. Runtime exceptions propagate to
     * whichever thread called this.
     */
    private void handleMdaOperation() {
        try {
            mMdaOperationRunnable.run(mMdaClientManager.getMdaClient());
        } catch (MdaSdkException mdaError) {
            handleFailure(mdaError.getMdaError());
        }
    }

    private void handleFailure(MdaSdkResult error) {
        MdaSdkLogger.e("MdaClientOperation failed. Error: " + error.name());
        // Without a handler set by onFailure(), the failure is only logged.
        if (mFailureRunnable != null) {
            mFailureRunnable.run(error);
        }
    }
}
