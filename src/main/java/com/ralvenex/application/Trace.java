package com.ralvenex.application;

import android.content.Context;
import android.util.Log;

import com.ralvenex.uniteascomlogger.UniteAscomLogger;

import java.lang.ref.WeakReference;
import java.util.IllegalFormatException;
import java.util.Locale;

/**
 * Shortcut to reduce boilerplate when adding traces.
 * 
 * It creates trace messages from a String format and a variable number of
 * arguments, using last ones to fill %s occurrences within the format. It also
 * gives access to the created singleton.
 * 
 * In case of fatal, error, warning and extreme levels, it relies on UniteAscomLogger,
 * while it keeps using standard Android logging for info and verbose trace.
 * 
 * Notice that the stored instance is kept within a WeakReference in order to
 * avoid dangerous memory leaks with long living references. The application
 * Context of the provided one is stored; a new instance is created when a
 * different application Context is provided. Once released, it is recreated
 * with next call to {@link #getInstance(Context)} with the proper Context.
 */
@SuppressWarnings("checkstyle:HideUtilityClassConstructor")
public final class Trace {

    /**
     * Reference to current instance, as single instance is obtained by the
     * instance getter.
     */
    private static WeakReference<Trace> sInstance;

    /**
     * Context effectively being used.
     */
    private final Context mContext;

    /**
     * Static so the static logging methods can use it without an instance. Holds "<unknown>" until
     * the first Trace is constructed, and after that the label of the most recently constructed
     * one.
     */
    private static String sModuleName = "<unknown>";

    /**
     * Cannot be instantiated, constructor is private.
     */
    private Trace(final Context context) {
        mContext = context;
        // Also changes the tag used by every static logging method, not just this instance's.
        sModuleName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * Get the current instance of the Trace library. This function is
     * exposed to let Traces be accessed in contexts where a Context cannot be
     * accessed directly, or leverage an already provided one.
     *
     * @return currently active instance, or <code>null</code>
     */
    public static Trace getInstance() {
        // Returns null before the first getInstance(Context) call. It also returns null once the
        // garbage collector has cleared the weak reference, because nothing in this class holds
        // the instance strongly.
        return sInstance != null ? sInstance.get() : null;
    }

    /**
     * Get the unique instance of the Trace library. If none is yet created or
     * current one is being used in a different context, a new one is created.
     *
     * @param context whose application label is used as tag for the traces.
     * @return current instance, created in response to provided Context
     */
    public static Trace getInstance(final Context context) {
        // Compares against the application context, so an Activity and a Service of the same app
        // share one instance. Passing the application context to the constructor keeps no Activity
        // alive. A new instance replaces the weak reference and reassigns the shared sModuleName.
        Trace instance = getInstance();
        // Verify the instance and its context; then see if instance
        // should be created
        if (instance == null || !instance.mContext.equals(context.getApplicationContext())) {
            instance = new Trace(context.getApplicationContext());
            sInstance = new WeakReference<>(instance);
        }
        return instance;
    }

    /**
     * Create a proper trace message using the concept of a format String and a
     * variable number of arguments, to substitute occurrences of %s.
     * 
     * Faces with different exceptions depending on missing or not expected
     * cases, in order to keep noise of the logger infrastructure out of the
     * user application.
     * 
     * @param format used to generate the log, supporting the <code>%s</code>
     *            placeholder for values in optional arguments. If null, an
     *            empty string message is generated.
     * @param values text to be used for substituting format occurrences.
     * @return the full formatted message.
     */
    static String generateTraceMessage(final String format, final Object... values) {
        // Never throws on format problems. A null format gives "". An IllegalFormatException gives
        // the raw format followed by the exception text, so a bad pattern such as "%d" with a
        // String still produces a log line.
        String message;
        if (format == null) {
            message = "";
        } else {
            try {
                message = String.format(Locale.US, format, values);
            } catch (final IllegalFormatException ex) {
                message = format + " IllegalFormatException: " + ex.getMessage();
            }
        }
        return message;
    }

    /**
     * Log an exception as {@link #fatal} with an associated message, created
     * using a String format and its arguments.
     * 
     * @param error exception being reported.
     * @param format used to generate the log, supporting the <code>%s</code>
     *            placeholder for values in optional arguments.
     * @param values text to be used for substituting format occurrences.
     */
    public static void exception(final Throwable error, final String format, final Object... values) {
        String logMessage = generateTraceMessage(format, values) + "\n" + Log.getStackTraceString(error);
        UniteAscomLogger.e(sModuleName, logMessage);
    }

    /**
     * Log an exception as {@link #fatal} with an empty message followed by
     * its stack trace.
     * 
     * @param error exception being reported.
     */
    public static void exception(final Throwable error) {
        // With a null format the message part is empty, so the entry starts with a newline
        // followed by the stack trace.
        String logMessage = generateTraceMessage(null) + "\n" + Log.getStackTraceString(error);
        UniteAscomLogger.e(sModuleName, logMessage);
    }

    /**
     * Progamming error detected.
     * 
     * @param message used to generate the log, supporting the <code>%s</code>
     *            placeholder for values in optional arguments.
     * @param values text to be used for substituting message occurrences.
     */
    public static void fatal(final String message, final Object... values) {
        // fatal and error both go through UniteAscomLogger.e, so they share one level.
        UniteAscomLogger.e(sModuleName, generateTraceMessage(message, values));
    }

    /**
     * Error detected, use standard exception flow to handle.
     * 
     * @param message used to generate the log, supporting the <code>%s</code>
     *            placeholder for values in optional arguments.
     * @param values text to be used for substituting message occurrences.
     */
    public static void error(final String message, final Object... values) {
        UniteAscomLogger.e(sModuleName, generateTraceMessage(message, values));
    }

    /**
     * Problem detected, the condition is not desirable but can be overcome for
     * continued operation and error recovery.
     * 
     * @param message used to generate the log, supporting the <code>%s</code>
     *            placeholder for values in optional arguments.
     * @param values text to be used for substituting message occurrences.
     */
    public static void warning(final String message, final Object... values) {
        UniteAscomLogger.w(sModuleName, generateTraceMessage(message, values));
    }

    /**
     * Informational message, such as program phase start or completion, without
     * overflowing the log files.
     * 
     * @param message used to generate the log, supporting the <code>%s</code>
     *            placeholder for values in optional arguments.
     * @param values text to be used for substituting message occurrences.
     */
    public static void info(final String message, final Object... values) {
        // info and verbose go to android.util.Log directly. The other levels, including extreme,
        // go through UniteAscomLogger.
        Log.i(sModuleName, generateTraceMessage(message, values));
    }

    /**
     * Informational message for debugging.
     * 
     * @param message used to generate the log, supporting the <code>%s</code>
     *            placeholder for values in optional arguments.
     * @param values text to be used for substituting message occurrences.
     */
    public static void verbose(final String message, final Object... values) {
        Log.v(sModuleName, generateTraceMessage(message, values));
    }

    /**
     * Very detailed tracing, such as data contents or specific execution
     * branches.
     * 
     * @param message used to generate the log, supporting the <code>%s</code>
     *            placeholder for values in optional arguments.
     * @param values text to be used for substituting message occurrences.
     */
    public static void extreme(final String message, final Object... values) {
        UniteAscomLogger.v(sModuleName, generateTraceMessage(message, values));
    }
}
