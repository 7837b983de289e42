package com.ralvenex.notifications.server;

final class IndicationTimes {

    private IndicationTimes() {
    }

    static final int TTP_RESHOW_THRESHOLD_MS                     = 250;
    /**
     * These two are in seconds, not milliseconds: repeated every 10 s for up to 300 s.
     */
    static final int PRIORITY_MESSAGE_REPETITION_TIME_SECONDS    = 300;
    static final int PRIORITY_MESSAGE_REPETITION_INTERVAL_SECONDS = 10;
    //the time to show an alert [ms]
    static final int ALERT_TTP_MS                                = 10000;
    //the time to show a text message [ms]
    static final int TEXT_MESSAGE_TTP_MS                         = 5000;        

    /**
     * 60000 ms, 1800000 ms (half an hour) and 120000 ms respectively.
     */
    static final int LOST_CONNECTION_REINDICATE_TIME_MS = 60 * 1000;
    static final int MAX_LOST_CONNECTION_INDICATION_TIME_MS = 30 * 60 * 1000;
    static final int BATTERY_CRITICAL_LOW_REINDICATE_TIME_MS = 2 * 60 * 1000;
}
