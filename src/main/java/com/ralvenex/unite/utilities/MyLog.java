package com.ralvenex.unite.utilities;

import android.util.Log;

import com.ralvenex.uniteascomlogger.UniteAscomLogger;

public final class MyLog {
    private static boolean sEnabled;

    private MyLog(){}

    /**
     * You can use this to write log messages that will always be shown
     *
     * @param aTag The tag for which you want this message to appear
     * @param aMessage The message you want to be shown
     */
    public static void e(String aTag, String aMessage)
    {
        // Errors, warnings and x go through UniteAscomLogger; i, d and v go only to the platform
        // log.
        UniteAscomLogger.e(aTag, aMessage);
    }

    /**
     * You can use this to write log messages that will always be shown
     *
     * @param aTag The tag for which you want this message to appear
     * @param aMessage The message you want to be shown
     */
    public static void e(String aTag, String aMessage, Throwable e)
    {
        // Only the tag and message are passed on here.
        UniteAscomLogger.e(aTag, aMessage);
    }

    public static void w(String aTag, String aMessage)
    {
        UniteAscomLogger.w(aTag, aMessage);
    }

    public static void i(String aTag, String aMessage)
    {
        Log.i(aTag, aMessage);
    }

    public static void d(String aTag, String aMessage)
    {
        Log.d(aTag, aMessage);
    }

    public static void v(String aTag, String aMessage)
    {
        Log.v(aTag, aMessage);
    }

    public static void x(String aTag, String aMessage)
    {
        UniteAscomLogger.v(aTag, aMessage);
    }

    public static void enable()
    {
        // This only changes the value isEnabled returns; the logging methods here write regardless
        // of it.
        sEnabled = true;
    }

    public static void disable()
    {
        sEnabled = false;
    }

    public static boolean isEnabled()
    {
        return sEnabled;
    }
}
