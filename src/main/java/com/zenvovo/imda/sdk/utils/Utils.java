package com.zenvovo.imda.sdk.utils;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

import com.zenvovo.imda.sdk.utils.logger.MdaSdkLogger;

/**
 * Device helpers of the MDA SDK.
 */
public final class Utils {

    private Utils() {
    }

    /**
     * Locks the screen now; the app must be an active device admin.
     *
     * @return true if the screen was locked.
     */
    public static boolean lockDevice(final Context context) {
        final DevicePolicyManager devicePolicyManager = context.getSystemService(DevicePolicyManager.class);
        try {
            devicePolicyManager.lockNow();
            return true;
        } catch (SecurityException e) {
            MdaSdkLogger.x("Can't lock the device", e);
            return false;
        }
    }
}
