/*
 * Tests the phone call manager in two ways. The first binds its AIDL service, registers a
 * listener, and drives a call state change through the shadow TelephonyManager. The second checks
 * that PhoneCallMgrIntents sends a call setup join to a different component depending on the
 * device model.
 */
package com.ralvenex.phonecallmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.ralvenex.services.CallSetupManagerService;
import com.ralvenex.services.utils.AxessPhoneCallMgrBindingWrapperConfiguration;
import com.ralvenex.unitecommon.elements.usp.UspCallSetup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class PhoneCallMgrServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void callStateReachesBoundListeners() throws Exception {
        // Reading the phone's call state needs READ_PHONE_STATE, so it is granted before binding.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // A one-element array lets the anonymous connection hand the interface back to the test.
        IPhoneCallMgr[] phoneCallMgr = {null};
        app.bindService(new AxessPhoneCallMgrBindingWrapperConfiguration().createBindingIntent(), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                phoneCallMgr[0] = IPhoneCallMgr.Stub.asInterface(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // onServiceConnected only runs when the main looper idles; without this line
        // phoneCallMgr[0] stays null.
        shadowOf(Looper.getMainLooper()).idle();
        // Starts at -1 so that a missing onStateChanged callback fails the assertion below.
        int[] state = {-1};
        phoneCallMgr[0].registerListener(new IPhoneCallListener.Stub() {
            @Override
            public void onIncomingCall(PhoneCall phoneCall) {
            }

            @Override
            public void onOutgoingCall(PhoneCall phoneCall) {
            }

            @Override
            public void onStateChanged(int id, int newState) {
                state[0] = newState;
            }

            @Override
            public void onEnded(int id, int exitCode) {
            }

            @Override
            public void onCallerInfo(int id, String info) {
            }
        });

        // Going off hook must reach the listener as a state change after the looper idles.
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(Looper.getMainLooper()).idle();
        // The same state value must appear both in the callback and on the first entry of
        // getCurrentCalls.
        assertEquals(3, state[0]);
        assertEquals(3, phoneCallMgr[0].getCurrentCalls().get(0).getState());
    }

    @Test
    public void callSetupIsJoinedByOwnServiceOnMyco3AndByPhoneCallManagerElsewhere() {
        PhoneCallMgrResolver resolver = PhoneCallMgrIntents.createDefaultResolver(app);
        PhoneCallMgrIntents.joinCallSetup(resolver, new UspCallSetup());
        // Without a model set, the join is started as a service in the phone call manager's
        // package.
        assertEquals(PhoneCallMgrIntents.COMPONENT_PACKAGE, shadowOf(app).getNextStartedService().getComponent().getPackageName());

        // With this model the join must instead target this app's CallSetupManagerService.
        ShadowBuild.setModel("Myco 3");
        PhoneCallMgrIntents.joinCallSetup(resolver, new UspCallSetup());
        Intent join = shadowOf(app).getNextStartedService();
        assertEquals(new ComponentName(app, CallSetupManagerService.class), join.getComponent());
        // The default true means the assertion only passes if the extra is present and set to
        // false.
        assertFalse(join.getBooleanExtra(PhoneCallMgrIntents.EXTRA_CALL_SETUP_TRIGGERED_BY_AUTO_CONNECT, true));
    }
}
