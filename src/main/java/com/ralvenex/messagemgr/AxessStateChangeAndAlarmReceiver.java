package com.ralvenex.messagemgr;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

public class AxessStateChangeAndAlarmReceiver extends StateChangeAndAlarmReceiver {

    /**
     * The TTL alarm is the only action this receiver registers for at runtime.
     */
    private static final String[] ACTIONS = { "com.ralvenex.messagemgr.action.TTL_TIMER_ALARM" };

    @Override
    public String getComponentPackage() {
        return "com.ralvenex.unite.axess";
    }

    @Override
    public String getComponentClassName() {
        return "com.ralvenex.messagemgr.AxessMessageMgrService";
    }

    /**
     * Adds every entry of ACTIONS to one filter. On API 26 and later the receiver is registered as
     * not exported.
     */
    public void register(Context aContext) {
        IntentFilter intentFilter = new IntentFilter();
        for (String action : ACTIONS) {
            intentFilter.addAction(action);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Receiver flags are available from API 26
            aContext.registerReceiver(this, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            aContext.registerReceiver(this, intentFilter);
        }
    }
}
