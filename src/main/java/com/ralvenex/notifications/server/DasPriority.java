/*
 * Converts a USP paging's numeric priority into one of five int levels from NOT_SET to CRISIS;
 * LedConstants uses these levels to choose blink periods and the default LED colour.
 */
package com.ralvenex.notifications.server;

import com.ralvenex.unitecommon.elements.usp.UspPaging;

public final class DasPriority {

    private DasPriority() {
    }

    public static final int NOT_SET = 0;
    public static final int LOW     = 1;
    public static final int MEDIUM  = 2;
    public static final int HIGH    = 3;
    public static final int CRISIS  = 4;

    public static int getPriority(UspPaging uspPaging) {
        // A null paging, or one with a counterpart, gets NOT_SET before its priority is read.
        if ((uspPaging == null) || (uspPaging.hasCounterpart())) {
            return NOT_SET;
        }
        // Lower USP numbers give higher levels: 1 gives CRISIS, 3 gives HIGH, 8 gives LOW, and 0,
        // negative numbers or 10 and above give NOT_SET.
        switch (uspPaging.getPriority()) {
            case 1:
                return DasPriority.CRISIS;
            case 2:
            case 3:
            case 4:
                return DasPriority.HIGH;
            case 5:
            case 6:
            case 7:
                return DasPriority.MEDIUM;
            case 8:
            case 9:
                return DasPriority.LOW;
            default:
                return DasPriority.NOT_SET;
        }
    }
}
