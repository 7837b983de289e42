package com.ralvenex.myco.eventlog;

import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Used to filter event log entries.
 *
 * @see AscomEventLog#read(EventLogFilter)
 */
public class EventLogFilter {

    /**
     * No criteria: every entry is selected.
     */
    public static final EventLogFilter NONE = new EventLogFilter() {
        // The shared NONE instance always answers null, so the query has no WHERE clause and no
        // builder is ever made for it.
        @Override
        String getSelection() {
            return null;
        }
        @Override
        String[] getSelectionArgs() {
            return null;
        }
    };

    /**
     * Getting a filter instance enables the chain mechanism.
     */
    public static EventLogFilter createInstance() {
        return new EventLogFilter();
    }

    private long mStartTimeStampMs;
    private long mEndTimeStampMs;
    /**
     * A null set means every session of that package. A non-empty set limits the package to those
     * sessions.
     */
    private final Map<String, Set<String>> mPackageSessions = new HashMap<>();
    private SelectionBuilder mSelectionBuilder;
    private int mSeverityLevel;

    /**
     * Sets the start time stamp of an interval to query entries from. There are three cases:
     * <ul>
     * <li>
     *     If the start time stamp is 0, every entry is considered.
     * </li>
     * <li>
     *     If the time stamp of an entry
     *     {@link EventLogEntry#getTimeStamp()} is earlier to the start timestamp,
     *     the entry is ignored by the query.
     * </li>
     * <li>
     *     If the entry time stamp later or equals to the the start time stamp, then the entry is taken into account by the query.
     * </li>
     * </ul>
     *
     * @see #includeTimeStampUntil(long)
     */
    public EventLogFilter includeTimeStampFrom(long fromMs) {
        // Every setter drops the cached builder, so the next getSelection rebuilds the text and
        // arguments.
        mSelectionBuilder = null;
        mStartTimeStampMs = fromMs;
        return this;
    }

    /**
     * Sets the limit time stamp, after which entries are not queried.
     *
     * @see #includeTimeStampFrom(long)
     */
    public EventLogFilter includeTimeStampUntil(long toMs) {
        mSelectionBuilder = null;
        mEndTimeStampMs = toMs;
        return this;
    }

    /**
     * Includes every entry written by that package, regardless of the session.
     */
    public EventLogFilter includePackageName(String packageName) {
        mSelectionBuilder = null;
        // Replaces any sessions added earlier, widening that package back to all its sessions.
        mPackageSessions.put(packageName, null);
        return this;
    }

    /**
     * Includes a session of a package name.
     * <p>
     * Can be called more than once with the same package name and different sessions.
     *
     * @param sessionId is the session name to include in the filter, as passed to
     *                  {@link AscomEventLog#logSession(String, int, String, Object...)}.
     * @param packageName the package that wrote the entries.
     */
    public EventLogFilter includeSessionIdFrom(String packageName, String sessionId) {
        mSelectionBuilder = null;
        // computeIfAbsent also replaces a null mapping, so a session added after
        // includePackageName narrows that package to the given sessions. A null sessionId becomes
        // "session_id IS NULL".
        mPackageSessions.computeIfAbsent(packageName, k -> new HashSet<>()).add(sessionId);
        return this;
    }

    /**
     * Includes only entries whose severity value is lower or equal to the given value.
     * <p>
     * A later call replaces the value. A value of 0 or less disables this criterion.
     *
     * @param severity query only log entries whose severity value is lower or equal to the given
     *                 value.
     *
     * @see EventLogEntry
     * @see EventLogEntry#getSeverity()
     */
    public EventLogFilter includeSeverityTo(@AscomEventLog.Severity int severity) {
        mSelectionBuilder = null;
        mSeverityLevel = severity;
        return this;
    }

    /**
     * Built once and cached until a setter runs. Text and arguments stay in step because each
     * appendEquals adds both in the same call.
     */
    String getSelection() {
        if (mSelectionBuilder == null) {
            mSelectionBuilder = new SelectionBuilder();
            appendTimeIntervalSelectionTo(mSelectionBuilder);
            appendPackageNameSelectionTo(mSelectionBuilder);
            appendSeveritySelectionTo(mSelectionBuilder);
        }
        return mSelectionBuilder.getSelection();
    }

    String[] getSelectionArgs() {
        // Filled only after getSelection has built the builder. If called first, this returns null
        // even when the selection has placeholders.
        return mSelectionBuilder == null ? null : mSelectionBuilder.getSelectionArgs();
    }

    /**
     * The sort order is by _id
     */
    protected String getSortOrder() {
        // _id follows the order of insertion
        return BaseColumns._ID + " ASC";
    }

    private void appendPackageNameSelectionTo(SelectionBuilder selectionBuilder) {
        if (mPackageSessions.isEmpty()) {
            return;
        }

        List<SelectionBuilder> alternatives = new ArrayList<>();
        for (Map.Entry<String, Set<String>> packageSessions : mPackageSessions.entrySet()) {
            String packageName = packageSessions.getKey();
            Set<String> sessions = packageSessions.getValue();

            if (sessions == null || sessions.isEmpty()) {
                alternatives.add(new SelectionBuilder().appendEquals("package_name", packageName));
                continue;
            }

            for (String sessionId : sessions) {
                alternatives.add(new SelectionBuilder().appendEquals("package_name", packageName)
                        .appendEquals("session_id", sessionId));
            }
        }
        selectionBuilder.appendAnyOf(alternatives);
    }

    private void appendSeveritySelectionTo(SelectionBuilder selectionBuilder) {
        // Lower values are more severe, so a level of 3 keeps FATAL, ERROR and WARNING.
        if (mSeverityLevel <= 0) {
            return;
        }
        selectionBuilder.appendLessThanOrEquals("severity", mSeverityLevel);
    }

    private void appendTimeIntervalSelectionTo(SelectionBuilder selectionBuilder) {
        // A bound of 0 or less is left out, so either end of the interval can stay open.
        if (mStartTimeStampMs > 0) {
            selectionBuilder.appendGreaterThanOrEquals("timestamp", mStartTimeStampMs);
        }

        if (mEndTimeStampMs > 0) {
            selectionBuilder.appendLessThanOrEquals("timestamp", mEndTimeStampMs);
        }
    }

    /**
     * Builds an SQL selection whose criteria are joined with AND, collecting the arguments for
     * the <code>?</code> placeholders.
     */
    final static class SelectionBuilder {
        private StringBuilder mStringBuilder;
        private List<String> mArgsList;

        /**
         * The first criterion starts the string, and each later one is preceded by " AND ". For
         * example, a start of 1000 with severity 3 gives "(timestamp>=1000) AND (severity<=3)"
         * with no arguments.
         */
        private StringBuilder prepareForAppend() {
            if (mStringBuilder == null) {
                mStringBuilder = new StringBuilder();
            } else {
                mStringBuilder.append(" AND ");
            }

            if (mArgsList == null) {
                mArgsList = new ArrayList<>();
            }

            return mStringBuilder;
        }

        SelectionBuilder appendEquals(String column, String value) {
            // String values go through ? placeholders. Numeric bounds are written straight into
            // the text.
            prepareForAppend().append('(').append(column);
            if (value == null) {
                mStringBuilder.append(" IS NULL)");
            } else {
                mStringBuilder.append("=?)");
                mArgsList.add(value);
            }
            return this;
        }

        SelectionBuilder appendLessThanOrEquals(String column, long value) {
            prepareForAppend().append('(').append(column).append("<=").append(value).append(')');
            return this;
        }

        SelectionBuilder appendGreaterThanOrEquals(String column, long value) {
            prepareForAppend().append('(').append(column).append(">=").append(value).append(')');
            return this;
        }

        private SelectionBuilder appendAnyOf(List<SelectionBuilder> alternatives) {
            StringBuilder stringBuilder = prepareForAppend().append('(');
            for (int i = 0; i < alternatives.size(); i++) {
                SelectionBuilder alternative = alternatives.get(i);
                if (i > 0) {
                    stringBuilder.append(" OR ");
                }
                stringBuilder.append('(').append(alternative.getSelection()).append(')');
                mArgsList.addAll(alternative.mArgsList);
            }
            stringBuilder.append(')');
            return this;
        }

        String getSelection() {
            return mStringBuilder == null ? null : mStringBuilder.toString();
        }

        String[] getSelectionArgs() {
            // An empty list gives null rather than an empty array.
            return mArgsList == null || mArgsList.isEmpty() ?
                    null :
                    mArgsList.toArray(new String[0]);
        }
    }
}
