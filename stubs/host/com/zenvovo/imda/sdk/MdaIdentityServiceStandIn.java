/*
 * Stand-in for the identity (IMDA) service app: the package com.zenvovo.imda with the
 * IMdaIdentityService Binder bound at its .sdk.MdaIdentityService. The package is signed with a
 * certificate that is none of the SDK's known ones (this JVM's first CA certificate), so
 * MdaServiceValidator refuses it as it refuses every unknown signer. The Binder keeps the critical
 * alarm sessions it opened and the event subscribers (fireEvent() reports an event to them); no
 * user is signed in on it, so identity and credential calls fail.
 */
package com.zenvovo.imda.sdk;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.zenvovo.imda.sdk.aidl.IMdaEventCallback;
import com.zenvovo.imda.sdk.aidl.IMdaIdentityService;
import com.zenvovo.imda.sdk.common.MdaEvent;
import com.zenvovo.imda.sdk.common.MdaSdkResult;

import java.io.File;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * Registers a package and this Binder with Robolectric: install signs the package with the first
 * certificate of the running JVM's cacerts keystore, installs it, and maps MdaClient's bind intent
 * to a new instance kept in sInstance. A session must be opened before it can be activated,
 * activating an active session fails, and closing drops it from both sets. Subscribers hear events
 * only through fireEvent, which loops over a copy so a callback may unsubscribe meanwhile.
 */
public final class MdaIdentityServiceStandIn extends IMdaIdentityService.Stub {

    private static final long SUCCESS = MdaSdkResult.success.getId();
    private static final long FAILURE = MdaSdkResult.failure.getId();

    public static MdaIdentityServiceStandIn sInstance;

    public final Set<String> openSessions = new HashSet<>();
    public final Set<String> activeSessions = new HashSet<>();
    public final List<IMdaEventCallback> subscribers = new ArrayList<>();

    public static void install(Application app) {
        PackageInfo info = new PackageInfo();
        info.packageName = Constants.IMDA_PACKAGE_NAME;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.signingInfo = new SigningInfo();
        shadowOf(info.signingInfo).setSignatures(new Signature[]{new Signature(certificate())});
        shadowOf(app.getPackageManager()).installPackage(info);
        // The intent MdaClient binds with
        Intent bind = new Intent().setPackage(app.getPackageName())
                .setComponent(new ComponentName(Constants.IMDA_PACKAGE_NAME, Constants.IMDA_SERVICE_NAME));
        sInstance = new MdaIdentityServiceStandIn();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), sInstance);
    }

    private static byte[] certificate() {
        try {
            KeyStore cas = KeyStore.getInstance(new File(System.getProperty("java.home"), "lib/security/cacerts"), (char[]) null);
            return cas.getCertificate(cas.aliases().nextElement()).getEncoded();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reports the event to every subscriber. */
    public void fireEvent(MdaEvent event) throws RemoteException {
        for (IMdaEventCallback subscriber : new ArrayList<>(subscribers)) subscriber.onEvent(event.getId());
    }

    @Override
    public long getServerApiVersion() {
        return Constants.MDA_SDK_VERSION;
    }

    @Override
    public void subscribeForMdaEvents(IMdaEventCallback callback) {
        subscribers.add(callback);
    }

    @Override
    public void unsubscribeFromMdaEvents(IMdaEventCallback callback) {
        subscribers.remove(callback);
    }

    @Override
    public long getMdaState() {
        // MdaState.loggedOut
        return 1;
    }

    @Override
    public Map getUserIdentity() {
        return new HashMap<>();
    }

    @Override
    public long getUserCredentials(List<String> fields, Map credentials) {
        return FAILURE;
    }

    @Override
    public long getUserCredentialsBundle(List<String> fields, Bundle result) {
        return FAILURE;
    }

    @Override
    public long checkCanSetUserCredentials() {
        return FAILURE;
    }

    @Override
    public long setUserCredentials(Map credentials) {
        return FAILURE;
    }

    @Override
    public long openCriticalAlarmSession(Bundle result) {
        String session = UUID.randomUUID().toString();
        openSessions.add(session);
        result.putString(MdaSdk.BUNDLE_PARAM_SESSION_UUID, session);
        return SUCCESS;
    }

    @Override
    public long activateCriticalAlarmSession(String sessionUuid) {
        return openSessions.contains(sessionUuid) && activeSessions.add(sessionUuid) ? SUCCESS : FAILURE;
    }

    @Override
    public long closeCriticalAlarmSession(String sessionUuid) {
        activeSessions.remove(sessionUuid);
        return openSessions.remove(sessionUuid) ? SUCCESS : FAILURE;
    }

    @Override
    public void log(int severityId, String message) {
        Log.i("MdaIdentityService", severityId + ": " + message);
    }

    @Override
    public long handleExternalEvent(long eventId) {
        return MdaSdk.ExternalEvent.fromInt(eventId) != MdaSdk.ExternalEvent.unknown ? SUCCESS : FAILURE;
    }
}
