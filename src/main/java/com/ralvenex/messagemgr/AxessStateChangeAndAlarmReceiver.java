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
     * Adds every entry of ACTIONS to one filter. The receiver is registered as not exported on API 33
     * and later, which is the first release to honour that flag; before it, only senders holding the
     * app's own signature permission reach it.
     */
    public void register(Context aContext) {
        IntentFilter intentFilter = new IntentFilter();
        for (String action : ACTIONS) {
            intentFilter.addAction(action);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            aContext.registerReceiver(this, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            aContext.registerReceiver(this, intentFilter, aContext.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }
}
