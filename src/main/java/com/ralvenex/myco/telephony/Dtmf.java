package com.ralvenex.myco.telephony;

import android.content.Context;
import android.content.Intent;

/**
 * Sends DTMF digits into the active call through the dialer. The caller needs the
 * com.ralvenex.myco.permission.SEND_DTMF permission.
 */
public final class Dtmf {

    static final String ACTION_SEND_DTMF = "com.android.dialer.action.SEND_DTMF";

    // A ',' in the digits is a pause
    static final String EXTRA_DTMF_DIGITS = "com.ralvenex.myco.telephony.dtmfDigits";

    private Dtmf() { }

    public static void sendDtmf(Context context, String digits) {
        Intent intent = new Intent(ACTION_SEND_DTMF);
        intent.putExtra(EXTRA_DTMF_DIGITS, digits);
        // Route to correct package per Android version
        intent.setPackage(PackageResolver.getTargetPackageName());
        context.sendBroadcast(intent);
    }
}
