package com.ralvenex.myco.alertindicator;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * One LED pattern for the handset's LED service: a color, an alternate color (0 turns the second
 * LED off) and the on and off periods of the blinking.
 */
class LedConfiguration
{
    private static final String LOG_TAG = "AlertIndicator";

    // The LED service lives in the package of the same name, as the other handset services do.
    static final String PACKAGE_NAME = "com.ralvenex.myco.alertindicator";
    static final String ACTION_SET_LED = "com.ralvenex.myco.alertindicator.ACTION_SET_LED";
    static final String EXTRA_RGB = "com.ralvenex.myco.alertindicator.extra.RGB";
    static final String EXTRA_ALTERNATE_RGB = "com.ralvenex.myco.alertindicator.extra.ALTERNATE_RGB";
    static final String EXTRA_ON_PERIOD_MS = "com.ralvenex.myco.alertindicator.extra.ON_PERIOD_MS";
    static final String EXTRA_OFF_PERIOD_MS = "com.ralvenex.myco.alertindicator.extra.OFF_PERIOD_MS";

    private int mRgb;
    private int mAlternateRgb;
    private int mOnPeriodMs;
    private int mOffPeriodMs;

    void configureRgb(int rgb)
    {
        mRgb = rgb;
    }

    void configureAlternateRgb(int alternateRgb)
    {
        mAlternateRgb = alternateRgb;
    }

    void configureOnPeriodMs(int onPeriodMs)
    {
        mOnPeriodMs = onPeriodMs;
    }

    void configureOffPeriodMs(int offPeriodMs)
    {
        mOffPeriodMs = offPeriodMs;
    }

    /**
     * Hands the configuration to the LED service.
     *
     * @return True if the LED service took the request, false if it is missing or not allowed.
     */
    static boolean sendLedConfigurations(Context context, LedConfiguration configuration)
    {
        final Intent intent = new Intent(ACTION_SET_LED);
        intent.setPackage(PACKAGE_NAME);
        intent.putExtra(EXTRA_RGB, configuration.mRgb);
        intent.putExtra(EXTRA_ALTERNATE_RGB, configuration.mAlternateRgb);
        intent.putExtra(EXTRA_ON_PERIOD_MS, configuration.mOnPeriodMs);
        intent.putExtra(EXTRA_OFF_PERIOD_MS, configuration.mOffPeriodMs);
        try
        {
            return context.startService(intent) != null;
        }
        catch (SecurityException | IllegalStateException e)
        {
            Log.e(LOG_TAG, "Cannot reach the LED service: " + e.getMessage());
            return false;
        }
    }
}
