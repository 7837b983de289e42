package com.ralvenex.myco.ptt;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

/**
 * Class for controlling the PTT call state.
 */
public final class PttCallController {

    static final String COMPONENT_SERVICE_CLASS = "com.ralvenex.myco.ptt.PttCallService";
    static final String ACTION_TAKE_SESSION = ".action.PTT_TAKE_SESSION";
    static final String ACTION_RELEASE_SESSION = ".action.PTT_RELEASE_SESSION";

    private static final String LOG_TAG = "PttCallController";

    private PttCallController() {

    }

    /**
     * Start or stop the talking on the currently active call by sending a take or release
     * session request to the dialer's PttCallService.
     *
     * @param take true to begin speaking, false to stop speaking.
     */
    public static void startTalking(Context context, boolean take) {
        // Construct the Intent to communicate with the PttCallService.
        String packageName = getDialerPackage();
        // The action is prefixed with the dialer package. On API 31 and later it is
        // "com.ralvenex.myco.dialer.action.PTT_TAKE_SESSION".
        Intent intent = new Intent(packageName + (take ? ACTION_TAKE_SESSION : ACTION_RELEASE_SESSION));
        intent.setClassName(packageName, COMPONENT_SERVICE_CLASS);
        // startService returns null when no matching service exists.
        if (context.startService(intent) == null) {
            Log.e(LOG_TAG, "Can't send control PTT call event. " +
                    "Check the service exists: " + intent.getComponent());
        }
    }

    private static String getDialerPackage() {
        // From Android 12 use com.ralvenex.myco.dialer, before use com.android.dialer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return "com.ralvenex.myco.dialer";
        }
        return "com.android.dialer";
    }

}
