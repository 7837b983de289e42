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
import com.zenvovo.imda.sdk.utils.secure.SecureString;

import java.util.Map;
import java.util.UUID;

/**
 * Interface for communication with the MDA service
 */
public interface IMdaClient {
    /**
     * <p>Function to initiate asynchronous connection to the Mobile Device Service provider.
     * </p><p>To release connection please call disconnect() function.<br/>
     * When the connection is established or an error occurs, the callback IMdaServiceConnectionListener.onConnected()
     * or onConnectionFailed() will be passed up to you<br/>
     * The IMdaServiceConnectionListener will receive event on the main thread<br/>
     * </p>
     *
     * @param listener callback to receive asynchronous events (can't be null)
     */
    void connect(IMdaServiceConnectionListener listener);

    /**
     * function to release connection to IMDA, after that will can be initiated by connect() once again
     */
    void disconnect();

    /**
     * check if connection with MDA is established
     *
     * @return true if connection established
     */
    boolean isConnected();

    /**
     * get MDA Api version that returned in handshake with MDA, version can be used to enable features if supported
     * preceded with call to {@link IMdaClient#isConnected()}
     *
     * @return version as long int
     * @throws MdaSdkException if client is not connected to MDA or error occurs while getting server version
     */
    long getServerApiVersion() throws MdaSdkException;

    /**
     * @return current state of MDA
     * @throws MdaSdkException if client is not connected to MDA or the call fails
     */
    MdaState getMdaState() throws MdaSdkException;

    /**
     * @return User Identity object containing user data
     * @throws MdaSdkException if client is not connected to MDA or the call fails
     */
    IMdaUserIdentity getUserIdentity() throws MdaSdkException;

    /**
     * retrieve user credential fields if provided
     *
     * @param fields specific required fields
     * @return IMdaUserCredentials subset of all user credentials
     * @throws MdaSdkException if client is not connected to MDA or the call fails
     */
    IMdaUserCredentials getUserCredentials(CredentialField... fields) throws MdaSdkException;

    /**
     * retrieve user credential fields if provided
     *
     * @return IMdaUserCredentials with all user credentials
     * @throws MdaSdkException if client is not connected to MDA or the call fails
     */
    IMdaUserCredentials getUserCredentials() throws MdaSdkException;

    /**
     * retrieve user credential fields if provided
     *
     * @param fields string array specific required fields
     * @return IMdaUserCredentials subset of all user credentials
     * @throws MdaSdkException if client is not connected to MDA or the call fails
     */
    IMdaUserCredentials getUserCredentials(String... fields) throws MdaSdkException;

    /**
     * checks if setUserCredentials() function can be called
     *
     * @return MdaSdkResult.ok if can call, otherwise one of warning valued indicating why setUserCredentials() fails,
     * MdaSdkResult.exceptionOnSdkClientSide if client is not connected to MDA
     */
    MdaSdkResult checkCanSetUserCredentials();

    /**
     * set (update) authentication credentials in provider secured store<br/>
     * please always call {@link IMdaClient#checkCanSetUserCredentials()} before calling this function.
     *
     * @param credentialMap map of credential fields identifiers to values, keys can be one of CredentialField values (can't be null)
     * @throws MdaSdkException if client is not connected to MDA or the call fails
     */
    void setUserCredentials(Map<CredentialField, SecureString> credentialMap) throws MdaSdkException;

    /**
     * Subscribe to receive MDA events.
     *
     * @param mdaEventsListener to receive events
     * @throws MdaSdkException if MdaSdk failed to subscribe
     */
    void subscribeForMdaEvents(IMdaEventsListener mdaEventsListener) throws MdaSdkException;

    /**
     * Subscribe to specified a single MDA event type.
     *
     * @param mdaEvent          event type
     * @param mdaEventsListener to receive events of specified type mdaEvent
     * @throws MdaSdkException if MdaSdk failed to subscribe
     */
    void subscribeForMdaEvent(MdaEvent mdaEvent, IMdaEventsListener mdaEventsListener) throws MdaSdkException;

    /**
     * allow to unsubscribe all listeners
     */
    void unsubscribeFromMdaEvents();

    /**
     * open session for critical alarm<br/>
     * after session is open, call activateCriticalAlarmSession() then at the end call closeCriticalAlarmSession()
     *
     * @return UUID of session to pass to activateCriticalAlarmSession()
     * @throws MdaSdkException if client is not connected to MDA
     */
    UUID openCriticalAlarmSession() throws MdaSdkException;

    /**
     * activate session for critical alarm
     *
     * @param openSessionKey the UUID of session open by a call to openCriticalAlarmSession()
     * @return {@link IMdaCriticalAlarmSession} instance for the activated session
     * @throws MdaSdkException if client is not connected to MDA or the call fails
     */
    IMdaCriticalAlarmSession activateCriticalAlarmSession(UUID openSessionKey) throws MdaSdkException;

    /**
     * close critical alarm session
     *
     * @param openSessionKey the UUID of session open by a call to openCriticalAlarmSession()
     * @throws MdaSdkException if client is not connected to MDA or the call fails
     */
    void closeCriticalAlarmSession(UUID openSessionKey) throws MdaSdkException;

    /**
     * add message to MDA log.
     *
     * @param severity of message (info, warning, error)
     * @param message to print in log
     */
    void log(MdaLogSeverity severity, String message);

    /**
     * handle SDK client external event
     *
     * @param externalEvent the event type handled by external SDK client
     * @throws MdaSdkException if couldn't perform handle
     */
    void handleExternalEvent(MdaSdk.ExternalEvent externalEvent) throws MdaSdkException;
}
