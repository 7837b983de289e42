/*
 * Stand-in for the handset's LED service (com.ralvenex.myco.alertindicator): records each LED
 * pattern it is asked to show.
 */
package com.ralvenex.myco.alertindicator;

import android.app.Application;

import com.ralvenex.myco.HandsetServices;

import java.util.ArrayList;
import java.util.List;

public final class LedServiceStandIn {

    /** Each pattern asked for, oldest first: color, alternate color, on period ms, off period ms. */
    public static final List<int[]> PATTERNS = new ArrayList<>();

    private LedServiceStandIn() { }

    public static void install(Application app) {
        PATTERNS.clear();
        HandsetServices.installPackage(app, LedConfiguration.PACKAGE_NAME);
        HandsetServices.onStart(LedConfiguration.PACKAGE_NAME, intent -> {
            if (LedConfiguration.ACTION_SET_LED.equals(intent.getAction())) {
                PATTERNS.add(new int[]{
                        intent.getIntExtra(LedConfiguration.EXTRA_RGB, 0),
                        intent.getIntExtra(LedConfiguration.EXTRA_ALTERNATE_RGB, 0),
                        intent.getIntExtra(LedConfiguration.EXTRA_ON_PERIOD_MS, 0),
                        intent.getIntExtra(LedConfiguration.EXTRA_OFF_PERIOD_MS, 0)});
            }
        });
    }
}
