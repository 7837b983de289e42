/*
 * Binds to the MDA identity service over AIDL and turns its replies into typed SDK results or
 * MdaSdkException. onServiceConnected stores the binder interface, reads the service API version
 * and registers the event callback again if listeners already exist. Later calls compare that
 * version with the minimum each API needs: 3 for the Bundle-based credentials call, 4 for critical
 * alarm sessions and 5 for external events. Remote events arrive through mEventsCallback and are
 * relayed on the main thread, first to all-event listeners and then to listeners for that one
 * event. Every remote call goes through AidlSafeRoutine, and most are paired with a fallback
 * routine that throws an MdaSdkException.
 */
package com.zenvovo.imda.sdk.client;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.zenvovo.imda.sdk.MdaSdk;
import com.zenvovo.imda.sdk.aidl.IMdaEventCallback;
import com.zenvovo.imda.sdk.aidl.IMdaIdentityService;
import com.zenvovo.imda.sdk.client.callbacks.IMdaEventsListener;
import com.zenvovo.imda.sdk.client.callbacks.IMdaServiceConnectionListener;
import com.zenvovo.imda.sdk.common.MdaEvent;
import com.zenvovo.imda.sdk.common.MdaLogSeverity;
import com.zenvovo.imda.sdk.common.MdaSdkResult;
import com.zenvovo.imda.sdk.common.MdaState;
import com.zenvovo.imda.sdk.common.MdaUserInfo;
import com.zenvovo.imda.sdk.exceptions.MdaSdkException;
import com.zenvovo.imda.sdk.exceptions.MdaSdkInternalException;
import com.zenvovo.imda.sdk.models.IMdaUserIdentity;
import com.zenvovo.imda.sdk.utils.AidlSafeRoutine;
import com.zenvovo.imda.sdk.utils.logger.MdaSdkLogger;
import com.zenvovo.imda.sdk.utils.secure.SecureString;
import com.zenvovo.imda.sdk.utils.secure.SecureStringsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class MdaServiceConnection implements ServiceConnection {

    /**
     * Version assumed when the service cannot report its own. Because it is below 3, it selects
     * the Map-based credentials call and leaves the critical alarm and external event APIs
     * unavailable.
     */
    private static final int DEFAULT_SERVICE_VERSION_FOR_COMMUNICATION = 2;

    /**
     * Null until onServiceConnected and null again after onServiceDisconnected; every remote call
     * in this class goes through it.
     */
    private IMdaIdentityService mBoundServiceInterface;
    private IMdaServiceConnectionListener mServiceConnectionListener;

    /**
     * Version of the API to be used by MDA SDK when communicating with MDA Service.
     */
    private long mServiceVersion = DEFAULT_SERVICE_VERSION_FOR_COMMUNICATION;

    /**
     * Listeners that receive every event; subscribeForMdaEvents(listener) does not add a listener
     * that is already present here.
     */
    private List<IMdaEventsListener> mMdaAllEventListeners = new ArrayList<>();
    /**
     * Per-event listener lists. A list is created on the first subscription for its event, and
     * duplicates are appended again, so a listener added twice is called twice.
     */
    private Map<MdaEvent, List<IMdaEventsListener>> mMdaSpecificEventListeners = new EnumMap<>(MdaEvent.class);
    /**
     * Becomes true only after the version has been read in onServiceConnected, and false again on
     * disconnect.
     */
    private boolean mServiceConnected = false;

    /**
     * One binder callback object; the same instance is passed to both the subscribe and the
     * unsubscribe call on the service.
     */
    private IMdaEventCallback mEventsCallback = new IMdaEventCallback.Stub() {
        @Override
        public void onEvent(int id) {
            // Ids that map to MdaEvent.unknown are dropped without notifying any listener.
            final MdaEvent event = MdaEvent.fromInt(id);
            if (event == MdaEvent.unknown) {
                return;
            }

            final MdaServiceConnection that = MdaServiceConnection.this;
            // Incoming binder calls run on a binder thread, so dispatch is posted to the main
            // thread, where the listeners run and the listener collections are read.
            MdaSdkCore.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // All-event listeners are notified before the listeners registered for this
                    // specific event.
                    for (IMdaEventsListener listener : that.mMdaAllEventListeners) {
                        listener.onEvent(event);
                    }

                    List<IMdaEventsListener> specificListeners = that.mMdaSpecificEventListeners.get(event);
                    if (null != specificListeners) {
                        for (IMdaEventsListener listener : specificListeners) {
                            listener.onEvent(event);
                        }
                    }
                    // Cleanup all created secure strings (user identities)
                    SecureStringsManager.getInstance().freeUpSecureStrings();
                }
            });
        }
    };

    /**
     * Can be set before or after binding; the connected notification reads this field only when
     * its posted runnable runs.
     */
    void setServiceConnectionListener(IMdaServiceConnectionListener serviceConnectionListener) {
        mServiceConnectionListener = serviceConnectionListener;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Converts the raw binder into the typed interface before anything uses
        // mBoundServiceInterface, including getServerVersion just below.
        mBoundServiceInterface = IMdaIdentityService.Stub.asInterface(service);
        MdaSdkCore.getInstance().onMdaServiceConnectionEstablished(this);

        // Get IMA service API version
        try {
            // A failure here is not fatal: the connection goes on with the default version 2, and
            // openCriticalAlarmSession would then throw apiNotAvailable.
            mServiceVersion = getServerVersion();
            MdaSdkLogger.i("Got MdaIdentityService version: " + mServiceVersion);
        } catch (MdaSdkException e) {
            MdaSdkLogger.x("Failed to get service API version, defaulting to " + DEFAULT_SERVICE_VERSION_FOR_COMMUNICATION, e);
            mServiceVersion = DEFAULT_SERVICE_VERSION_FOR_COMMUNICATION;
        }

        mServiceConnected = true;

        // Listeners remain registered across a disconnect, so the callback is registered again on
        // the new binder. A subscription failure is only logged and the connection still
        // completes.
        if (hasMdaEventsListeners()) {
            try {
                subscribeForMdaEvents();
            } catch (MdaSdkException e) {
                MdaSdkLogger.x(e.getMessage(), e);
            }
        }

        // The connection listener is read inside the posted runnable, so a listener set after this
        // call but before the runnable runs is the one notified.
        MdaSdkCore.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (mServiceConnectionListener != null) {
                    mServiceConnectionListener.onConnected();
                }
            }
        });
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // The connection to the service has been lost.
        mBoundServiceInterface = null;
        // The core is told that the connection is closed before the flag drops and before the
        // listener is notified on the main thread.
        MdaSdkCore.getInstance().onMdaServiceConnectionClosed(this);
        mServiceConnected = false;

        final MdaServiceConnection that = MdaServiceConnection.this;
        // The disconnect notification is posted to the main thread, like event dispatch and the
        // connected notification.
        MdaSdkCore.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (null != that.mServiceConnectionListener) {
                    mServiceConnectionListener.onDisconnected();
                }

                // Cleanup all created secure strings (user identities)
                SecureStringsManager.getInstance().freeUpSecureStrings();
            }
        });
    }

    /**
     * Reflects only onServiceConnected and onServiceDisconnected; it does not query the binder.
     */
    boolean isServiceConnected() {
        return mServiceConnected;
    }

    /**
     * Queries the service each time instead of reading the cached mServiceVersion, and throws
     * inconsistentServiceResponse through the fallback routine.
     */
    long getServerVersion() throws MdaSdkException {
        return AidlSafeRoutine.run(new AidlSafeRoutine.IAidlNonNullRoutine<Long>() {
            @Override
            public Long run() throws RemoteException {
                return mBoundServiceInterface.getServerApiVersion();
            }
        }, new AidlSafeRoutine.IMdaSdkRoutine() {
            @Override
            public void run() throws MdaSdkException {
                throw new MdaSdkException(MdaSdkResult.inconsistentServiceResponse, "Failed to get MDA SDK version");
            }
        });
    }

    /**
     * Subscribe listener for all MDA events.
     */
    void subscribeForMdaEvents(IMdaEventsListener mdaListener) throws MdaSdkException {
        // The remote callback is registered only when the first listener of either kind arrives.
        // If that registration throws, the listener is not added.
        if (!hasMdaEventsListeners()) {
            subscribeForMdaEvents();
        }

        // Adding the same listener twice has no further effect here.
        if (!mMdaAllEventListeners.contains(mdaListener)) {
            mMdaAllEventListeners.add(mdaListener);
        }
    }

    /**
     * Subscribe listener for particular MDA event.
     */
    void subscribeForMdaEvent(MdaEvent event, IMdaEventsListener mdaListener) throws MdaSdkException {
        if (!hasMdaEventsListeners()) {
            subscribeForMdaEvents();
        }

        List<IMdaEventsListener> listeners = mMdaSpecificEventListeners.get(event);
        if (null == listeners) {
            listeners = new ArrayList<>();
            mMdaSpecificEventListeners.put(event, listeners);
        }
        // No duplicate check here, unlike the all-events list.
        listeners.add(mdaListener);
    }

    /**
     * Both listener collections are cleared after the unsubscribe call returns, inside the same
     * routine. The next subscription then registers the callback again, because
     * hasMdaEventsListeners is false once more.
     */
    void unsubscribeFromMdaEvents() {
        AidlSafeRoutine.run(new AidlSafeRoutine.IAidlVoidRoutine() {
            @Override
            public void run() throws RemoteException {
                mBoundServiceInterface.unsubscribeFromMdaEvents(mEventsCallback);
                mMdaAllEventListeners.clear();
                mMdaSpecificEventListeners.clear();
            }
        });
    }

    /**
     * Registers mEventsCallback with the service; a failure surfaces as MdaSdkException with
     * result failure.
     */
    private void subscribeForMdaEvents() throws MdaSdkException {
        AidlSafeRoutine.run(new AidlSafeRoutine.IAidlVoidRoutine() {
            @Override
            public void run() throws RemoteException {
                mBoundServiceInterface.subscribeForMdaEvents(mEventsCallback);
            }
        }, new AidlSafeRoutine.IMdaSdkRoutine() {
            @Override
            public void run() throws MdaSdkException {
                throw new MdaSdkException(MdaSdkResult.failure, "Failed to subscribe to MDA SDK");
            }
        });
    }

    /**
     * Maps the service's raw state id through MdaState.fromId, or throws
     * inconsistentServiceResponse through the fallback routine.
     */
    MdaState getMdaState() throws MdaSdkException {
        return AidlSafeRoutine.run(new AidlSafeRoutine.IAidlNonNullRoutine<MdaState>() {
            @Override
            public MdaState run() throws RemoteException {
                return MdaState.fromId(mBoundServiceInterface.getMdaState());
            }
        }, new AidlSafeRoutine.IMdaSdkRoutine() {
            @Override
            public void run() throws MdaSdkException {
                throw new MdaSdkException(MdaSdkResult.inconsistentServiceResponse, "Failed to get MDA state");
            }
        });
    }

    /**
     * Declares no exception and uses the nullable routine type, so the identity handed back to the
     * caller may be null.
     */
    IMdaUserIdentity getUserIdentity() {
        return AidlSafeRoutine.run(new AidlSafeRoutine.IAidlNullableRoutine<IMdaUserIdentity>() {
            @Override
            public IMdaUserIdentity run() throws RemoteException, MdaSdkInternalException {
                Map valuesMap = mBoundServiceInterface.getUserIdentity();
                return parseUserIdentity(checkedAidlUserIdentityMap(valuesMap));
            }
        });
    }

    /**
     * Helper function, checks the Map received via AIDL and converts to valid userInfo Map
     *
     * @param valuesMap Map<String, SecureString>
     * @return Map with userInfo
     */
    private static Map<String, SecureString> checkedAidlUserIdentityMap(Map valuesMap) throws MdaSdkInternalException {
        // The AIDL map arrives untyped, so each entry is checked and copied into a typed map. The
        // first bad entry, key or value aborts the whole map with MdaSdkInternalException.
        Map<String, SecureString> userInfo = new HashMap<>();
        for (Object entryObject : valuesMap.entrySet()) {
            Map.Entry entry;
            try {
                entry = (Map.Entry) entryObject;
            } catch (ClassCastException e) {
                MdaSdkLogger.x("UserIdentity Map contains wrong Entry", e);
                throw new MdaSdkInternalException("UserIdentity Map contains wrong Entry");
            }
            if (!(entry.getKey() instanceof String)) {
                throw new MdaSdkInternalException("UserIdentity Map contains wrong Key type");
            }
            if (!(entry.getValue() instanceof SecureString)) {
                throw new MdaSdkInternalException("UserIdentity Map contains wrong Value type for Key: " + entry.getKey().toString());
            }
            userInfo.put((String)entry.getKey(), (SecureString)entry.getValue());
        }

        return userInfo;
    }

    private static IMdaUserIdentity parseUserIdentity(Map<String, SecureString> values) {
        if (values == null) {
            return null;
        }

        // Fields the service omits stay as empty strings rather than null.
        String username = "";
        String domain = "";
        String displayName = "";
        Map<String, String> otherFields = new HashMap<>();

        for (Map.Entry<String, SecureString> entry : values.entrySet()) {
            String key = entry.getKey();
            // Values are turned into plain strings here; only keys, never values, are logged.
            String value = entry.getValue().toInsecureString();

            MdaSdkLogger.i("Received user identity info key: " + key);

            // Keys other than username, domain and displayName go into otherFields under their
            // original key.
            switch (MdaUserInfo.valueOf(key)) {
                case username:
                    username = value;
                    break;
                case domain:
                    domain = value;
                    break;
                case displayName:
                    displayName = value;
                    break;
                default:
                    otherFields.put(key, value);
                    break;
            }
        }

        return new MdaUserIdentity(username, displayName, domain, otherFields);
    }

    /**
     * Credentials are returned only when the service reports success; any other result code is
     * thrown as MdaSdkException carrying that code.
     */
    Map<String, SecureString> getUserCredentials(String... credentialFields) throws MdaSdkException {
        final Map<String, SecureString> credentials = new HashMap<>();
        final List<String> credentialFieldsList = new ArrayList<>(Arrays.asList(credentialFields));

        MdaSdkResult code = MdaSdkResult.fromId(AidlSafeRoutine.run(new AidlSafeRoutine.IAidlNonNullRoutine<Long>() {
            @Override
            public Long run() throws RemoteException {
                long result;
                // The service version picks the call. For example, version 2 fills the credentials
                // map directly, while version 3 or higher returns the values in a Bundle.
                if (mServiceVersion < 3)
                    result = mBoundServiceInterface.getUserCredentials(
                            credentialFieldsList,
                            credentials);
                else {
                    final Bundle resultBundle = new Bundle();
                    // The class loader is set so the Bundle can unparcel the SecureString values
                    // when its entries are read.
                    resultBundle.setClassLoader(SecureString.class.getClassLoader());
                    result = mBoundServiceInterface.getUserCredentialsBundle(
                            credentialFieldsList,
                            resultBundle);
                    // Each Bundle entry is copied into the same credentials map, so both paths
                    // return the same shape.
                    for (String fieldName : resultBundle.keySet()) {
                        SecureString fieldValue = (SecureString) resultBundle.getParcelable(fieldName);
                        credentials.put(fieldName, fieldValue);
                    }
                }
                return result;
            }
        }, new AidlSafeRoutine.IMdaSdkRoutine() {
            @Override
            public void run() throws MdaSdkException {
                throw new MdaSdkException(MdaSdkResult.inconsistentServiceResponse,
                        "Failed to get user credentials.");
            }
        }).longValue());
        if (code != MdaSdkResult.success) {
            throw new MdaSdkException(code, "Failed to get user app credentials. Result: " + code.name());
        }

        MdaSdkLogger.i("Get user credentials result: " + code.name());

        return credentials;
    }

    MdaSdkResult checkCanSetUserCredentials() {
        // This does not throw; if the call fails, the caller gets exceptionOnSdkClientSide instead
        // of a service result.
        return MdaSdkResult.fromId(AidlSafeRoutine.run(new AidlSafeRoutine.IAidlNonNullRoutine<Long>() {
            @Override
            public Long run() throws RemoteException {
                return mBoundServiceInterface.checkCanSetUserCredentials();
            }
        }, Long.valueOf(MdaSdkResult.exceptionOnSdkClientSide.getId())).longValue());
    }

    /**
     * Passes the caller's map to the service. Success is decided by the returned code, not by the
     * call completing.
     */
    void setUserCredentials(final Map<String, SecureString> credentials) throws MdaSdkException {
        long intCode = AidlSafeRoutine.run(new AidlSafeRoutine.IAidlNonNullRoutine<Long>() {
            @Override
            public Long run() throws RemoteException {
                return mBoundServiceInterface.setUserCredentials(credentials);
            }
        }, new AidlSafeRoutine.IMdaSdkRoutine() {
            @Override
            public void run() throws MdaSdkException {
                throw new MdaSdkException(MdaSdkResult.inconsistentServiceResponse,
                        "Failed to set user credentials.");
            }
        }).longValue();

        // Any code other than success is thrown with that code; on success only the numeric code
        // is logged.
        MdaSdkResult code = MdaSdkResult.fromId(intCode);
        if (code != MdaSdkResult.success) {
            throw new MdaSdkException(code, "Failed to set user credentials. Error: " + code.name());
        }

        MdaSdkLogger.i("Set user credentials result: " + intCode);
    }

    UUID openCriticalAlarmSession() throws MdaSdkException {
        // Critical alarm APIs need service version 4 or higher; with the default version 2 this
        // throws apiNotAvailable without making a remote call.
        if (mServiceVersion < 4L) {
            throw new MdaSdkException(MdaSdkResult.apiNotAvailable, "IMA version doesn't support Critical Alarm notification API: openCriticalAlarmSession()");
        }

        // The service writes the id of the new session into this Bundle as a string under
        // MDA_BUNDLE_PARAM_SESSION_UUID.
        final Bundle outputBundle = new Bundle();
        final long result = AidlSafeRoutine.run(new AidlSafeRoutine.IAidlNonNullRoutine<Long>() {
            @Override
            public Long run() throws RemoteException {
                return mBoundServiceInterface.openCriticalAlarmSession(outputBundle);
            }
        }, new AidlSafeRoutine.IMdaSdkRoutine() {
            @Override
            public void run() throws MdaSdkException {
                throw new MdaSdkException(MdaSdkResult.inconsistentServiceResponse,
                        "Failed to open Critical Alarm Session.");
            }
        }).longValue();
        MdaSdkResult code = MdaSdkResult.fromId(result);
        if (code != MdaSdkResult.success) {
            throw new MdaSdkException(code, "Failed to open critical alarm session. Error: " + code.name());
        }

        // Null, empty and unparseable ids are all reported as inconsistentServiceResponse and
        // differ only in the message.
        String sessionUuidString = outputBundle.getString("MDA_BUNDLE_PARAM_SESSION_UUID", null);
        if (null == sessionUuidString) {
            throw new MdaSdkException(MdaSdkResult.inconsistentServiceResponse, "IMA returned null for UUID of created Critical Alarm Session");
        }
        if (sessionUuidString.isEmpty()) {
            throw new MdaSdkException(MdaSdkResult.inconsistentServiceResponse, "IMA returned empty value for UUID of created Critical Alarm Session");
        }

        try {
            // UUID.fromString throws IllegalArgumentException on malformed input, which is thrown
            // again here as an SDK exception.
            return UUID.fromString(sessionUuidString);
        } catch (IllegalArgumentException e) {
            throw new MdaSdkException(MdaSdkResult.inconsistentServiceResponse, "IMA returned invalid Critical Alarm Session UUID");
        }
    }

    /**
     * Requires version 4, like opening a session; a non-success code is thrown with that code.
     */
    void activateCriticalAlarmSession(final UUID sessionUuid) throws MdaSdkException {
        if (mServiceVersion < 4L) {
            throw new MdaSdkException(MdaSdkResult.apiNotAvailable, "IMA version doesn't support Critical Alarm notification API: activateCriticalAlarmSession()");
        }

        long intCode = AidlSafeRoutine.run(new AidlSafeRoutine.IAidlNonNullRoutine<Long>() {
            @Override
            public Long run() throws RemoteException {
                // The UUID is sent as its canonical string form, the same form
                // openCriticalAlarmSession parses.
                return mBoundServiceInterface.activateCriticalAlarmSession(sessionUuid.toString());
            }
        }, new AidlSafeRoutine.IMdaSdkRoutine() {
            @Override
            public void run() throws MdaSdkException {
                throw new MdaSdkException(MdaSdkResult.inconsistentServiceResponse,
                        "Failed to activate Critical Alarm Session.");
            }
        }).longValue();

        MdaSdkResult code = MdaSdkResult.fromId(intCode);
        if (code != MdaSdkResult.success) {
            throw new MdaSdkException(code, "Failed to activate Critical Alarm Session. Error: " + code.name());
        }
    }

    void closeCriticalAlarmSession(final UUID sessionUuid) {
        // The version check here only logs. The close call follows regardless, and its result code
        // is logged rather than thrown.
        if (mServiceVersion < 4L) {
            MdaSdkLogger.e("IMA version doesn't support Critical Alarm notification API. closeCriticalAlarmSession()");
        }

        AidlSafeRoutine.run(new AidlSafeRoutine.IAidlVoidRoutine() {
            @Override
            public void run() throws RemoteException, MdaSdkInternalException {
                long intCode = mBoundServiceInterface.closeCriticalAlarmSession(sessionUuid.toString());
                MdaSdkResult code = MdaSdkResult.fromId(intCode);

                MdaSdkLogger.i("Critical Alarm Session closing result: " + code.name());
            }
        });
    }

    /**
     * Sends a log line to the service using the severity's numeric id; the method declares no
     * exception.
     */
    void log(final MdaLogSeverity logSeverity, final String message) {
        AidlSafeRoutine.run(new AidlSafeRoutine.IAidlVoidRoutine() {
            @Override
            public void run() throws RemoteException {
                mBoundServiceInterface.log(logSeverity.getId(), message);
            }
        });
    }

    void handleExternalEvent(final MdaSdk.ExternalEvent externalEvent) throws MdaSdkException {
        // Handling external events needs service version 5 or higher.
        if (mServiceVersion < 5L) {
            throw new MdaSdkException(MdaSdkResult.apiNotAvailable, "IMA version doesn't support external events hadnling: handleExternalEvent(externalEvent)");
        }
        MdaSdkResult code = MdaSdkResult.fromId(AidlSafeRoutine.run(new AidlSafeRoutine.IAidlNonNullRoutine<Long>() {
            @Override
            public Long run() throws RemoteException {
                // The event is passed by its numeric id.
                return mBoundServiceInterface.handleExternalEvent(externalEvent.getId());
            }
        }, new AidlSafeRoutine.IMdaSdkRoutine() {
            @Override
            public void run() throws MdaSdkException {
                throw new MdaSdkException(MdaSdkResult.inconsistentServiceResponse,
                        "Failed to handle MdaSdk.ExternalEvent.");
            }
        }).longValue());
        if (code != MdaSdkResult.success) {
            throw new MdaSdkException(code, "Failed to open critical alarm session. Error: " + code.name());
        }
    }

    /**
     * True once any listener of either kind is registered. Per-event lists are created only when a
     * listener is added and are removed only by clear, so an entry in the map means its list is
     * not empty.
     */
    private boolean hasMdaEventsListeners() {
        return (!mMdaAllEventListeners.isEmpty() || !mMdaSpecificEventListeners.isEmpty());
    }
}
