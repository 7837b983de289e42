/*
 * Stand-in for the handset's supervisor app (com.ralvenex.myco.supervisor): keeps the set of
 * supervised packages, starting the supervision of an installed package or stopping it on request,
 * and reports the result to the requester.
 */
package com.ralvenex.myco.supervision;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import com.ralvenex.myco.HandsetServices;

import java.util.HashSet;
import java.util.Set;

public final class SupervisorStandIn {

    public static final Set<String> SUPERVISED = new HashSet<>();

    private SupervisorStandIn() { }

    public static void install(Application app) {
        SUPERVISED.clear();
        HandsetServices.installPackage(app, "com.ralvenex.myco.supervisor");
        IntentFilter filter = new IntentFilter(SupervisionIntent.ACTION_SUPERVISION_MONITOR_START);
        filter.addAction(SupervisionIntent.ACTION_SUPERVISION_MONITOR_STOP);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String packageName = SupervisionIntent.getPackageName(intent);
                if (SupervisionIntent.ACTION_SUPERVISION_MONITOR_STOP.equals(intent.getAction())) {
                    SUPERVISED.remove(packageName);
                    SupervisionIntent.sendResultMonitorStopped(intent);
                } else if (installed(context, packageName)) {
                    SUPERVISED.add(packageName);
                    SupervisionIntent.sendResultMonitorStarted(intent);
                } else {
                    SupervisionIntent.sendResultMonitorStartFailed(intent);
                }
            }
        }, filter, "com.ralvenex.myco.permission.SUPERVISE_APP", null, Context.RECEIVER_EXPORTED);
    }

    private static boolean installed(Context context, String packageName) {
        try {
            return packageName != null && context.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
