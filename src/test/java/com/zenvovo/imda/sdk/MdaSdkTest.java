/*
 * Checks that, with an identity service whose signer the SDK does not recognise, each SDK entry
 * point used here fails without reaching that service: the availability check, connecting, event
 * subscription, opening a critical-alarm session through the client manager, and a critical-alarm
 * activity's start and finish. Failures from callbacks and from the thrown exception go into one
 * list, which is compared once the main looper has been drained.
 */
package com.zenvovo.imda.sdk;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.zenvovo.imda.sdk.client.IMdaClient;
import com.zenvovo.imda.sdk.client.MdaClientManager;
import com.zenvovo.imda.sdk.client.callbacks.IMdaServiceConnectionListener;
import com.zenvovo.imda.sdk.common.MdaSdkResult;
import com.zenvovo.imda.sdk.exceptions.MdaSdkException;
import com.zenvovo.imda.sdk.notifications.MdaCriticalAlarmActivityDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The identity service stand-in is signed by an unknown certificate: the SDK refuses it. */
@RunWith(RobolectricTestRunner.class)
public class MdaSdkTest {

    @Test
    public void unknownSignerIsRefusedForConnectEventsAndCriticalAlarmSessions() {
        Application app = RuntimeEnvironment.getApplication();
        MdaIdentityServiceStandIn.install(app);
        List<MdaSdkResult> failures = new ArrayList<>();
        assertFalse(MdaSdk.isServiceAvailable(app));

        IMdaClient client = MdaSdk.createClient(app);
        // A connection success or a disconnection fails the test, so only onConnectionFailed may
        // report.
        client.connect(new IMdaServiceConnectionListener() {
            public void onConnected() { fail(); }
            public void onConnectionFailed(MdaSdkResult result) { failures.add(result); }
            public void onDisconnected() { fail(); }
        });
        try {
            // Subscribing must throw at once, so reaching the next line means the refusal did not
            // happen.
            client.subscribeForMdaEvents(event -> fail());
            fail();
        } catch (MdaSdkException e) {
            failures.add(e.getMdaError());
        }
        MdaClientManager.getInstance(app).call(IMdaClient::openCriticalAlarmSession).onFailure(failures::add).run();
        MdaCriticalAlarmActivityDelegate delegate = new MdaCriticalAlarmActivityDelegate(app);
        // The session id is random, so it names no session the service ever opened.
        delegate.onStart(new Intent().putExtra(MdaSdk.EXTRA_CRITICAL_ALARM_SESSION_ID, UUID.randomUUID()));
        delegate.onFinish();
        // Runs the callbacks posted to the main looper, so any failure reported asynchronously is
        // in the list before the assertion.
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly three failures in this order, so an extra or missing callback changes the list
        // and fails the test.
        assertEquals(Arrays.asList(MdaSdkResult.failure, MdaSdkResult.mdaIsNotInstalled, MdaSdkResult.mdaIsNotInstalled), failures);
        MdaIdentityServiceStandIn service = MdaIdentityServiceStandIn.sInstance;
        // The refused calls must leave no subscriber and no open or active session behind in the
        // service.
        assertTrue(service.subscribers.isEmpty() && service.openSessions.isEmpty() && service.activeSessions.isEmpty());
    }
}
