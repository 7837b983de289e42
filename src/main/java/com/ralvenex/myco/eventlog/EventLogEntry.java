package com.ralvenex.myco.eventlog;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * An entry of the event log. See {@link AscomEventLog#log(int, String, Object...)}.
 */
public final class EventLogEntry {

    /**
     * Formatted in the device's default time zone.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

    /**
     * The maximum length of the text of each entry.
     */
    static final int MAX_TEXT_LENGTH = 512;

    private long mId;
    private long mTimeStampMs;
    private int mSeverity;
    private String mText;
    private String mSessionId;
    private String mPackageName;

    EventLogEntry() {
        // The entry is stamped when it is built, not when the provider stores it.
        mTimeStampMs = System.currentTimeMillis();
    }

    EventLogEntry(long timeStamp) {
        mTimeStampMs = timeStamp;
    }

    /**
     * The time stamp associated with the entry.
     */
    public long getTimeStamp() {
        return mTimeStampMs;
    }

    /**
     * The id associated with the entry.
     */
    public long getId() {
        return mId;
    }

    /**
     * The time stamp in human readable form.
     * <p>
     * The pattern used is {@value #DATE_FORMAT}.
     */
    public String getTimeString() {
        // A new formatter is made on each call, since SimpleDateFormat keeps mutable state and
        // must not be shared between threads.
        SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        return formatter.format(new Date(mTimeStampMs));
    }

    EventLogEntry setSeverity(@AscomEventLog.Severity int severity) {
        mSeverity = severity;
        return this;
    }

    /**
     * A numeric value describing the importance of the entry
     *
     * @see AscomEventLog#log(int, String, Object...)
     */
    public int getSeverity() {
        return mSeverity;
    }

    EventLogEntry setSessionId(String sessionId) {
        mSessionId = sessionId;
        return this;
    }

    /**
     * Sessions are needed when an application must log for several operations at the same time.
     * <p>
     * A session makes it possible to filter logs by operations.
     */
    public String getSessionId() {
        return mSessionId;
    }

    EventLogEntry setText(String text) {
        // A null text leaves the previous text in place, which is null on a fresh entry.
        if (text == null) {
            return this;
        }

        if (text.length() > MAX_TEXT_LENGTH) {
            // A 600-character text becomes its first 512 characters plus "...", 515 characters in
            // total.
            mText = text.substring(0, MAX_TEXT_LENGTH) + "...";
        } else {
            mText = text;
        }
        return this;
    }

    /**
     * The log entry text
     * <p>
     * If too long, the text is truncated at maximum {@value #MAX_TEXT_LENGTH} characters.
     */
    public String getText() {
        return mText;
    }

    EventLogEntry setPackageName(String packageName) {
        mPackageName = packageName;
        return this;
    }

    /**
     * The package name where the log entry was created
     */
    public String getPackageName() {
        return mPackageName;
    }

    private char getSeverityId() {
        char c;
        switch(mSeverity) {
            case AscomEventLog.Severity.FATAL: c = 'F'; break;
            case AscomEventLog.Severity.ERROR: c = 'E'; break;
            case AscomEventLog.Severity.WARNING: c = 'W'; break;
            case AscomEventLog.Severity.INFO: c = 'I'; break;
            case AscomEventLog.Severity.EVENT: c = 'V'; break; // (as EVENT)
            // Severities outside the known values show as a blank between the brackets.
            default: c = ' ';
        }
        return c;
    }

    int getSeverityAsLogPriority() {
        int priority;
        switch(mSeverity) {
            case AscomEventLog.Severity.FATAL:
                // FATAL maps to ASSERT, the highest logcat priority. Unknown values fall back to
                // DEBUG.
                priority = android.util.Log.ASSERT;
                break;
            case AscomEventLog.Severity.ERROR:
                priority = android.util.Log.ERROR;
                break;
            case AscomEventLog.Severity.WARNING:
                priority = android.util.Log.WARN;
                break;
            case AscomEventLog.Severity.INFO:
                priority = android.util.Log.INFO;
                break;
            case AscomEventLog.Severity.EVENT:
                priority = android.util.Log.VERBOSE;
                break;
            default:
                priority = android.util.Log.DEBUG;
        }

        return priority;
    }

    @Override
    public String toString() {
        // yyyy-MM-dd HH:mm:ss.SSS [<severity>] <packageName>[/sessionId]: <text>
        StringBuilder logEntry = new StringBuilder();
        logEntry.append("").append(getTimeString())
                .append(" [").append(getSeverityId()).append("] ")
                .append(mPackageName);
        if (!TextUtils.isEmpty(mSessionId)) {
            logEntry.append('/').append(mSessionId);
        }
        logEntry.append(": ").append(mText);

        return logEntry.toString();
    }

    ContentValues toContentValues() {
        ContentValues values = new ContentValues();

        values.put("timestamp", mTimeStampMs);
        values.put("severity", mSeverity);
        values.put("package_name", mPackageName);
        values.put("text", mText);
        // A null or empty session id is left out, so an empty string is never written to that
        // column.
        if (!TextUtils.isEmpty(mSessionId)) {
            values.put("session_id", mSessionId);
        }

        return values;
    }

    /**
     * Create the entry from the current row of a cursor.
     * <p>
     * @see AscomEventLog#read(EventLogFilter)
     * <p>
     * @param cursor to create the entry from.
     * @return <code>null</code> if the cursor is null, closed, or not positioned on a row
     * ({@link Cursor#isBeforeFirst()} or {@link Cursor#isAfterLast()}).
     */
    public static EventLogEntry createFrom(Cursor cursor) {
        // Reading a column from a cursor in any of these states would fail, so null is returned
        // instead.
        if (cursor == null || cursor.isClosed() ||
                cursor.isBeforeFirst() || cursor.isAfterLast()) {
            return null;
        }

        // The constructor stamps the current time. That time stays when the timestamp column is
        // missing or null, and the id then stays 0.
        EventLogEntry entry = new EventLogEntry();
        int key;

        // A column missing from the projection gives -1 and is skipped, so partial projections
        // still produce an entry.
        key = cursor.getColumnIndex("timestamp");
        if (key >= 0 && !cursor.isNull(key)) entry.mTimeStampMs = cursor.getLong(key);

        key = cursor.getColumnIndex("severity");
        if (key >= 0 && !cursor.isNull(key)) entry.mSeverity = cursor.getInt(key);

        key = cursor.getColumnIndex("package_name");
        if (key >= 0 && !cursor.isNull(key)) entry.mPackageName = cursor.getString(key);

        key = cursor.getColumnIndex("text");
        if (key >= 0 && !cursor.isNull(key)) entry.mText = cursor.getString(key);

        key = cursor.getColumnIndex("session_id");
        if (key >= 0 && !cursor.isNull(key)) entry.mSessionId = cursor.getString(key);

        key = cursor.getColumnIndex(BaseColumns._ID);
        if (key >= 0 && !cursor.isNull(key)) entry.mId = cursor.getLong(key);

        return entry;
    }
}
