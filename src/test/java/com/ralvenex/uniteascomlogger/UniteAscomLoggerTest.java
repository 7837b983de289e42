/*
 * Exercises the logger through its static API. Each test configures it with the Builder, calls
 * build() and then start(), and checks where output goes. On a plain device lines land in the log
 * file under external files. With the model set to Myco 4, warnings go to the handset event log.
 * sendLogs uploads to the stub server. The settings dialog shows the size given to the Builder.
 */
package com.ralvenex.uniteascomlogger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.ralvenex.TestHost;
import com.ralvenex.myco.HandsetServices;
import com.ralvenex.myco.eventlog.AscomEventLog;
import com.ralvenex.myco.eventlog.EventLogEntry;
import com.ralvenex.myco.eventlog.EventLogFilter;
import com.ralvenex.stubs.server.AxessServer;
import com.ralvenex.uniteascomlogger.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UniteAscomLoggerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void startedLoggerWritesLinesToItsFile() throws Exception {
        // External storage is reported as mounted before start because the test expects the log
        // file under getExternalFilesDir.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The Builder is given a log file size of 64 here.
        new UniteAscomLogger.Builder().logFileSize(64).build();
        UniteAscomLogger.start(context, true);

        UniteAscomLogger.d("Ward", "alarm acknowledged");

        // A line is the level letter, a slash, the tag, a colon and the message, as in D/Ward:
        // alarm acknowledged. The assertion only needs that text somewhere in the file.
        File log = new File(context.getExternalFilesDir(null), Constants.Companion.getLOG_FILENAME());
        assertTrue(new String(Files.readAllBytes(log.toPath())).contains("D/Ward: alarm acknowledged"));
    }

    @Test
    public void startedLoggerOnMycoWritesLinesToTheHandsetEventLog() {
        // With the model set to Myco 4 and handset services installed, the test expects the
        // warning in the handset event log rather than in a file.
        ShadowBuild.setModel("Myco 4");
        HandsetServices.install((Application) context);
        new UniteAscomLogger.Builder().build();
        UniteAscomLogger.start(context, true);

        UniteAscomLogger.w("Ward", "alarm not acknowledged");

        // The filter is built with includeSeverityTo(WARNING). The newest row, reached by
        // moveToLast, must hold the warning line, and try-with-resources closes the cursor.
        try (Cursor warnings = AscomEventLog.getInstance(context).read(EventLogFilter.createInstance().includeSeverityTo(AscomEventLog.Severity.WARNING))) {
            assertTrue(warnings.moveToLast());
            assertTrue(EventLogEntry.createFrom(warnings).getText().contains("W/Ward: alarm not acknowledged"));
        }
    }

    @Test
    public void sentLogsAreUploadedToServer() throws Exception {
        AxessServer server = new AxessServer(0);
        try {
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            // The Builder is given the stub server's URL before start, and sendLogs is expected to
            // upload to that server.
            new UniteAscomLogger.Builder().url(server.url()).build();
            UniteAscomLogger.start(context, true);

            UniteAscomLogger.sendLogs(context, "S-1001-7f3a");

            // The upload happens after sendLogs returns, so the test polls. The first recorded
            // upload must start with Logs-.
            assertTrue(TestHost.runUntil(() -> !server.uploads.isEmpty()));
            assertTrue(server.uploads.get(0).startsWith("Logs-"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void settingsDialogOpensWithTheCurrentLogSize() {
        new UniteAscomLogger.Builder().logFileSize(256).build();
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup because AppCompat activities need a Theme.AppCompat
        // descendant to build their views.
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        AppCompatActivity activity = controller.setup().get();

        UniteAscomLogger.showSettingsDialog(activity.getSupportFragmentManager(), "session-1");
        // The dialog is shown through a fragment transaction, so the main looper is idled before
        // the fragment is looked up by its tag.
        shadowOf(Looper.getMainLooper()).idle();

        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ASCOM_LOGGER_SETTINGS_FRAGMENT");
        assertTrue(dialog.getDialog().isShowing());
        TextView size = dialog.getDialog().findViewById(R.id.log_file_size_text);
        // The size 256 given to the Builder must show as 256 KB through the log_size string.
        assertEquals(context.getString(R.string.log_size, "256 KB"), size.getText().toString());
    }
}
