/*
 * Stand-in for the handset's dialer (com.ralvenex.myco.dialer, com.android.dialer) and the telephony
 * side of its extensions app (com.ralvenex.myco.extensions): places the PTT calls it is asked for
 * and keeps them in its call log, takes and releases the PTT talk session, records the DTMF digits
 * it is asked to send, clears its call log and reports the handset's telephony identifiers.
 */
package com.ralvenex.myco.telephony;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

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
        ComponentName pttActivity = new ComponentName(DIALER, "com.ralvenex.myco.ptt.PttCallActivity");
        IntentFilter call = new IntentFilter(Intent.ACTION_CALL);
        call.addCategory(Intent.CATEGORY_DEFAULT);
        call.addDataScheme(PttCall.PTT_SCHEME);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(pttActivity);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(pttActivity, call);
        HandsetServices.onStart(DIALER, intent -> {
            String action = String.valueOf(intent.getAction());
            if (Intent.ACTION_CALL.equals(action)) CALLS.add(PttCall.create(intent.getData()));
            else if (action.endsWith(".action.PTT_TAKE_SESSION")) sTalking = true;
            else if (action.endsWith(".action.PTT_RELEASE_SESSION")) sTalking = false;
        });
        IntentFilter requests = new IntentFilter(Dtmf.ACTION_SEND_DTMF);
        requests.addAction(CallLog.ACTION_CLEAR_CALL_LOG);
        requests.addAction(TelephonyIdentifiers.ACTION_GET_TELEPHONY_IDENTIFIERS);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (Dtmf.ACTION_SEND_DTMF.equals(intent.getAction())) {
                    DTMF.add(intent.getStringExtra(Dtmf.EXTRA_DTMF_DIGITS));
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
}
