package com.ralvenex.myco.telephony;

import android.os.Bundle;

/**
 * VoIP registration request, as received by the dialer side.
 */
class VoipRegistration extends TelephonyRequest {

    static final String ACTION_VOIP_REGISTRATION = "com.android.dialer.action.VOIP_REGISTRATION";

    // Not constructed by user code
    // bundle is ignored
    VoipRegistration(Bundle bundle) { }

    static boolean matchIntentAction(final String action) {
        return ACTION_VOIP_REGISTRATION.equals(action);
    }
}
