/*
 * Declares call-setup handling: indicate shows a UspCallSetup for a limit such as 60000 ms and
 * reports through the notifier, dismissCallSetup ends one by id, autoConnect handles one directly.
 */
package com.ralvenex.notifications.phone;

import com.ralvenex.unitecommon.elements.usp.UspCallSetup;

public interface CallSetupHandler {

    interface CallSetupIndicationNotifier {
        void onCallSetupIndicated(boolean dataChanged, long callSetupId);
    }

    int CALL_SETUP_MAX_INDICATION_TIME_MS = 60 * 1000;
    int AUTO_CONNECT_CALL_SETUP_MAX_INDICATION_DELAY_MS = 5 * 1000;

    void indicate(UspCallSetup callSetup, int indicationMaxTimeMs,
            CallSetupIndicationNotifier notifier);

    void dismissCallSetup(long callSetupId);

    void autoConnect(UspCallSetup callSetup);
}
