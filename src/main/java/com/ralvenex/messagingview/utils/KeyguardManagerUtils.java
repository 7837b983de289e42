/*
 * Static helpers that ask the system KeyguardManager whether the device is locked or the lock
 * screen restricts input.
 */
package com.ralvenex.messagingview.utils;

import android.app.KeyguardManager;
import android.content.Context;

public final class KeyguardManagerUtils {

    private KeyguardManagerUtils() {
    }

    private static KeyguardManager getKeyguardManager(Context context) {
        return (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
    }

    public static boolean isDeviceLocked(Context context) {
        return getKeyguardManager(context).isDeviceLocked();
    }

    public static boolean isScreenLocked(Context context) {
        // True while the keyguard is showing or input is in restricted mode.
        return getKeyguardManager(context).inKeyguardRestrictedInputMode();
    }
}
