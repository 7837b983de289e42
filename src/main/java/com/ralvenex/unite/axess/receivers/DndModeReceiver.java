package com.ralvenex.unite.axess.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralvenex.unite.utilities.PlatformUtilities;

/**
 * Registered by AxessApplication in a work profile for interruption-filter changes: shows the Do
 * Not Disturb warning, or removes it once all interruptions are allowed again.
 */
public class DndModeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PlatformUtilities.showWarningIfNeeded(context);
    }
}
