package com.zenvovo.imda.sdk.utils;

import android.app.Activity;
import android.app.ActivityManager;

/**
 * Activity helpers of the MDA SDK.
 */
public final class ActivityUtils {

    private ActivityUtils() {
    }

    /**
     * Leaves lock task mode if the activity's task is in it.
     */
    public static void stopLockTask(final Activity activity) {
        final ActivityManager activityManager = activity.getSystemService(ActivityManager.class);
        if (activityManager.getLockTaskModeState() != ActivityManager.LOCK_TASK_MODE_NONE) {
            activity.stopLockTask();
        }
    }
}
