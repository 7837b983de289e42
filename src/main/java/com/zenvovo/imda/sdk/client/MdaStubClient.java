/*
 * Implements IMdaClient without any service, holding one failure reason given at construction and
 * reporting it from its calls. connect hands that reason to onConnectionFailed on the main thread.
 * Methods that return data or act on the service throw MdaSdkException with result failure and a
 * message naming the reason, while disconnect, log, unsubscribe and close do nothing. isConnected
 * is always false, and checkCanSetUserCredentials returns the stored reason instead of throwing.
 */
package com.zenvovo.imda.sdk.client;

import com.zenvovo.imda.sdk.MdaSdk;
import com.zenvovo.imda.sdk.client.callbacks.IMdaEventsListener;
import com.zenvovo.imda.sdk.client.callbacks.IMdaServiceConnectionListener;
import com.zenvovo.imda.sdk.common.CredentialField;
import com.zenvovo.imda.sdk.common.MdaEvent;
import com.zenvovo.imda.sdk.common.MdaLogSeverity;
import com.zenvovo.imda.sdk.common.MdaSdkResult;
import com.zenvovo.imda.sdk.common.MdaState;
import com.zenvovo.imda.sdk.exceptions.MdaSdkException;
import com.zenvovo.imda.sdk.models.IMdaUserCredentials;
import com.zenvovo.imda.sdk.models.IMdaUserIdentity;
import com.zenvovo.imda.sdk.notifications.IMdaCriticalAlarmSession;
import com.zenvovo.imda.sdk.utils.logger.MdaSdkLogger;
import com.zenvovo.imda.sdk.utils.secure.SecureString;

import java.util.Map;
import java.util.UUID;

class MdaStubClient implements IMdaClient {

    /**
     * Result reported by connect and checkCanSetUserCredentials, and included in the message of
     * every exception thrown here.
     */
    private MdaSdkResult mCommonFailureReason;

    MdaStubClient(MdaSdkResult commonFailureReason) {
        MdaSdkLogger.w("Created stub MdaClient instance. Reason: " + commonFailureReason);
        mCommonFailureReason = commonFailureReason;
    }

    @Override
    public void connect(final IMdaServiceConnectionListener finalCallback) {
        // The failure is delivered on the main thread through runOnMainThread, as the real
        // connection delivers its callbacks, so the listener is not called from inside connect
        // itself.
        MdaSdkCore.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                finalCallback.onConnectionFailed(mCommonFailureReason);
            }
        });
    }

    @Override
    public void disconnect() {
        // noop
    }

    @Override
    public boolean isConnected() {
        return false;
    }

    @Override
    public long getServerApiVersion() throws MdaSdkException {
        // Thrown exceptions carry result failure, not the stored reason; the reason appears only
        // in the message.
        throw new MdaSdkException(MdaSdkResult.failure, getFailureReasonMessage());
    }

    @Override
    public MdaState getMdaState() throws MdaSdkException {
        throw new MdaSdkException(MdaSdkResult.failure, getFailureReasonMessage());
    }

    @Override
    public IMdaUserIdentity getUserIdentity() throws MdaSdkException {
        throw new MdaSdkException(MdaSdkResult.failure, getFailureReasonMessage());
    }

    @Override
    public IMdaUserCredentials getUserCredentials(CredentialField... credentialFields) throws MdaSdkException {
        throw new MdaSdkException(MdaSdkResult.failure, getFailureReasonMessage());
    }

    @Override
    public IMdaUserCredentials getUserCredentials() throws MdaSdkException {
        throw new MdaSdkException(MdaSdkResult.failure, getFailureReasonMessage());
    }

    @Override
    public IMdaUserCredentials getUserCredentials(String... credentialFields) throws MdaSdkException {
        throw new MdaSdkException(MdaSdkResult.failure, getFailureReasonMessage());
    }

    @Override
    public MdaSdkResult checkCanSetUserCredentials() {
        // Returns the stored reason as a result code instead of throwing.
        return mCommonFailureReason;
    }

    @Override
    public void setUserCredentials(Map<CredentialField, SecureString> credentials) throws MdaSdkException {
        throw new MdaSdkException(MdaSdkResult.failure, getFailureReasonMessage());
    }

    @Override
    public void log(MdaLogSeverity logSeverity, String message) {
        // no-op
    }

    @Override
    public void subscribeForMdaEvents(IMdaEventsListener mdaListener) throws MdaSdkException {
        throw new MdaSdkException(MdaSdkResult.failure, getFailureReasonMessage());
    }

    @Override
    public void subscribeForMdaEvent(MdaEvent eventType, IMdaEventsListener mdaListener) throws MdaSdkException {
        throw new MdaSdkException(MdaSdkResult.failure, getFailureReasonMessage());
    }

    @Override
    public void unsubscribeFromMdaEvents() {
        // noop
    }

    @Override
    public UUID openCriticalAlarmSession() throws MdaSdkException {
        throw new MdaSdkException(MdaSdkResult.failure, getFailureReasonMessage());
    }

    @Override
    public IMdaCriticalAlarmSession activateCriticalAlarmSession(UUID sessionUuid) throws MdaSdkException {
        throw new MdaSdkException(MdaSdkResult.failure, getFailureReasonMessage());
    }

    /**
     * Returns without error, so code that always closes sessions needs no special case for this
     * client.
     */
    @Override
    public void closeCriticalAlarmSession(UUID sessionUuid) throws MdaSdkException {
        // No error for this routine
    }

    @Override
    public void handleExternalEvent(MdaSdk.ExternalEvent externalEvent) throws MdaSdkException {
        throw new MdaSdkException(MdaSdkResult.failure, getFailureReasonMessage());
    }

    /**
     * Builds the message used by every throwing method in this class.
     */
    private String getFailureReasonMessage() {
        return "MdaClient error: " + mCommonFailureReason;
    }
}
