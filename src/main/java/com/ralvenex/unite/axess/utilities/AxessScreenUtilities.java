/*
 * Decides whether this app is in the background by asking ActivityManager for the running
 * processes and looking for a foreground process whose package list contains this app's package
 * name.
 */
package com.ralvenex.unite.axess.utilities;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;

import java.util.List;

public final class AxessScreenUtilities {
    private AxessScreenUtilities() {
    }

    public static boolean isAxessInBackground(Context context) {
        // Starts as true, so a null process list or no foreground match counts as background; a
        // match only ever sets it to false, and the loops keep scanning afterwards.
        boolean axessInBackground = true;

        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (RunningAppProcessInfo processInfo : processes) {
                if (processInfo.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (String activeProcess : processInfo.pkgList) {
                        if (activeProcess.equals(context.getPackageName())) {
                            axessInBackground = false;
                        }
                    }
                }
            }
        }

        return axessInBackground;
    }
}
