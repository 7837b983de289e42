/*
 * Holds the authority, content URI and column names that clients use to query the event log
 * provider. Both classes hold only constants and have private constructors, so they cannot be
 * instantiated.
 */
package com.ralvenex.myco.eventlog;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Contract of the handset's event log provider.
 */
public final class EventLogContract {

    public static final String AUTHORITY = "com.ralvenex.myco.eventlog";

    private EventLogContract() { }

    /**
     * The log entries; rows are ordered by {@link BaseColumns#_ID}.
     */
    public static final class EventLog implements BaseColumns {

        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/eventlog");

        public static final String TIMESTAMP = "timestamp";
        public static final String SEVERITY = "severity";
        public static final String PACKAGE_NAME = "package_name";
        public static final String TEXT = "text";
        public static final String SESSION_ID = "session_id";

        private EventLog() { }
    }
}
