package com.ralvenex.myco.eventlog;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.IllegalFormatException;
import java.util.Locale;

/**
 * Provides an API to read and write log entries. For the client to access the event log, the client
 * must have been granted the {@link AscomEventLog#ACCESS_PERMISSION}.
 * <p>
 * Here is how to write log entries:
 * <pre>
 * AscomEventLog.getInstance(context).logInfo("Calling the Foo Bar module");
 * </pre>
 *
 * @see EventLogFilter
 */
public class AscomEventLog {

    private static final String LOG_TAG = AscomEventLog.class.getSimpleName();

    /**
     * Possible values of the log entry severity
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Severity {

        int FATAL = 1;
        int ERROR = 2;
        int WARNING = 3;
        int INFO = 4;
        int EVENT = 5;
    }

    /**
     * The permission needed to read and write event log.
     */
    public static final String ACCESS_PERMISSION = "com.ralvenex.myco.permission.EVENT_LOG";

    private final Context mContext;

    // Held weakly, so the instance can be collected when no one uses it
    private static WeakReference<AscomEventLog> sInstance = null;

    /**
     * Returns a singleton instance of AscomEventLog.
     *
     * @param context when getInstance is called, the instance is created with this context saved
     *                for later use. Thus subsequent calls with different context will return the
     *                instance created earlier, which may or may not be the intended behavior in
     *                your case.
     */
    public static synchronized AscomEventLog getInstance(Context context) {

        // Once the earlier instance has been collected, a new one is built with this call's
        // context. Until then, the earlier context is kept.
        AscomEventLog ed = sInstance != null ? sInstance.get() : null;

        if (ed == null) {
            ed = new AscomEventLog(context);
            sInstance = new WeakReference<>(ed);
        }

        return ed;
    }

    protected AscomEventLog(Context context) {
        mContext = context;
    }

    /**
     * Returns the uri to use with a content resolver to read and write the event log.
     */
    public static Uri getContentUri() {
        return EventLogContract.EventLog.CONTENT_URI;
    }

    private static String format(String entry, Object... formatArgs) {
        // A null message gives empty text instead of a failing format call.
        if (entry == null) {
            return "";
        }

        try {
            // Locale.US keeps number formatting the same on every device. For example, "%.1f" with
            // 2.5 gives "2.5", never "2,5".
            return String.format(Locale.US, entry, formatArgs);
        } catch (IllegalFormatException e) {
            // A bad pattern or an argument mismatch keeps the raw message and appends the error,
            // so a malformed message is still logged.
            return entry + " IllegalFormatException: " + e.getMessage();
        }
    }

    /**
     * Appends an entry to the event log, in the context of a particular session.
     *
     * @param sessionId sometimes, applications need to perform multiple operations at the same
     *                    time. They need to be able to group the event log entries by operations.
     *                    In such case, this string identifies a session that can be referred in
     *                    multiple log entries. See {@link #log}.
     * @return the entry, or null if not allowed to insert it.
     *
     * @see #log(int, String, Object...)
     */
    public EventLogEntry logSession(String sessionId,
                                    @Severity int severity, String message, Object... formatArgs) {
        // Text passes through setText, so anything over MAX_TEXT_LENGTH is cut before it reaches
        // logcat or the provider.
        EventLogEntry entry = new EventLogEntry()
                .setSeverity(severity)
                .setSessionId(sessionId)
                .setText(format(message, formatArgs))
                .setPackageName(mContext.getPackageName());

        // This goes to logcat before the insert, so the line appears there even when the insert is
        // refused or fails.
        Log.println(entry.getSeverityAsLogPriority(), LOG_TAG, entry.getText());

        try {
            mContext.getContentResolver().insert(
                    EventLogContract.EventLog.CONTENT_URI,
                    entry.toContentValues()
            );
        } catch (SecurityException e) {
            // Returning null tells the caller that the access permission is missing.
            Log.w(LOG_TAG, "Not allowed to insert log entry: " + e.getMessage());
            entry = null;
        } catch (Exception e) {
            // Other failures are only logged. The entry is still returned even though it was not
            // stored.
            Log.e(LOG_TAG, "Failed to insert: " + entry.getText(), e);
        }

        return entry;
    }

    /**
     * Appends an entry to the event log, returns immediately.
     *
     * @param severity can be one of the {@link Severity} values.
     * @param message is processed as a format string (US locale) with the given formatArgs. If
     *                formatting fails, the message is kept as is and the error is appended.
     * @param formatArgs are the arguments referenced by format specifiers in the message. If there
     *                   are more arguments than format specifiers, the extra arguments are ignored.
     */
    public EventLogEntry log(@Severity int severity, String message, Object... formatArgs) {
        // Entries written through this method carry no session id, so toContentValues leaves
        // session_id out.
        return logSession(null, severity, message, formatArgs);
    }

    /**
     * Shortcut to the log method, with {@link Severity#ERROR} severity level.
     */
    public EventLogEntry logError(String message, Object... formatArgs) {
        return log(Severity.ERROR, message, formatArgs);
    }

    /**
     * Shortcut to the log method, with {@link Severity#WARNING} severity level.
     */
    public EventLogEntry logWarning(String message, Object... formatArgs) {
        return log(Severity.WARNING, message, formatArgs);
    }

    /**
     * Shortcut to the log method, with {@link Severity#INFO} severity level.
     */
    public EventLogEntry logInfo(String message, Object... formatArgs) {
        return log(Severity.INFO, message, formatArgs);
    }

    /**
     * Shortcut to the log method, with {@link Severity#EVENT} severity level.
     */
    public EventLogEntry logEvent(String message, Object... formatArgs) {
        return log(Severity.EVENT, message, formatArgs);
    }

    /**
     * Queries the event log without setting any criteria.
     *
     * @see #read(EventLogFilter)
     */
    public Cursor read() {
        return read(EventLogFilter.NONE);
    }

    /**
     * Queries the log entries according to given criteria.
     * <p>
     * Each row of the returned cursor can be turned into an entry with
     * {@link EventLogEntry#createFrom(Cursor)}.
     *
     * @return the cursor, or null if the query is not allowed or failed.
     * @see #read()
     */
    public Cursor read(EventLogFilter entryFilter) {
        try {
            // The caller owns the returned cursor and must close it. Java evaluates getSelection
            // before getSelectionArgs, and the filter relies on that to have its arguments built.
            return mContext.getContentResolver().query(
                    EventLogContract.EventLog.CONTENT_URI, null,
                    entryFilter.getSelection(), entryFilter.getSelectionArgs(),
                    entryFilter.getSortOrder()
            );
        } catch (SecurityException e) {
            Log.w(LOG_TAG, "Not allowed to read event log: " + e.getMessage());
        } catch (Exception e) {
            Log.e(LOG_TAG, "Failed to query event log", e);
        }

        // Null covers both a missing permission and any other query failure.
        return null;
    }
}
