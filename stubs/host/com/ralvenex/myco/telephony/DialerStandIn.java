/*
 * Stand-in for the handset's dialer (com.ralvenex.myco.dialer, com.android.dialer) and the telephony
 * side of its extensions app (com.ralvenex.myco.extensions): places the calls it is asked for (the
 * phone is then in a call) and keeps the PTT calls in its call log, ends the call when the user hangs
 * up (hangUp: the phone is idle again), takes and releases the PTT talk session, records the DTMF
 * digits it is asked to send (defining their permission, a runtime one), clears its call log and
 * reports the handset's telephony identifiers. It prints a line for each call, hang-up, talk session
 * and DTMF digits.
 */
package com.ralvenex.myco.telephony;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PermissionInfo;
import android.os.Build;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import com.ralvenex.myco.HandsetServices;
import com.ralvenex.myco.ptt.PttCall;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

public final class DialerStandIn {

    private static final String DIALER = "com.ralvenex.myco.dialer";

    /** The call log: the PTT calls placed, oldest first. */
    public static final List<PttCall> CALLS = new ArrayList<>();
    /** The DTMF digits asked for, in order. */
    public static final List<String> DTMF = new ArrayList<>();
    /** Whether the handset talks in the PTT call (took the session and did not release it). */
    public static boolean sTalking;

    private DialerStandIn() { }

    public static void install(Application app) {
        CALLS.clear();
        DTMF.clear();
        sTalking = false;
        HandsetServices.installPackage(app, PackageResolver.SH2_TARGET);
        HandsetServices.installPackage(app, PackageResolver.SH4_TARGET);
        HandsetServices.installPackage(app, DIALER);
        // the extensions app defines the DTMF permission, a runtime one that apps ask the user for
        PermissionInfo dtmf = new PermissionInfo();
        dtmf.name = "com.ralvenex.myco.permission.SEND_DTMF";
        dtmf.packageName = PackageResolver.SH4_TARGET;
        dtmf.protectionLevel = PermissionInfo.PROTECTION_DANGEROUS;
        shadowOf(app.getPackageManager()).addPermissionInfo(dtmf);
        for (String scheme : new String[] {PttCall.PTT_SCHEME, "tel"}) {
            ComponentName activity = new ComponentName(DIALER, scheme.equals("tel") ? "com.ralvenex.myco.dialer.CallActivity" : "com.ralvenex.myco.ptt.PttCallActivity");
            IntentFilter call = new IntentFilter(Intent.ACTION_CALL);
            call.addCategory(Intent.CATEGORY_DEFAULT);
            call.addDataScheme(scheme);
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(activity);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(activity, call);
        }
        HandsetServices.onStart(DIALER, intent -> {
            String action = String.valueOf(intent.getAction());
            if (Intent.ACTION_CALL.equals(action)) {
                if (PttCall.PTT_SCHEME.equals(intent.getData().getScheme())) CALLS.add(PttCall.create(intent.getData()));
                System.out.println("Dialer: call " + intent.getData());
                // the handset is in the call
                shadowOf(app.getSystemService(TelecomManager.class)).setIsInCall(true);
                shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
            } else if (action.endsWith(".action.PTT_TAKE_SESSION") || action.endsWith(".action.PTT_RELEASE_SESSION")) {
                sTalking = action.endsWith("TAKE_SESSION");
                System.out.println("Dialer: PTT " + (sTalking ? "talk" : "release"));
            }
        });
        IntentFilter requests = new IntentFilter(Dtmf.ACTION_SEND_DTMF);
        requests.addAction(CallLog.ACTION_CLEAR_CALL_LOG);
        requests.addAction(TelephonyIdentifiers.ACTION_GET_TELEPHONY_IDENTIFIERS);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (Dtmf.ACTION_SEND_DTMF.equals(intent.getAction())) {
                    DTMF.add(intent.getStringExtra(Dtmf.EXTRA_DTMF_DIGITS));
                    System.out.println("Dialer: DTMF " + intent.getStringExtra(Dtmf.EXTRA_DTMF_DIGITS));
                    return;
                }
                TelephonyRequest request = TelephonyRequest.createFromIntent(intent);
                if (request instanceof CallLog) {
                    CALLS.clear();
                    ((CallLog) request).sendResultClearCallLogSuccessful();
                } else if (request instanceof TelephonyIdentifiers) {
                    ((TelephonyIdentifiers) request).sendResultGetAllSuccessful(Collections.singletonList(
                            TelephonyIdentifier.create(TelephonyIdentifier.Type.SERIAL_NUMBER, Build.SERIAL)));
                }
            }
        }, requests, Context.RECEIVER_EXPORTED);
    }

    /** The user hangs up the call in progress: the phone is idle again (its call state listeners told). */
    public static void hangUp(Application app) {
        TelecomManager telecom = app.getSystemService(TelecomManager.class);
        if (!telecom.isInCall()) return;
        System.out.println("Dialer: hang up");
        shadowOf(telecom).setIsInCall(false);
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_IDLE);
    }
}
