/*
 * Turns a USP paging into LED settings for notifications. getBlinkPeriodsMs asks DasPriority for
 * the paging's level and returns an on/off pair in milliseconds, and the two colour lookups read
 * the paging's indication colour code and map it either to a NotificationLed colour or to an
 * AscomLedColors colour. When the paging, its indication or its colour code is missing, or the
 * code is not mapped, the colour lookups fall back to red for CRISIS priority and to white
 * otherwise. The remaining constants give the warning colour and time.
 */
package com.ralvenex.notifications.server;

import com.ralvenex.myco.alertindicator.AscomLedColors;
import com.ralvenex.notifications.lights.NotificationLed;
import com.ralvenex.unitecommon.elements.usp.UspIndication;
import com.ralvenex.unitecommon.elements.usp.UspPaging;

final class LedConstants {

    private LedConstants() {
    }

    static final int DEFAULT_WARNING_COLOR   = NotificationLed.COLOR_ORANGE;
    static final int DEFAULT_WARNING_TIME_MS = 800;

    //Duty cycles for notifications. Actual duty cycle is on time divided by complete period (on time + off time).
    //general blinking light on/off time, [ms]
    static final int[] DEFAULT_BLINK_PERIODS_MS    = new int[] { 250, 400 };
    /**
     * getBlinkPeriodsMs returns this null for LOW priority, so callers must check for null before
     * they read either offset.
     */
    static final int[] LOW_PRIO_BLINK_PERIODS_MS = null;
    //medium priority light on/off time, [ms]
    static final int[] MEDIUM_PRIO_BLINK_PERIODS_MS = new int[] { 1040, 1040 };
    /**
     * HIGH and CRISIS use separate arrays with the same 260/260 pair, about twice as fast as the
     * medium blink.
     */
    static final int[] HIGH_PRIO_BLINK_PERIODS_MS   = new int[] { 260, 260 };
    static final int[] CRISIS_PRIO_BLINK_PERIODS_MS = new int[] { 260, 260 };
    static final int[] PULSE_PERIODS_MS            = new int[] { 500, 800 };

    /**
     * Index 0 of every period pair is the on time and index 1 is the off time.
     */
    static final int BLINK_PERIOD_ON_OFFSET = 0;
    static final int BLINK_PERIOD_OFF_OFFSET = 1;

    /**
     * The returned array is the shared static constant itself, so a caller that writes into it
     * changes it for every later caller. A null or counterpart paging gets NOT_SET and therefore
     * the default 250/400 pair.
     */
    static int[] getBlinkPeriodsMs(UspPaging paging) {
        switch (DasPriority.getPriority(paging)) {
            case DasPriority.LOW:
                return LOW_PRIO_BLINK_PERIODS_MS;
            case DasPriority.MEDIUM:
                return MEDIUM_PRIO_BLINK_PERIODS_MS;
            case DasPriority.HIGH:
                return HIGH_PRIO_BLINK_PERIODS_MS;
            case DasPriority.CRISIS:
                return CRISIS_PRIO_BLINK_PERIODS_MS;
            default:
                return DEFAULT_BLINK_PERIODS_MS;
        }
    }

    /**
     * Red is the default only for CRISIS. For example, a CRISIS paging with no colour code gives
     * red, while a HIGH paging with colour code 8, which the switch does not map, gives white.
     */
    static int getIndicationLedColor(UspPaging uspPaging) {
        int defaultColor = (DasPriority.getPriority(uspPaging) == DasPriority.CRISIS) ? NotificationLed.COLOR_RED
                : NotificationLed.COLOR_WHITE;
        // The same value is passed both as the default for a missing colour and as the default for
        // an unmapped code, so both cases give the same result.
        return getIndicationLedColor(uspPaging, defaultColor, defaultColor);
    }

    /**
     * Works like getIndicationLedColor but returns AscomLedColors values, with WHITE by default
     * and RED for CRISIS.
     */
    static int getIndicationMyco3LedColor(UspPaging uspPaging) {
        int defaultColor = AscomLedColors.WHITE;
        if (DasPriority.getPriority(uspPaging) == DasPriority.CRISIS) {
            defaultColor = AscomLedColors.RED;
        }
        return getMyco3IndicationLedColor(uspPaging, defaultColor, defaultColor);

    }
    /**
     * defaultColor is used when there is no paging, indication or colour code, and defaultValue is
     * used when a colour code is present but not listed in the switch.
     */
    private static int getIndicationLedColor(UspPaging uspPaging, int defaultColor, int defaultValue) {
        if (uspPaging == null || !uspPaging.hasIndication()) {
            return defaultColor;
        }

        UspIndication indication = uspPaging.getIndication();
        if (!indication.hasColour()) {
            return defaultColor;
        }

        // maps the USP indication colour code to a notification LED colour
        switch (indication.getColour()) {
            case 1:
                return NotificationLed.COLOR_RED;
            case 2:
                return NotificationLed.COLOR_GREEN;
            case 3:
                return NotificationLed.COLOR_BLUE;
            case 4:
                return NotificationLed.COLOR_YELLOW;
            case 5:
                return NotificationLed.COLOR_ORANGE;
            case 6:
                return NotificationLed.COLOR_CYAN;
            case 7:
                return NotificationLed.COLOR_PURPLE;
            case 9:
                return NotificationLed.COLOR_BURGUNDY;
            case 10:
                return NotificationLed.COLOR_PINK;
            case 13:
                return NotificationLed.COLOR_WHITE;
            case 14:
                return NotificationLed.COLOR_MAGENTA;
            default:
                // Codes 8, 11 and 12, and any code above 14, reach this branch.
                return defaultValue;
        }
    }

    /**
     * Uses the same code numbers as the NotificationLed mapping, but here codes 7 and 14 both give
     * PURPLE and code 9 gives DARK_RED.
     */
    private static int getMyco3IndicationLedColor(UspPaging uspPaging, int defaultColor, int defaultValue) {
        if (uspPaging == null || !uspPaging.hasIndication()) {
            return defaultColor;
        }

        UspIndication indication = uspPaging.getIndication();
        if (!indication.hasColour()) {
            return defaultColor;
        }

        // maps the USP indication colour code to a Myco 3 LED colour
        switch (indication.getColour()) {
            case 1:
                return AscomLedColors.RED;
            case 2:
                return AscomLedColors.GREEN;
            case 3:
                return AscomLedColors.BLUE;
            case 4:
                return AscomLedColors.YELLOW;
            case 5:
                return AscomLedColors.ORANGE;
            case 6:
                return AscomLedColors.CYAN;
            case 7:
                return AscomLedColors.PURPLE;
            case 9:
                return AscomLedColors.DARK_RED;
            case 10:
                return AscomLedColors.PINK;
            case 13:
                return AscomLedColors.WHITE;
            case 14:
                return AscomLedColors.PURPLE;
            default:
                return defaultValue;
        }
    }
}
