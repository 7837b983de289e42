/*
 * Static helpers that classify a PhoneCall by its USP call setup and find a call by id in a
 * collection. A null call or collection gives false or null instead of an exception.
 */
package com.ralvenex.phonecallmgr.util;

import com.ralvenex.phonecallmgr.PhoneCall;

import java.util.Collection;

//==================================================================================================

public final class PhoneCallUtils {

    //- Constructor ---------------------------------------------------------------------------------

    private PhoneCallUtils() {
    }

    //- Public Static Methods -----------------------------------------------------------------------

    public static boolean isIndicatingCall(final PhoneCall call) {
        // True only for a non-null call that has a USP call setup and is incoming. An outgoing USP
        // call or an incoming call without a setup gives false.
        return call == null ? false : call.hasUspCallSetup() && call.isIncoming();
    }

    /**
     * When a USP setup exists, the speaker mode decides. Otherwise the call's own monitoring-alarm
     * flag is used.
     */
    public static boolean isMonitoringCall(final PhoneCall call) {
        if (call == null)
            return false;

        // speaker mode 0 denotes a monitoring call
        if (call.hasUspCallSetup())
            return call.getUspCallSetup().getSpeakerMode() == 0;
        else
            return call.isMonitoringAlarmCall();
    }

    /**
     * Scans in iteration order and returns the first call whose id matches. With duplicate ids the
     * earlier one wins, and no match yields null.
     */
    public static PhoneCall find(final int callId, final Collection<PhoneCall> calls) {
        if (calls == null)
            return null;

        for (PhoneCall call : calls) {
            if (call.getId() == callId) {
                return call;
            }
        }
        return null;
    }
}
