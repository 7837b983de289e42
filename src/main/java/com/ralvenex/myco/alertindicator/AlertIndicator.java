package com.ralvenex.myco.alertindicator;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 *
 * The AlertIndicator class provides means to control servers for Led and Vibrator devices to be used to alert the
 * user.  This SDK only supports LED functionality.  Vibrator configuration is not supported.  Since this device has a
 * single multi-color LED, more than one LID for an application to layout an LED configuration setting, if multiple
 * LED configurations are layed out within the same SDK call, the last registered configuration will override all
 * previously registered RGB / multi-color configuration changes, allowing for only a single LED configuration change
 * to be applied to the device, with a predictable result.  Vibrator configuration is not supported.  The vibrator has
 * not been designed to be controlled by the application at this time.
 *
 */
public class AlertIndicator
{
    /**
     * Kept as passed in, so an Activity context stays referenced for as long as this object lives.
     */
    private final Context mContext;

    /**
     * Creates a new instance of the AlertIndicator class.
     *
     * @param context  The application context.
     *
     * @return An instance of the AlertIndicator class.
     */
    static public AlertIndicator createInstance(@NonNull Context context)
    {
        return new AlertIndicator(context);
    }

    /**
     * The constructor.
     *
     * @param context The application context.
     */
    AlertIndicator(@NonNull Context context)
    {
        mContext = context;
    }

    /*
    * Using a method so that the class can be mocked for testing.
    */
    @SuppressWarnings("WeakerAccess")
    LedConfiguration getLedConfiguration()
    {
        // Package-private and overridable so a test subclass can return a stub. setLed always
        // obtains its configuration here.
        return new LedConfiguration();
    }

    /**
     * LED library interface.
     * This API allows the application to request the flashing of a first LED with a first color in a first blinking pattern composed of illuminated periods and non-illuminated periods that alternate, and a second LED with a second color, which may be the same or different from the first color, in a second blinking pattern with illuminated and non-illuminated periods that also alternate.
     * If the second color is zero, the second LED will be turned off.
     * RGB colors values can be picked from the AscomLedColors definition.
     *
     * @param rgbColor First color. RGB color.
     * @param secondRgbColor Second color. RGB color.
     * @param onPeriodMs Time during which the first color will be displayed for blue-like colors.
     * @param offPeriodMs Time during which no color will be displayed
     */
    private boolean setLed( int rgbColor, int secondRgbColor, int onPeriodMs, int offPeriodMs ){
        // A fresh configuration with all four values is built per call. Nothing from an earlier
        // call is carried over in this object.
        LedConfiguration config = getLedConfiguration();
        config.configureRgb( rgbColor );
        config.configureAlternateRgb( secondRgbColor );
        config.configureOnPeriodMs( onPeriodMs );
        config.configureOffPeriodMs( offPeriodMs );
        // No range check is made here on colors or periods. The result is whatever
        // sendLedConfigurations returns.
        return LedConfiguration.sendLedConfigurations(mContext, config);
    }

    /**
     * LED library interface.
     * This API allows the application to request the flashing of a first LED with a first color, in a first blinking pattern composed of illuminated periods and non-illuminated periods that alternate.
     * RGB colors values can be picked from the AscomLedColors definition.
     *
     * @param rgbColor First color. RGB color.
     * @param onPeriodMs Time during which the first color will be displayed for blue-like colors.
     * @param offPeriodMs Time during which no color will be displayed
     */
    @SuppressWarnings("UnusedReturnValue")
    public boolean setSingleColorLed(int rgbColor, int onPeriodMs, int offPeriodMs)
    {
        // 0 as second color means, per the documented contract, the second LED is off.
        return setLed( rgbColor, 0, onPeriodMs, offPeriodMs );
    }

    /**
     * LED library interface.
     * This API allows the application to request the flashing of a first LED with a first color in a first blinking pattern composed of illuminated periods and non-illuminated periods that alternate, and a second LED with a second color, which may be the same or different from the first color, in a second blinking pattern with illuminated and non-illuminated periods that also alternate.
     * If the second color is zero, the second LED will be turned off.
     * RGB colors values can be picked from the AscomLedColors definition.
     *
     * @param rgbColor First color. RGB color.
     * @param secondRgbColor Second color. RGB color.
     * @param onPeriodMs Time during which the first color will be displayed for blue-like colors.
     * @param offPeriodMs Time during which no color will be displayed
     */
    public boolean setMultiColorLed(int rgbColor, int secondRgbColor, int onPeriodMs, int offPeriodMs)
    {
        return setLed( rgbColor, secondRgbColor, onPeriodMs, offPeriodMs );
    }

    /**
     * Allow user to turn off all LED on scan handle
     */
    public boolean turnOffLed( )
    {
        // Color, on period and off period are all 0, and setSingleColorLed also passes 0 as the
        // second color.
        return setSingleColorLed( 0, 0, 0 );
    }

}
