/*
 * MdaClient binds the app to the MDA service that MdaServiceValidator finds, and forwards each
 * IMdaClient call to one MdaServiceConnection after checking the connection. Two flags make up the
 * connected state: mServiceBound, the result of bindService here, and the connection's own
 * isServiceConnected. Both must be true before most calls may run. Connect results go to the
 * listener on the main thread through MdaSdkCore. Credential reads and writes, unsubscribe,
 * disconnect and finalization each ask SecureStringsManager to free up secure strings.
 */
package com.zenvovo.imda.sdk.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.zenvovo.imda.sdk.MdaSdk;
import com.zenvovo.imda.sdk.MdaServiceValidator;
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
import com.zenvovo.imda.sdk.notifications.MdaCriticalAlarmSessionFactory;
import com.zenvovo.imda.sdk.utils.logger.MdaSdkLogger;
import com.zenvovo.imda.sdk.utils.secure.SecureString;
import com.zenvovo.imda.sdk.utils.secure.SecureStringsManager;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The IMdaClient interface implementation.
 * Instance of this class can be obtained by calling "MdaSdk.createClient"
 */
class MdaClient implements IMdaClient {
    /**
     * Used to start, bind and unbind the service, and handed to each critical alarm session that
     * is created.
     */
    private Context mContext;
    /**
     * Created once in the constructor and reused across every connect and disconnect cycle; it
     * gets the binding callbacks and carries each remote call.
     */
    private MdaServiceConnection mServiceConnection;

    //  Connection listener to MDA service
    private IMdaServiceConnectionListener mServiceConnectionListener;
    /**
     * Holds the result of the last bindService call; true means a binding exists that must be
     * released with unbindService, even while the service has not connected yet.
     */
    private boolean mServiceBound = false;

    /**
     * A null context is rejected here, so later uses of mContext need no null checks.
     */
    MdaClient(Context context) {
        if (context == null) {
            throw new InvalidParameterException("context parameter is null");
        }

        mContext = context;
        mServiceConnection = new MdaServiceConnection();

        MdaSdkLogger.i("MdaClient instantiated, client SDK version: " + MdaSdk.getVersionName());
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void connect(IMdaServiceConnectionListener listener) {
        if (listener == null) {
            throw new InvalidParameterException("listener parameter is null");
        }

        MdaSdkLogger.i("Connecting to IdentityService provider, SDK version: " + MdaSdk.getVersionName());
        // The listener is kept both here and on the connection, so failures raised in this class
        // and events raised by the connection reach the same listener; a second connect replaces
        // the first listener.
        mServiceConnectionListener = listener;
        mServiceConnection.setServiceConnectionListener(listener);
        // When already connected no new binding is made, but onConnected is still posted, so
        // callers get the same asynchronous callback either way.
        if (isConnected()) {
            MdaSdkLogger.i("Already bound to MDA service");
            MdaSdkCore.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // The field is read when the runnable runs, not when it is posted; a
                    // disconnect in between sets it to null and suppresses the callback.
                    if (mServiceConnectionListener != null) {
                        mServiceConnectionListener.onConnected();
                    }
                }
            });
        } else {
            try {
                MdaSdkLogger.i("Initiating connection to MdaIdentityService");
                ComponentName componentName = MdaServiceValidator.getServiceComponentName(mContext);

                // A null component means no provider service was found, so binding is not tried
                // and noServiceProviderInstalled is reported.
                if (componentName == null) {
                    notifyConnectionFailed(MdaSdkResult.noServiceProviderInstalled);
                } else {

                    Intent mdaServiceIntent = new Intent();
                    mdaServiceIntent.setPackage(mContext.getPackageName());
                    mdaServiceIntent.setComponent(componentName);

                    // The service is started as well as bound, so under Android rules it is not
                    // destroyed merely because this client unbinds.
                    mContext.startService(mdaServiceIntent);
                    // A true result only means the request was accepted; the actual connection
                    // arrives later through mServiceConnection's callbacks.
                    mServiceBound = mContext.bindService(mdaServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
                    MdaSdkLogger.i("MdaIdentityService binding result: " + mServiceBound);

                    if (!mServiceBound) {
                        //notify listener when unable to bind
                        notifyConnectionFailed(MdaSdkResult.serviceBindingFailed);
                    }
                }
            } catch (Exception ex) {
                // Any exception from looking up, starting or binding the service is caught here
                // and reported as exceptionConnectingToService, not thrown to the caller.
                MdaSdkLogger.x("SecurityException: can't bind to  AIDL MDA Service, check permission in Manifest", ex);

                //notify listener when unable to bind
                notifyConnectionFailed(MdaSdkResult.exceptionConnectingToService);
            }
        }
    }

    /**
     * Failures are posted to the main thread, the same thread used for onConnected.
     */
    private void notifyConnectionFailed(final MdaSdkResult mdaSdkResult) {
        MdaSdkCore.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (mServiceConnectionListener != null) {
                    mServiceConnectionListener.onConnectionFailed(mdaSdkResult);
                }
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void disconnect() {
        // When not connected, the listener references and secure strings are cleared, and a
        // binding that is still pending or whose service died is released.
        if (!isConnected()) {
            MdaSdkLogger.i("MDA client is not connected to MDA");
            //clear listener references
            mServiceConnectionListener = null;
            mServiceConnection.setServiceConnectionListener(null);

            // Reached when bindService succeeded but the service is not connected, either still
            // pending or dropped; the flag is cleared before unbinding, so a second disconnect
            // does not unbind twice.
            if (mServiceBound) {
                mServiceBound = false;
                mContext.unbindService(mServiceConnection);
            }

            SecureStringsManager.getInstance().freeUpSecureStrings();

            return;
        }

        // The flag is cleared first, so isConnected turns false at once and calls made during
        // teardown fail in checkConnection.
        mServiceBound = false;
        // Event subscriptions are dropped while the service is still bound, before unbindService.
        mServiceConnection.unsubscribeFromMdaEvents();
        mServiceConnectionListener = null;
        mServiceConnection.setServiceConnectionListener(null);

        mContext.unbindService(mServiceConnection);

        SecureStringsManager.getInstance().freeUpSecureStrings();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isConnected() {
        // mServiceBound alone turns true as soon as bindService accepts, before the service is
        // reachable, so the connection's own state is needed as well.
        return mServiceBound && mServiceConnection.isServiceConnected();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getServerApiVersion() throws MdaSdkException {
        checkConnection();
        return mServiceConnection.getServerVersion();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public MdaState getMdaState() throws MdaSdkException {
        checkConnection();
        return mServiceConnection.getMdaState();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IMdaUserIdentity getUserIdentity() throws MdaSdkException {
        checkConnection();

        return mServiceConnection.getUserIdentity();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IMdaUserCredentials getUserCredentials(CredentialField... fields) throws MdaSdkException {
        checkConnection();

        // Get The credential fields by their string identifiers
        List<String> credentialFieldNames = new ArrayList<>();

        // Each CredentialField becomes its string id. An empty argument list gives an empty array,
        // which is passed on as is and does not become the no-argument call for all fields.
        for (CredentialField field : fields) {
            credentialFieldNames.add(field.getId());
        }

        // This runs before the fetch, so the credentials returned by this call are created after
        // the free-up.
        SecureStringsManager.getInstance().freeUpSecureStrings();

        return new MdaUserCredentials(mServiceConnection.getUserCredentials(credentialFieldNames.toArray(new String[0])));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IMdaUserCredentials getUserCredentials() throws MdaSdkException {
        checkConnection();

        SecureStringsManager.getInstance().freeUpSecureStrings();

        return new MdaUserCredentials(mServiceConnection.getUserCredentials());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IMdaUserCredentials getUserCredentials(String... identifiers) throws MdaSdkException {
        checkConnection();

        SecureStringsManager.getInstance().freeUpSecureStrings();

        return new MdaUserCredentials(mServiceConnection.getUserCredentials(identifiers));
    }

    /**
     * Unlike most calls this one does not throw: not being connected is logged and turned into
     * exceptionOnSdkClientSide, and other results come from the service.
     */
    @Override
    public MdaSdkResult checkCanSetUserCredentials() {
        try {
            checkConnection();
        } catch (MdaSdkException ex) {
            MdaSdkLogger.x(ex);
            return MdaSdkResult.exceptionOnSdkClientSide;
        }

        return mServiceConnection.checkCanSetUserCredentials();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setUserCredentials(Map<CredentialField, SecureString> credentialMap) throws MdaSdkException {
        // The null check comes before the connection check, so a null map gives
        // InvalidParameterException even when disconnected.
        if (credentialMap == null) {
            throw new InvalidParameterException("credentials parameter is null");
        }

        checkConnection();

        // The map is rekeyed from CredentialField to its string id for the service call; a null
        // key would fail with NullPointerException in getKey().getId().
        Map<String, SecureString> mdaCredentialMap = new HashMap<>(credentialMap.size());

        for (Map.Entry<CredentialField, SecureString> credentialFieldEntry : credentialMap.entrySet()) {
            mdaCredentialMap.put(credentialFieldEntry.getKey().getId(), credentialFieldEntry.getValue());
        }

        mServiceConnection.setUserCredentials(mdaCredentialMap);
        // Runs only after the service call returns; if setUserCredentials throws, this line is
        // skipped.
        SecureStringsManager.getInstance().freeUpSecureStrings();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void subscribeForMdaEvents(IMdaEventsListener mdaEventsListener) throws MdaSdkException {
        if (mdaEventsListener == null) {
            throw new InvalidParameterException("listener parameter is null");
        }

        checkConnection();
        mServiceConnection.subscribeForMdaEvents(mdaEventsListener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void subscribeForMdaEvent(MdaEvent mdaEvent, IMdaEventsListener mdaEventsListener) throws MdaSdkException {
        if (mdaEvent == null) {
            throw new InvalidParameterException("event parameter is null");
        }
        if (mdaEventsListener == null) {
            throw new InvalidParameterException("listener parameter is null");
        }

        checkConnection();
        mServiceConnection.subscribeForMdaEvent(mdaEvent, mdaEventsListener);
    }

    @Override
    public void unsubscribeFromMdaEvents() {
        // No connection check, so this can be called in any state.
        mServiceConnection.unsubscribeFromMdaEvents();
        SecureStringsManager.getInstance().freeUpSecureStrings();
    }

    // Internals
    // Check that the client on service connected state
    private void checkConnection() throws MdaSdkException {
        // Shared gate for most calls; when either connection flag is false it throws with
        // noConnectionToService.
        if (!isConnected()) {
            throw new MdaSdkException(MdaSdkResult.noConnectionToService, "Client not connected to MDA");
        }
    }

    /**
     * open session for critical alarm <br/>
     * after session is open, call activateCriticalAlarmSession() then at the end call closeCriticalAlarmSession()
     *
     * @return UUID of session to pass to activateCriticalAlarmSession()
     * @throws MdaSdkException if client is not connected to MDA
     */
    public UUID openCriticalAlarmSession() throws MdaSdkException {
        checkConnection();

        return mServiceConnection.openCriticalAlarmSession();
    }

    /**
     * activate session for critical alarm
     *
     * @param openSessionKey the UUID of session open by a call to openCriticalAlarmSession()
     * @return {@link IMdaCriticalAlarmSession} instance for the activated session
     * @throws MdaSdkException if client is not connected to MDA or the call fails
     */
    public IMdaCriticalAlarmSession activateCriticalAlarmSession(UUID openSessionKey) throws MdaSdkException {
        if (openSessionKey == null) {
            throw new InvalidParameterException("sessionUuid parameter is null");
        }

        checkConnection();

        // The service call comes first, so the local session object is made only if activation did
        // not throw.
        mServiceConnection.activateCriticalAlarmSession(openSessionKey);

        // The session is built from the key and the context only, not from the service connection.
        return MdaCriticalAlarmSessionFactory.create(openSessionKey, mContext);
    }

    /**
     * close critical alarm session
     *
     * @param openSessionKey the UUID of session open by a call to openCriticalAlarmSession()
     * @throws MdaSdkException if client is not connected to MDA or the call fails
     */
    public void closeCriticalAlarmSession(UUID openSessionKey) throws MdaSdkException {
        if (openSessionKey == null) {
            throw new InvalidParameterException("sessionUuid parameter is null");
        }

        checkConnection();

        mServiceConnection.closeCriticalAlarmSession(openSessionKey);
    }

    @Override
    public void log(MdaLogSeverity severity, String message) {
        if (message == null) {
            throw new InvalidParameterException("message parameter is null");
        }
        if (severity == null) {
            throw new InvalidParameterException("severity parameter is null");
        }
        // Unlike other calls, log drops the message silently when not connected, although null
        // arguments still throw.
        try {
            checkConnection();
        } catch (MdaSdkException e) {
            // ignore
            return;
        }

        mServiceConnection.log(severity, message);
    }

    @Override
    public void handleExternalEvent(MdaSdk.ExternalEvent externalEvent) throws MdaSdkException {
        if (externalEvent == null) {
            throw new InvalidParameterException("externalEvent parameter is null");
        }

        checkConnection();

        mServiceConnection.handleExternalEvent(externalEvent);
    }

    /**
     * Also frees secure strings when a client is garbage collected without a disconnect call.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Force deletion
        SecureStringsManager.getInstance().freeUpSecureStrings();
    }
}
