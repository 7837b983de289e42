/*
 * Writes entries to the handset event log through AscomEventLog and reads them back as cursors,
 * filtered either by severity or by package and session id. EventLogEntry.createFrom turns the
 * cursor's current row into an entry, so each cursor must be positioned on a row before it is
 * read.
 */
package com.ralvenex.myco.eventlog;

import android.app.Application;
import android.database.Cursor;

import com.ralvenex.myco.HandsetServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AscomEventLogTest {

    @Test
    public void entriesAreStoredAndReadBackByFilter() {
        Application app = RuntimeEnvironment.getApplication();
        HandsetServices.install(app);
        AscomEventLog log = new AscomEventLog(app);
        // Arguments are formatted into the text, so "failed %d times" with 3 is stored as "failed
        // 3 times".
        log.logError("failed %d times", 3);
        log.logSession("s1", AscomEventLog.Severity.INFO, "hello");

        // Filtering to ERROR keeps only the logError entry and leaves out the INFO session entry,
        // so the count is 1; try-with-resources closes the cursor.
        try (Cursor errors = log.read(EventLogFilter.createInstance().includeSeverityTo(AscomEventLog.Severity.ERROR))) {
            assertEquals(1, errors.getCount());
            errors.moveToFirst();
            assertEquals("failed 3 times", EventLogEntry.createFrom(errors).getText());
        }
        // Selects entries by this app's package and session "s1".
        try (Cursor session = log.read(EventLogFilter.createInstance().includeSessionIdFrom(app.getPackageName(), "s1"))) {
            session.moveToFirst();
            EventLogEntry entry = EventLogEntry.createFrom(session);
            assertEquals("hello", entry.getText());
            assertEquals(AscomEventLog.Severity.INFO, entry.getSeverity());
        }
    }

    @Test
    public void filterWithTwoSessionsOfOnePackageReadsBoth() {
        Application app = RuntimeEnvironment.getApplication();
        HandsetServices.install(app);
        AscomEventLog log = new AscomEventLog(app);
        log.logSession("s1", AscomEventLog.Severity.INFO, "first");
        log.logSession("s2", AscomEventLog.Severity.INFO, "second");
        log.logSession("s3", AscomEventLog.Severity.INFO, "third");

        // Two session filters for the same package combine, so entries from s1 and s2 match and s3
        // is left out, giving a count of 2.
        try (Cursor sessions = log.read(EventLogFilter.createInstance()
                .includeSessionIdFrom(app.getPackageName(), "s1")
                .includeSessionIdFrom(app.getPackageName(), "s2"))) {
            assertEquals(2, sessions.getCount());
        }
    }
}
