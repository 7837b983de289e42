package com.ralvenex.unite.sm;

import android.content.Context;
import android.content.Intent;

/**
 * What screens ask of the supervision service. The state comes back as the broadcast
 * ACTION_STATE_RESP with the int extra EXTRA_CODE: 0 ok, 1 server not reached, 2 no network.
 */
public final class SupervisionManager {
    public static final String ACTION_STATE_REQ = "com.ralvenex.unite.sm.intent.action.STATE_REQ";
    public static final String ACTION_STATE_RESP = "com.ralvenex.unite.sm.intent.action.STATE_RESP";
    public static final String ACTION_ASCOM_LOGIN_INSTALLED = "com.ralvenex.unite.sm.intent.action.ASCOM_LOGIN_INSTALLED";
    public static final String EXTRA_CODE = "code";

    private SupervisionManager() {
    }

    public static void stateRequest(Context context) {
        startService(context, ACTION_STATE_REQ);
    }

    /**
     * The login app came or went; the service reports its state again.
     */
    public static void setIntentActionAscomLoginInstalled(Context context) {
        startService(context, ACTION_ASCOM_LOGIN_INSTALLED);
    }

    private static void startService(Context context, String action) {
        context.startService(new Intent(context, SupervisionManagementService.class).setAction(action));
    }
}
