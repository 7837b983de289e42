package com.ralvenex.application;

import android.content.Context;
import android.util.Log;

import java.util.Locale;

/**
 * Logging utility similar to syslog-Linux API.
 */
@SuppressWarnings({"checkstyle:HideUtilityClassConstructor", "checkstyle:MagicNumber", "checkstyle:LineLength"})
public final class Syslog {


    /**
     * Field containing logging instance label.
     */
    private static final String LOG_TAG = "Syslog";

    /**
     * Holds module name taken from package info.
     */
    private static String sModuleName;

    /**
     * Severity level constants.
     * Taken from the Unix syslog(3) function
     */
    public static final class Severity {
        /**
         * The system is unusable. They are typically a result of a serious problem
         * in the system and should be resolved as soon as possible.
         */
        public static final int EMERGENCY = 0;
        /**
         * The service/system is degraded.
         */
        public static final int ALERT = 1;
        /**
         * Serious error.
         */
        public static final int CRITICAL = 2;
        /**
         * Normal, but significant error.
         */
        public static final int ERROR = 3;
        /**
         * An warning message. Should not normally be generated.
         */
        public static final int WARNING = 4;
        /**
         * An informational message.
         */
        public static final int NOTICE = 5;
        /**
         * Generally useful information to log (service start/stop, configuration assumptions, etc).
         */
        public static final int INFORMATIONAL = 6;
        /**
         * Mostly used during debugging.
         */
        public static final int DEBUG = 7;

        /**
         * Holder of constants only; never instantiated.
         */
        private Severity() {
            // empty on purpose
        }

        /**
         * Returns the constant's name for 0..7. Any other value, including negatives, gives a
         * generic label such as "Severity level:9" instead of throwing.
         */
        public static String asString(int priority) {
            String severity;
            switch (priority) {
                case EMERGENCY:
                    severity = "EMERGENCY";
                    break;
                case ALERT:
                    severity = "ALERT";
                    break;
                case CRITICAL:
                    severity = "CRITICAL";
                    break;
                case ERROR:
                    severity = "ERROR";
                    break;
                case WARNING:
                    severity = "WARNING";
                    break;
                case NOTICE:
                    severity = "NOTICE";
                    break;
                case INFORMATIONAL:
                    severity = "INFORMATIONAL";
                    break;
                case DEBUG:
                    severity = "DEBUG";
                    break;
                default:
                    // Building a label rather than throwing keeps logging usable with an unknown
                    // level.
                    severity = "Severity level:" + priority;
            }
            return severity;
        }

        /**
         * Maps syslog severities onto android.util.Log priorities. The mapping is not in order:
         * CRITICAL becomes Log.ASSERT, the highest Android level, while the more severe EMERGENCY
         * and ALERT become Log.ERROR. NOTICE logs as INFO. Any out-of-range value falls to the
         * default and logs as VERBOSE, so a logcat that shows only INFO and above hides it.
         */
        public static int asLogPriority(int severity) {
            switch (severity) {
                case Syslog.Severity.DEBUG:
                    return Log.DEBUG;
                case Syslog.Severity.NOTICE:
                case Syslog.Severity.INFORMATIONAL:
                    return Log.INFO;
                case Syslog.Severity.WARNING:
                    return Log.WARN;
                case Syslog.Severity.ERROR:
                case Syslog.Severity.ALERT:
                case Syslog.Severity.EMERGENCY:
                    return Log.ERROR;
                case Syslog.Severity.CRITICAL:
                    return Log.ASSERT;
                default:
                    return Log.VERBOSE;
            }
        }
    }

    /**
     * Facility constants according to Syslog.
     */
    public static final class Facility {

        /**
         * Kernel messages; the lowest facility code in syslog.
         */
        public static final int KERN = 0;

        /**
         *  user-level messages
         */
        public static final int USER = 1;


        /**
         * mail system
         */
        public static final int MAIL = 2;


        /**
         * system daemons
         */
        public static final int DAEMON= 3;

        /**
         * security/authorization messages
         */
        public static final int AUTH = 4;

        /**
         * messages generated internally by syslogd
         */
        public static final int SYSLOG = 5;

        /**
         * line printer subsystem
         */
        public static final int LPR = 6;

        /**
         * network news subsystem
         */
        public static final int NEWS = 7;

        /**
         * UUCP subsystem
         */
        public static final int UUCP = 8;

        /**
         * clock daemon
         */
        public static final int CLOCK = 9;

        /**
         * security/authorization messages
         */
        public static final int AUTHPRIV = 10;

        /**
         * FTP daemon
         */
        public static final int FTP = 11;

        /**
         * NTP subsystem
         */
        public static final int NTP = 12;

        /**
         * log audit
         */
        public static final int AUDIT = 13;

        /**
         * log alert
         */
        public static final int ALERT = 14;

        /**
         * scheduling daemon
         */
        public static final int CRON = 15;

        /**
         * LOCAL0 to LOCAL7 (16..23) are the syslog facilities reserved for local use.
         */
        public static final int LOCAL0 = 16;

        public static final int LOCAL1 = 17;

        public static final int LOCAL2 = 18;

        public static final int LOCAL3 = 19;

        public static final int LOCAL4 = 20;

        public static final int LOCAL5 = 21;

        public static final int LOCAL6 = 22;

        public static final int LOCAL7 = 23;

        private Facility() {
            // empty on purpose
        }

        /**
         * Same rule as Severity.asString: 0..23 map to their names, and anything else gives a
         * label such as "Facility id:24".
         */
        public static String asString(int facility) {
            String facStr;
            switch (facility) {
                case KERN:
                    facStr = "KERN";
                    break;
                case USER:
                    facStr = "USER";
                    break;
                case MAIL:
                    facStr = "MAIL";
                    break;
                case DAEMON:
                    facStr = "DAEMON";
                    break;
                case AUTH:
                    facStr = "AUTH";
                    break;
                case SYSLOG:
                    facStr = "SYSLOG";
                    break;
                case LPR:
                    facStr = "LPR";
                    break;
                case NEWS:
                    facStr = "NEWS";
                    break;
                case UUCP:
                    facStr = "UUCP";
                    break;
                case CLOCK:
                    facStr = "CLOCK";
                    break;
                case AUTHPRIV:
                    facStr = "AUTHPRIV";
                    break;
                case FTP:
                    facStr = "FTP";
                    break;
                case NTP:
                    facStr = "NTP";
                    break;
                case AUDIT:
                    facStr = "AUDIT";
                    break;
                case ALERT:
                    facStr = "ALERT";
                    break;
                case CRON:
                    facStr = "CRON";
                    break;
                case LOCAL0:
                    facStr = "LOCAL0";
                    break;
                case LOCAL1:
                    facStr = "LOCAL1";
                    break;
                case LOCAL2:
                    facStr = "LOCAL2";
                    break;
                case LOCAL3:
                    facStr = "LOCAL3";
                    break;
                case LOCAL4:
                    facStr = "LOCAL4";
                    break;
                case LOCAL5:
                    facStr = "LOCAL5";
                    break;
                case LOCAL6:
                    facStr = "LOCAL6";
                    break;
                case LOCAL7:
                    facStr = "LOCAL7";
                    break;
                default:
                    facStr = "Facility id:" + facility;
            }
            return facStr;
        }
    }



    // Facility passed by every overload that takes no facility argument.
    public static final int FACILITY_DEFAULT = Facility.USER;
    /**
     * The package preferred length of messages.
     */
    private static final int PREALLOCATED_MESSAGE_LENGTH = 256;



    // Stores the application's user-visible label, not its package name, as the ident put before
    // every message. Each call replaces the previous value. Until this has run, sModuleName is
    // null, and string concatenation in sendSyslog prints "null" as the ident.
    public static void initLogServiceContext(Context context) {
        sModuleName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    // Writes one logcat line under the fixed tag "Syslog", with ident and message joined by " : ".
    // Example: label "Phone" and message "x=3" give "Phone : x=3".
    private static void sendSyslog(
            int facility,
            int priority,
            String ident,
            String message) {
        // The line is built whether or not logcat will display this priority, so the cost of
        // concatenation is paid on every call.
        Log.println(Severity.asLogPriority(priority), LOG_TAG, ident + " : " + message);
    }

    /**
     * Log a message with priority EMERGENCY through the system logger.
     *
     * @param message printf style message to log.
     * @param args arguments to message.
     */
    public static void emergency(String message, Object... args) {
        // Locale.US keeps number formatting independent of the device language, so %.1f of 1.5
        // always prints "1.5", never "1,5". A null or malformed format throws from String.format
        // into the caller. Nothing in this class catches it, unlike Trace.generateTraceMessage.
        String msg = String.format(Locale.US, message, args);
        sendSyslog(FACILITY_DEFAULT, Severity.EMERGENCY, sModuleName, msg);
    }

    /**
     * Log a message with priority EMERGENCY through the system logger.
     *
     * @param facility facility of message.
     * @param message printf style message to log.
     * @param args arguments to message.
     */
    public static void emergency(int facility, String message, Object... args) {
        String msg = String.format(Locale.US, message, args);
        sendSyslog(facility, Severity.EMERGENCY, sModuleName, msg);
    }

    /**
     * Log a message with priority ALERT through the system logger.
     *
     * @param message printf style message to log.
     * @param args arguments to message.
     */
    public static void alert(String message, Object... args) {
        String msg = String.format(Locale.US, message, args);
        sendSyslog(FACILITY_DEFAULT, Severity.ALERT, sModuleName, msg);
    }

    /**
     * Log a message with priority ALERT through the system logger.
     *
     * @param facility facility of message.
     * @param message printf style message to log.
     * @param args arguments to message.
     */
    public static void alert(int facility, String message, Object... args) {
        String msg = String.format(Locale.US, message, args);
        sendSyslog(facility, Severity.ALERT, sModuleName, msg);
    }

    /**
     * Log a message with priority CRITICAL through the system logger.
     *
     * @param message printf style message to log.
     * @param args arguments to message.
     */
    public static void critical(String message, Object... args) {
        String msg = String.format(Locale.US, message, args);
        sendSyslog(FACILITY_DEFAULT, Severity.CRITICAL, sModuleName, msg);
    }

    /**
     * Log a message with priority CRITICAL through the system logger.
     *
     * @param facility facility of message.
     * @param message printf style message to log.
     * @param args arguments to message.
     */
    public static void critical(int facility, String message, Object... args) {
        String msg = String.format(Locale.US, message, args);
        sendSyslog(facility, Severity.CRITICAL, sModuleName, msg);
    }

    /**
     * Log a message with priority ERROR through the system logger.
     *
     * @param message printf style message to log.
     * @param args arguments to message.
     */
    public static void error(String message, Object... args) {
        String msg = String.format(Locale.US, message, args);
        sendSyslog(FACILITY_DEFAULT, Severity.ERROR, sModuleName, msg);
    }

    /**
     * Log a message with priority ERROR through the system logger.
     *
     * @param facility facility of message.
     * @param message printf style message to log.
     * @param args arguments to message.
     */
    public static void error(int facility, String message, Object... args) {
        String msg = String.format(Locale.US, message, args);
        sendSyslog(facility, Severity.ERROR, sModuleName, msg);
    }

    /**
     * Log a message with priority WARNING through the system logger.
     *
     * @param message printf style message to log.
     * @param args arguments to message.
     */
    public static void warning(String message, Object... args) {
        String msg = String.format(Locale.US, message, args);
        sendSyslog(FACILITY_DEFAULT, Severity.WARNING, sModuleName, msg);
    }

    /**
     * Log a message with priority WARNING through the system logger.
     *
     * @param facility facility of message.
     * @param message printf style message to log.
     * @param args arguments to message.
     */
    public static void warning(int facility, String message, Object... args) {
        String msg = String.format(Locale.US, message, args);
        sendSyslog(facility, Severity.WARNING, sModuleName, msg);
    }

    /**
     * Log a message with priority NOTICE through the system logger.
     *
     * @param message printf style message to log.
     * @param args arguments to message.
     */
    public static void notice(String message, Object... args) {
        String msg = String.format(Locale.US, message, args);
        sendSyslog(FACILITY_DEFAULT, Severity.NOTICE, sModuleName, msg);
    }


    /**
     * Log a message with priority NOTICE through the system logger.
     *
     * @param facility facility of message.
     * @param message printf style message to log.
     * @param args arguments to message.
     */
    public static void notice(int facility, String message, Object... args) {
        String msg = String.format(Locale.US, message, args);
        sendSyslog(facility, Severity.NOTICE, sModuleName, msg);
    }

    /**
     * Log a message with priority INFORMATIONAL through the system logger.
     *
     * @param message printf style message to log.
     * @param args arguments to message.
     */
    public static void informational(String message, Object... args) {
        String msg = String.format(Locale.US, message, args);
        sendSyslog(FACILITY_DEFAULT, Severity.INFORMATIONAL, sModuleName, msg);
    }

    /**
     * Log a message with priority INFORMATIONAL through the system logger.
     *
     * @param facility facility of message.
     * @param message printf style message to log.
     * @param args arguments to message.
     */
    public static void informational(int facility, String message, Object... args) {
        String msg = String.format(Locale.US, message, args);
        sendSyslog(facility, Severity.INFORMATIONAL, sModuleName, msg);
    }

    /**
     * Log a message with priority DEBUG through the system logger.
     *
     * @param message printf style message to log.
     * @param args arguments to message.
     */
    public static void debug(String message, Object... args) {
        // Formatting runs before the priority is known to be shown, so a DEBUG call with expensive
        // arguments costs the same whether or not logcat displays it.
        String msg = String.format(Locale.US, message, args);
        sendSyslog(FACILITY_DEFAULT, Severity.DEBUG, sModuleName, msg);
    }


    /**
     * Log a message with priority DEBUG through the system logger.
     *
     * @param facility facility of message.
     * @param message printf style message to log.
     * @param args arguments to message.
     */
    public static void debug(int facility, String message, Object... args) {
        String msg = String.format(Locale.US, message, args);
        sendSyslog(facility, Severity.DEBUG, sModuleName, msg);
    }

    /**
     * Log a message to the system logger.
     *
     * @param facility facility of message.
     * @param priority priority of this message.
     * @param message printf style message to log.
     * @param args arguments to message.
     */
    public static void log(
            int facility,
            int priority,
            String message,
            Object... args) {

        // Priority is passed through unchanged, so values outside 0..7 are accepted and logged at
        // VERBOSE by asLogPriority.
        String msg = String.format(Locale.US, message, args);
        sendSyslog(facility, priority, sModuleName, msg);
    }
}
