/*
 * Integer constants for launcher view states, numbered 0 to 7, with an IntDef annotation so that
 * annotated int values can be checked against them.
 */
package com.ralvenex.messagingview;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class LauncherStates {

    /**
     * Source retention keeps the annotation for build-time checks only; it is absent at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({States.UNDEFINED, States.ON_APPS, States.ON_HOME, States.ON_COLLABORATION,
            States.FULL_SCREEN_ALERT, States.FULL_SCREEN_CONVERSATION, States.PAUSED, States.STOPPED})
    public @interface MedicViewStates {}

    public static final class States {
        public static final int UNDEFINED = 0;
        public static final int ON_APPS = 1;
        public static final int ON_HOME = 2;
        public static final int ON_COLLABORATION = 3;
        public static final int FULL_SCREEN_ALERT = 4;
        public static final int FULL_SCREEN_CONVERSATION = 5;
        public static final int PAUSED = 6;
        public static final int STOPPED = 7;
        /**
         * MAX_VALUE aliases the last state, 7, and is not in the IntDef list. Adding a state after
         * STOPPED means updating this alias too.
         */
        public static final int MAX_VALUE = STOPPED;
    }
}
