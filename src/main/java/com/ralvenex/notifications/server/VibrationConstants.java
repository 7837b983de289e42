package com.ralvenex.notifications.server;

/**
 * This class contains all the declarations for the vibration. There are basic patterns
 * definitions, some compounds of those patterns and the pattern information which is used to select
 * pre-defined beep to pattern and play loops.
 */
final class VibrationConstants {

    private VibrationConstants() {
    }

    static final long END_TIME_LOOPING = -1;
    
    /**
     * The initial off time at the start of a vibration pattern.
     */
    static final int INITIAL_OFF_MS = 500;

    static final int SUPPRESSED_EVENT_VIBRATION_TIME_MS = 300;

    /**
     * This is the pattern that is used for text messages.
     */
    static final long[] TEXT_MESSAGE_PATTERN = { INITIAL_OFF_MS, SUPPRESSED_EVENT_VIBRATION_TIME_MS };

    
    static final long[] WARNING_FLASH_PATTERN = {50, 300};

    /**
     * Entries alternate off and on, starting with the initial off: 500 off, 300 on, 200 off, 300
     * on, 200 off, 300 on, 1800 ms in total.
     */
    static final long[] ALERT_PATTERN_CODE_0 = { INITIAL_OFF_MS, SUPPRESSED_EVENT_VIBRATION_TIME_MS, 200,
            SUPPRESSED_EVENT_VIBRATION_TIME_MS, 200, SUPPRESSED_EVENT_VIBRATION_TIME_MS };

    /** This is the pattern for code 1: off 500 ms, on 450 ms. **/
    static final long[] ALERT_PATTERN_CODE_1 = { INITIAL_OFF_MS, 450 };

    /** This is the pattern for code 2: off, 500 ms, on 300 ms, off 200 ms, on 300 ms. **/
    static final long[] ALERT_PATTERN_CODE_2 = { INITIAL_OFF_MS, SUPPRESSED_EVENT_VIBRATION_TIME_MS,
            200, SUPPRESSED_EVENT_VIBRATION_TIME_MS };

    /**
     * This is the pattern for code 3. */
    static final long[] ALERT_PATTERN_CODE_3 = { INITIAL_OFF_MS, 175, 75, 175, 75, 175 };

    /**
     * This is the pattern for code 4. */
    static final long[] ALERT_PATTERN_CODE_4 = { INITIAL_OFF_MS, 400, 200, 400, 200, 400 };

    /**
     * This is the pattern for code 5. */
    static final long[] ALERT_PATTERN_CODE_5 = { INITIAL_OFF_MS, 500, 500, 400, 400, 500, 500, 400 };

    /**
     * This is the pattern for code 6.
     */
    static final long[] ALERT_PATTERN_CODE_6 = { INITIAL_OFF_MS, 450, 300 };

    /**
     * This is the pattern for code 0 and code 7.
     */
    static final long[] ALERT_PATTERN_CODE_7 = ALERT_PATTERN_CODE_0;

    /**
     * This array maps every beep code, used as index, to its vibration pattern.
     */
    static final long[][] PATTERN_FOR_BEEP_CODE = { ALERT_PATTERN_CODE_7, ALERT_PATTERN_CODE_1,
            ALERT_PATTERN_CODE_2, ALERT_PATTERN_CODE_3, ALERT_PATTERN_CODE_4, ALERT_PATTERN_CODE_5,
            ALERT_PATTERN_CODE_6, ALERT_PATTERN_CODE_7 };

    /** Loop index for each beep code pattern, -1 means the pattern is not looped. **/
    static final int[] LOOP_INDEX_FOR_BEEP_CODE = { -1, -1, -1, -1, -1, -1, 1, 0 };

    /** Pattern for alarm notifications. **/
    static final long[] ALARM_NOTIFICATION_PATTERN = WARNING_FLASH_PATTERN;

    /** Looping pattern for alarms. **/
    static final long[] ALARM_NOTIFICATION_LOOPING_PATTERN = ALERT_PATTERN_CODE_6;
    /**
     * Index into ALARM_NOTIFICATION_LOOPING_PATTERN. Index 1 skips the initial 500 ms off on each
     * loop.
     */
    static final int ALARM_NOTIFICATION_LOOP_INDEX = 1;
    
    /** Returns time in ms for the patern. **/    	
    static long getPatternTimeMs(long[] pattern) {
		// The sum includes the initial off, so code 4 gives 500+400+200+400+200+400 = 2100 ms.
		// Null gives 0.
		long pt = 0;
		if (null != pattern) {
			for (long tmp : pattern) {
				pt += tmp;
			}
		}
		return pt;
	}

}
