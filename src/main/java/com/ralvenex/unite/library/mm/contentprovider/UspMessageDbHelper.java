/*
 * Stores paging messages, their IM options and, through UspCallSetupDbHelper, call setups in a
 * local SQLite database, and rebuilds typed message objects from cursors. onCreate assembles the
 * tables from versioned column-definition arrays, and onUpgrade walks the stored version forward
 * one step at a time, adding columns. Writes go through add, the updateMessage variants and
 * delete, which wrap multi-row work in a batch update: startBatchUpdate opens a transaction and
 * starts collecting counterparts, endBatchUpdate recomputes latest-in-thread flags, removes
 * orphaned option and call-setup rows and commits, and cancelBatchUpdate rolls back. The batch
 * state lives in instance fields shared by every call on one helper, so a batch must be ended or
 * cancelled before another starts. Reads use static loaders that copy only present, non-null
 * columns into the object and choose its class from the stored usp_class prefix.
 */
package com.ralvenex.unite.library.mm.contentprovider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.ralvenex.application.Trace;
import com.ralvenex.unite.library.accessor.Query;
import com.ralvenex.unite.library.mm.query.QueryAllConversationsWith;
import com.ralvenex.unitecommon.UniteFormatException;
import com.ralvenex.unitecommon.elements.UniteAddress;
import com.ralvenex.unitecommon.elements.usp.UspCallSetup;
import com.ralvenex.unitecommon.elements.usp.UspConfirmation;
import com.ralvenex.unitecommon.elements.usp.UspIm;
import com.ralvenex.unitecommon.elements.usp.UspImOption;
import com.ralvenex.unitecommon.elements.usp.UspImOptionCall;
import com.ralvenex.unitecommon.elements.usp.UspImOptionImage;
import com.ralvenex.unitecommon.elements.usp.UspIndication;
import com.ralvenex.unitecommon.elements.usp.UspPaging;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class UspMessageDbHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "usp_messages.db";

    /**
     * Version numbers start at 7 and each later constant adds one, so DATABASE_V2 is 8 and
     * DATABASE_V11 is 17. onUpgrade switches on these values, so a new schema step needs a new
     * constant, a new case there, and CURRENT_DATABASE_VERSION moved to it.
     */
    static final int DATABASE_V1 = 7;
    static final int DATABASE_V2 = DATABASE_V1 + 1;
    static final int DATABASE_V3 = DATABASE_V2 + 1;
    static final int DATABASE_V4 = DATABASE_V3 + 1;
    static final int DATABASE_V5 = DATABASE_V4 + 1;
    static final int DATABASE_V6 = DATABASE_V5 + 1;
    static final int DATABASE_V7 = DATABASE_V6 + 1;
    static final int DATABASE_V8 = DATABASE_V7 + 1;
    static final int DATABASE_V9 = DATABASE_V8 + 1;
    static final int DATABASE_V10 = DATABASE_V9 + 1;
    static final int DATABASE_V11 = DATABASE_V10 + 1;

    /**
     * Passed to SQLiteOpenHelper in the constructor; a database stored with a lower version number
     * is handed to onUpgrade when it is first opened.
     */
    static final int CURRENT_DATABASE_VERSION = DATABASE_V11;
    /**
     * Any stored version below this (below 7) is not migrated: onUpgrade drops all three tables
     * and recreates them empty.
     */
    private static final int MIN_DATABASE_VERSION = DATABASE_V1;

    /**
     * Base schema of usp_messages as "name TYPE" fragments, joined with commas by
     * DbUtilities.appendStringsCommaSeparated in onCreate. Flags such as is_read or has_options
     * are INTEGER columns written and read through the DbUtilities boolean helpers. icon_ref is
     * already part of this base set.
     */
    private static final String[] MESSAGES_COLUMN_DEFINITIONS_V1 = new String[] {
            "_id INTEGER PRIMARY KEY AUTOINCREMENT",
            "axess_id INTEGER",
            "usp_class TEXT",
            "usp_id INTEGER",
            "receiver_number TEXT",
            "sender_number TEXT",
            "orig_sender TEXT",
            "is_read INTEGER",
            "timestamp INTEGER",
            "modification_hash INTEGER",
            "delivery_status INTEGER",
            "is_deleted INTEGER",
            "latest_in_thread INTEGER",
            "is_indicated INTEGER",
            "im_disp_layer INTEGER",
            "confirmed_status INTEGER",
            "confirmed_time INTEGER",
            "subject TEXT",
            "body TEXT",
            "ttl INTEGER",
            "priority INTEGER",
            "allow_remote_del INTEGER",
            "tag TEXT",
            "icon_ref INTEGER",
            "ind_code INTEGER",
            "ind_intensity INTEGER",
            "ind_break_through INTEGER",
            "ind_colour INTEGER",
            "ind_interval INTEGER",
            "ind_repetitions INTEGER",
            "reminder_attention INTEGER",
            "reminder_session INTEGER",
            "modal_disp_mode INTEGER",
            "has_options INTEGER",
            "receiver INTEGER",
            "sender INTEGER",
            "confirm_has_reject INTEGER"};

    /**
     * Columns added after the base set; the suffix on each array name is used as is and does not
     * match the version that adds it. onUpgrade adds V3 at DATABASE_V3, V6 at DATABASE_V6, V9 at
     * DATABASE_V8, V12 at DATABASE_V9 and V10 at DATABASE_V10. onCreate appends all of them after
     * the base columns so a fresh table matches an upgraded one.
     */
    static final String[] MESSAGES_COLUMN_DEFINITIONS_V3 = new String[] {
            "is_closed INTEGER"};
    static final String[] MESSAGES_COLUMN_DEFINITIONS_V6 = new String[] {
            "log_id TEXT"};
    static final String[] MESSAGES_COLUMN_DEFINITIONS_V9 = new String[] {
            "ind_uri TEXT"};
    static final String[] MESSAGES_COLUMN_DEFINITIONS_V12 = new String[] {
            "patient_data TEXT"};
    static final String[] MESSAGES_COLUMN_DEFINITIONS_V10 = new String[] {
            "state INTEGER",
            "state_reason INTEGER"};
    /**
     * Repeats the icon_ref definition from the base set; onUpgrade adds it at DATABASE_V11 only
     * when a probe query shows the column is absent, and onCreate leaves it out because the base
     * set already holds it.
     */
    static final String[] MESSAGES_COLUMN_DEFINITIONS_V11 = new String[] {
            "icon_ref INTEGER"};

    /**
     * Columns every message class reads; the class-specific projections below start with these.
     * Names must match the table definitions, but the loaders look columns up with getColumnIndex,
     * so a column left out of a projection is just not read.
     */
    private static final String[] PAGING_COLUMNS = new String[] {
            "_id",
            "usp_class",
            "usp_id",
            "axess_id",
            "receiver_number",
            "sender_number",
            "orig_sender",
            "log_id",
            "is_read",
            "timestamp",
            "delivery_status",
            "modification_hash",
            "latest_in_thread",
            "is_indicated",
            "is_deleted",
            "im_disp_layer",
            "confirmed_status",
            "confirmed_time",
            "state",
            "state_reason",
            "patient_data",
            "subject",
            "body",
            "ttl",
            "priority",
            "allow_remote_del",
            "tag",
            "icon_ref",
            "ind_code",
            "ind_uri",
            "ind_intensity",
            "ind_break_through",
            "ind_colour",
            "ind_interval",
            "ind_repetitions"};

    /**
     * Minimal projection for the id lookups in loadPagingUniqueId, getIdsForAllPagings and
     * loadAxessIdsByUniqueIds.
     */
    private static final String[] PAGING_IDS_COLUMNS = new String[] {
            "_id",
            "axess_id"};
    /**
     * Lazily built cache for getImProjection; stays null until the first call, then holds the
     * merged array for the life of the process.
     */
    private static String[] sImColumns = null;
    /**
     * Appended after the paging columns to read everything loadImFromCursor needs, including
     * has_options, which decides whether the option rows are fetched.
     */
    private static final String[] IM_SPECIFIC_COLUMNS = new String[] {
            "is_closed",
            "reminder_attention",
            "reminder_session",
            "modal_disp_mode",
            "has_options"};
    /**
     * Lazily built cache for getConversationProjection.
     */
    private static String[] sConversationColumns = null;
    /**
     * The conversation-only columns, read by loadConversationFromCursor and written by
     * getConversationValues.
     */
    private static final String[] CONVERSATION_SPECIFIC_COLUMNS = new String[] {
            "receiver",
            "sender"};
    /**
     * Lazily built cache for getConfirmationProjection.
     */
    private static String[] sConfirmationColumns = null;
    private static final String[] CONFIRMATION_SPECIFIC_COLUMNS = new String[] {
            "confirm_has_reject"};
    /**
     * Lazily built cache for getAlertProjection, which combines the IM columns with the
     * confirmation columns.
     */
    private static String[] sAlertColumns = null;

    /**
     * Schema of usp_im_options. Each row belongs to one message through im_id, which holds that
     * message's _id; onCreate indexes im_id, and orphans are removed by deleteDecoupledImOptions.
     */
    private static final String[] IM_OPTIONS_COLUMN_DEFINITIONS_V1 = new String[] {
            "_id INTEGER PRIMARY KEY AUTOINCREMENT",
            "im_id INTEGER",
            "list_order INTEGER",
            "option_id INTEGER",
            "disp_layer INTEGER",
            "option_text TEXT",
            "func_key_id TEXT",
            "ack_type INTEGER",
            "data_resp TEXT",
            "user_resp_type INTEGER",
            "prompt TEXT",
            "new_ttl INTEGER",
            "new_priority INTEGER",
            "show_disp_layer INTEGER",
            "modal_mode INTEGER",
            "close_session INTEGER",
            "erase_session INTEGER",
            "erase_this INTEGER",
            "erase_option INTEGER",
            "resp_address TEXT",
            "call_connect_type INTEGER",
            "call_connect_digits TEXT",
            "call_connect_prefix TEXT",
            "call_disconnect INTEGER",
            "call_request_connect_digits INTEGER",
            "call_on_disconnect_resp TEXT",
            "img_caption TEXT",
            "img_url TEXT",
            "img_url_param_format INTEGER",
            "img_url_param_ver INTEGER",
            "img_url_cache_time INTEGER",
            "img_url_preload INTEGER",
            "img_ignore_aspect_ratio INTEGER",
            "img_min_width INTEGER",
            "img_max_width INTEGER",
            "img_min_height INTEGER",
            "img_max_height INTEGER",
            "img_halign INTEGER",
            "img_valign INTEGER"};
    /**
     * Option columns added by later versions: V2 at DATABASE_V2, V4 at DATABASE_V4, V7 at
     * DATABASE_V7, and V12 at DATABASE_V9, the step that also adds the message V12 column.
     */
    static final String[] IM_OPTIONS_COLUMN_DEFINITIONS_V2 = new String[] {
            "enabled INTEGER",
            "marked INTEGER"};
    static final String[] IM_OPTIONS_COLUMN_DEFINITIONS_V4 = new String[] {
            "uri_embed_in_option INTEGER",
            "uri TEXT",
            "content_type TEXT"};
    static final String[] IM_OPTIONS_COLUMN_DEFINITIONS_V7 = new String[] {
            "disp_text TEXT"};
    static final String[] IM_OPTIONS_COLUMN_DEFINITIONS_V12 = new String[] {
            "call_connect_mic_mode TEXT"
    };
    /**
     * Lazily built cache for getImOptionProjection.
     */
    private static String[] sImOptionColumns = null;
    /**
     * Option columns outside the call and image groups, including those added by later versions
     * (enabled through disp_text); loadImOptionFromCursor reads these directly.
     */
    private static final String[] IM_OPTION_BASE_COLUMNS = new String[] {
            "_id",
            "im_id",
            "list_order",
            "option_id",
            "disp_layer",
            "option_text",
            "func_key_id",
            "ack_type",
            "data_resp",
            "user_resp_type",
            "prompt",
            "new_ttl",
            "new_priority",
            "show_disp_layer",
            "modal_mode",
            "close_session",
            "erase_session",
            "erase_this",
            "erase_option",
            "resp_address",
            "enabled",
            "marked",
            "uri_embed_in_option",
            "uri",
            "content_type",
            "disp_text"};
    /**
     * Call-related option columns, read by loadImOptionCallFromCursor and written by
     * getImOptionCallValues.
     */
    private static final String[] IM_OPTION_CALL_COLUMNS = new String[] {
            "call_connect_type",
            "call_connect_digits",
            "call_connect_prefix",
            "call_request_connect_digits",
            "call_disconnect",
            "call_on_disconnect_resp",
            "call_connect_mic_mode"
    };
    /**
     * Image-related option columns. Besides forming part of the option projection,
     * getImOptionValues walks this list to set every image column to NULL when an option's image
     * is cleared, so a new image column must be added here too.
     */
    private static final String[] IM_OPTION_IMAGE_COLUMNS = new String[] {
            "img_caption",
            "img_url",
            "img_url_param_format",
            "img_url_param_ver",
            "img_url_cache_time",
            "img_url_preload",
            "img_ignore_aspect_ratio",
            "img_min_width",
            "img_max_width",
            "img_min_height",
            "img_max_height",
            "img_halign",
            "img_valign"};

    /**
     * Counterparts whose threads were touched during the current batch; null outside a batch.
     * endBatchUpdate hands it to updateLatestInThreadForBatchUpdate, which re-marks the newest
     * message of each.
     */
    private Set<String> mBatchUpdateCounterpartSet;
    /**
     * Rows deleted during the current batch without a counterpart; when it is above zero at the
     * end of the batch, orphaned options and call setups are swept once instead of after every
     * delete.
     */
    private int mBatchUpdateDeleteCount;
    /**
     * True between startBatchUpdate and endBatchUpdate or cancelBatchUpdate. add, delete and
     * updateMessage check it to decide whether to open their own batch or join the one already
     * running.
     */
    private boolean mIsBatchUpdateMode;
    /**
     * Companion helper for the usp_call_setups table; it receives the same database object in
     * onCreate, onUpgrade and the cleanup steps.
     */
    private final UspCallSetupDbHelper mCallSetupDbHelper = new UspCallSetupDbHelper();

    /**
     * Returns the same static array on every call; callers share it.
     */
    public static String[] getPagingProjection() {
        return PAGING_COLUMNS;
    }

    public static String[] getIdsProjection() {
        return PAGING_IDS_COLUMNS;
    }

    /**
     * Synchronized so concurrent first callers build the merged array only once; the paging
     * columns come first and the IM columns follow.
     */
    public static synchronized String[] getImProjection() {
        if (sImColumns == null) {
            sImColumns = DbUtilities.mergeProjections(getPagingProjection(), IM_SPECIFIC_COLUMNS);
        }
        return sImColumns;
    }

    public static synchronized String[] getConversationProjection() {
        if (sConversationColumns == null) {
            sConversationColumns = DbUtilities.mergeProjections(getPagingProjection(),
                    CONVERSATION_SPECIFIC_COLUMNS);
        }
        return sConversationColumns;
    }

    public static synchronized String[] getConfirmationProjection() {
        if (sConfirmationColumns == null) {
            sConfirmationColumns = DbUtilities.mergeProjections(getPagingProjection(),
                    CONFIRMATION_SPECIFIC_COLUMNS);
        }
        return sConfirmationColumns;
    }

    /**
     * Built from the IM projection rather than the paging projection, so an alert row carries the
     * IM columns plus confirm_has_reject; getImProjection is entered under the same class lock,
     * which Java allows because the lock is reentrant.
     */
    public static synchronized String[] getAlertProjection() {
        if (sAlertColumns == null) {
            sAlertColumns = DbUtilities.mergeProjections(getImProjection(), CONFIRMATION_SPECIFIC_COLUMNS);
        }
        return sAlertColumns;
    }

    /**
     * Merges the call and image groups first and then appends them to the base option columns,
     * giving the full option row.
     */
    private static synchronized String[] getImOptionProjection() {
        if (sImOptionColumns == null) {
            sImOptionColumns = DbUtilities.mergeProjections(IM_OPTION_BASE_COLUMNS,
                    DbUtilities.mergeProjections(IM_OPTION_CALL_COLUMNS, IM_OPTION_IMAGE_COLUMNS));
        }
        return sImOptionColumns;
    }

    /**
     * Uses the default cursor factory; the database file is only opened when getReadableDatabase
     * or getWritableDatabase is first called.
     */
    public UspMessageDbHelper(final Context context) {
        super(context, DATABASE_NAME, null, CURRENT_DATABASE_VERSION);
    }

    /**
     * Runs only when no database file exists yet; SQLiteOpenHelper runs it inside its own
     * transaction, so a failing statement leaves no half-built schema.
     */
    @Override public void onCreate(final SQLiteDatabase db) {
        final StringBuilder sb = new StringBuilder();
        // The order in which the arrays are appended below sets the column order of the new table;
        // each append is preceded by a comma so the fragments form one list.
        sb.append("CREATE TABLE usp_messages(");
        DbUtilities.appendStringsCommaSeparated(sb, MESSAGES_COLUMN_DEFINITIONS_V1);
        sb.append(',');
        DbUtilities.appendStringsCommaSeparated(sb, MESSAGES_COLUMN_DEFINITIONS_V3);
        sb.append(',');
        DbUtilities.appendStringsCommaSeparated(sb, MESSAGES_COLUMN_DEFINITIONS_V6);
        sb.append(',');
        DbUtilities.appendStringsCommaSeparated(sb, MESSAGES_COLUMN_DEFINITIONS_V9);
        sb.append(',');
        DbUtilities.appendStringsCommaSeparated(sb, MESSAGES_COLUMN_DEFINITIONS_V12);
        sb.append(',');
        DbUtilities.appendStringsCommaSeparated(sb, MESSAGES_COLUMN_DEFINITIONS_V10);
        sb.append(')');
        db.execSQL(sb.toString());

        // Cuts the buffer back to its first 13 characters, "CREATE TABLE ", so the second
        // statement reuses that prefix and only the table name and column list are rewritten.
        sb.setLength("CREATE TABLE ".length());
        sb.append("usp_im_options");
        sb.append('(');
        DbUtilities.appendStringsCommaSeparated(sb, IM_OPTIONS_COLUMN_DEFINITIONS_V1);
        sb.append(',');
        DbUtilities.appendStringsCommaSeparated(sb, IM_OPTIONS_COLUMN_DEFINITIONS_V2);
        sb.append(',');
        DbUtilities.appendStringsCommaSeparated(sb, IM_OPTIONS_COLUMN_DEFINITIONS_V4);
        sb.append(',');
        DbUtilities.appendStringsCommaSeparated(sb, IM_OPTIONS_COLUMN_DEFINITIONS_V7);
        sb.append(',');
        DbUtilities.appendStringsCommaSeparated(sb, IM_OPTIONS_COLUMN_DEFINITIONS_V12);
        sb.append(')');
        db.execSQL(sb.toString());

        // Put an index on the ID of the Im that holds this option
        sb.setLength(0);
        // The buffer was cleared completely because this statement does not share the CREATE TABLE
        // prefix.
        sb.append("CREATE INDEX ");
        sb.append("index_im_options");
        sb.append(" ON ");
        sb.append("usp_im_options");
        sb.append('(');
        sb.append("im_id");
        sb.append(')');
        // The index serves the im_id=? lookups in loadImOptions, updateImOptions and
        // updateMessage, which fetch or delete the options of one message.
        db.execSQL(sb.toString());

        // The call-setup table is created on the same database object, inside the same creation
        // transaction.
        mCallSetupDbHelper.onCreate(db);
    }

    @Override public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // Versions older than the minimum supported one are not migrated, the DB is recreated.
        if (oldVersion < MIN_DATABASE_VERSION) {
            // The call-setup table is dropped here too because onCreate recreates it through the
            // companion helper.
            db.execSQL("DROP TABLE IF EXISTS usp_messages");
            db.execSQL("DROP TABLE IF EXISTS usp_im_options");
            db.execSQL("DROP TABLE IF EXISTS usp_call_setups");
            // onCreate builds the current schema directly, so the incremental steps below are not
            // needed on this path.
            onCreate(db);
            return;
        }

        // Applies each version step in order, one column batch at a time. Example: a stored
        // version 13 (DATABASE_V7) upgraded to 17 runs steps 14 to 17, adding ind_uri, then
        // patient_data and call_connect_mic_mode, then state and state_reason, then icon_ref only
        // if it is missing.
        for (int version = oldVersion + 1; version <= newVersion; version++) {
            String[] messagesToAdd;
            String[] imOptionsToAdd;
            switch(version) {
                case DATABASE_V1: {
                    messagesToAdd = null;
                    imOptionsToAdd = null;
                } break;
                case DATABASE_V2: {
                    messagesToAdd = null;
                    imOptionsToAdd = IM_OPTIONS_COLUMN_DEFINITIONS_V2;
                } break;
                case DATABASE_V3: {
                    // Probe query: selecting a column that does not exist throws SQLException,
                    // which picks the add branch; the cursor is closed at once because only the
                    // exception matters. This keeps ALTER TABLE from failing on a column that is
                    // already there.
                    try {
                        db.query("usp_messages", new String[] {"is_closed"},
                                null, null, null, null, null).close();
                        messagesToAdd = null;
                    } catch (SQLException ex) {
                        messagesToAdd = MESSAGES_COLUMN_DEFINITIONS_V3;
                    }
                    imOptionsToAdd = null;
                } break;
                case DATABASE_V4: {
                    messagesToAdd = null;
                    imOptionsToAdd = IM_OPTIONS_COLUMN_DEFINITIONS_V4;
                } break;
                case DATABASE_V5: {
                    messagesToAdd = null;
                    imOptionsToAdd = null;
                } break;
                case DATABASE_V6: {
                    messagesToAdd = MESSAGES_COLUMN_DEFINITIONS_V6;
                    imOptionsToAdd = null;
                } break;
                case DATABASE_V7: {
                    messagesToAdd = null;
                    imOptionsToAdd = IM_OPTIONS_COLUMN_DEFINITIONS_V7;
                } break;
                case DATABASE_V8: {
                    messagesToAdd = MESSAGES_COLUMN_DEFINITIONS_V9;
                    imOptionsToAdd = null;
                } break;
                case DATABASE_V9: {
                    messagesToAdd = MESSAGES_COLUMN_DEFINITIONS_V12;
                    imOptionsToAdd = IM_OPTIONS_COLUMN_DEFINITIONS_V12;
                } break;
                case DATABASE_V10: {
                    messagesToAdd = MESSAGES_COLUMN_DEFINITIONS_V10;
                    imOptionsToAdd = null;
                } break;

                // icon_ref is part of the base columns, so it is added only when it is missing.
                case DATABASE_V11: {
                    // Same probe as for is_closed: a database whose base schema already holds
                    // icon_ref is left unchanged, otherwise the column is added.
                    try {
                        db.query("usp_messages", new String[] {"icon_ref"},
                                null, null, null, null, null).close();
                        messagesToAdd = null;
                    } catch (SQLException ex) {
                        messagesToAdd = MESSAGES_COLUMN_DEFINITIONS_V11;
                    }
                    imOptionsToAdd = null;
                } break;

                // Versions without a case add nothing.
                default: {
                    messagesToAdd = null;
                    imOptionsToAdd = null;
                    // If a new version was introduced and it changes the DB format,
                    // then add the according code here that takes care about the changes.
                }
            }
            // Each definition in the chosen array is handed to DbUtilities.addDbColumns for
            // usp_messages; options get the same treatment below.
            if (messagesToAdd != null) {
                DbUtilities.addDbColumns(db, "usp_messages", messagesToAdd);
            }
            if (imOptionsToAdd != null) {
                DbUtilities.addDbColumns(db, "usp_im_options", imOptionsToAdd);
            }
        }

        // The companion migrates its own table over the same version range once the message tables
        // are done; the drop-and-recreate path returns earlier and reaches the companion through
        // onCreate instead.
        mCallSetupDbHelper.onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * Chooses the subtype by the message class name rather than by instanceof, so the cast relies
     * on the class name matching the object's runtime type; any other name gives null.
     */
    private static UspIm uspPagingAsIm(final UspPaging paging) {
        return paging.getMessageClassName().startsWith("paging+Im")
                ? (UspIm) paging : null;
    }

    private static Conversation uspPagingAsConversation(final UspPaging paging) {
        return paging.getMessageClassName().startsWith("paging+Conversation")
                ? (Conversation) paging : null;
    }

    private static UspConfirmation uspPagingAsConfirmation(final UspPaging paging) {
        return paging.getMessageClassName().startsWith("paging+Confirmation")
                ? (UspConfirmation) paging : null;
    }

    /**
     * Batches cannot nest: a second start before end or cancel throws. The counterpart set is
     * created fresh so updateLatestInThreadForBatchUpdate only sees threads touched in this batch.
     */
    public void startBatchUpdate() throws UspMessageDbException {
        if (mIsBatchUpdateMode) {
            throw new UspMessageDbException("A batch update must be ended before another can be started.");
        }
        mBatchUpdateCounterpartSet = new HashSet<>();

        // The batch runs in one transaction, so that it can be rolled back as a whole.
        final SQLiteDatabase db = getWritableDatabase();
        // A transaction is only begun when none is already active on this connection; the
        // non-exclusive form lets other connections keep reading while the batch writes.
        if (!db.inTransaction()) db.beginTransactionNonExclusive();

        // The delete count is reset here as well, since cancelBatchUpdate leaves it as it was.
        mBatchUpdateDeleteCount = 0;
        mIsBatchUpdateMode = true;
    }

    /**
     * Does nothing outside a batch, so callers can end unconditionally.
     */
    public void endBatchUpdate() throws UspMessageDbException {
        if (!mIsBatchUpdateMode) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        try {
            // First step: After all add and delete operations are completed,
            // make sure that each counterpart's newest message is marked
            // as latest in thread.
            updateLatestInThreadForBatchUpdate();

            // Second step: Clean up data related to messages that were deleted ...
            if (mBatchUpdateDeleteCount > 0) {
                // If some IM was deleted, delete also its options ...
                deleteDecoupledImOptions();
                // ... then clean call setups that are not in the paging table either.
                mCallSetupDbHelper.deleteDecoupledCallSetups(db);
            }
            // Only reached when the latest-in-thread pass and the cleanup both finished; any
            // exception skips it, and endTransaction below then rolls back every change made since
            // startBatchUpdate.
            db.setTransactionSuccessful();
        } catch (UniteFormatException ufe) {
            // Format errors from the latest-in-thread pass are rethrown as UspMessageDbException
            // after the finally block has already rolled back.
            throw new UspMessageDbException(ufe.getMessage());
        } finally {
            // Runs on success and on failure alike, so the helper is always out of batch mode
            // afterwards and a new batch can be started.
            db.endTransaction();
            mIsBatchUpdateMode = false;
            mBatchUpdateCounterpartSet = null;
            mBatchUpdateDeleteCount = 0;
        }
    }

    /**
     * Does nothing outside a batch. Ending the transaction without marking it successful discards
     * every insert, update and delete made since startBatchUpdate, so the deferred cleanup count
     * is not needed.
     */
    public void cancelBatchUpdate() {
        if (!mIsBatchUpdateMode) {
            return;
        }
        // The delete count is not cleared here; startBatchUpdate resets it before the next batch.
        mBatchUpdateCounterpartSet = null;
        final SQLiteDatabase db = getWritableDatabase();
        // Ignore mBatchUpdateDeleteCount, withdraw everything by transaction rollback.
        db.endTransaction();
        mIsBatchUpdateMode = false;
    }

    /**
     * For each counterpart in the batch, queries that counterpart's messages in the query's sort
     * order. If the first row is not yet flagged, it gets the latest_in_thread flag and the next
     * row still flagged loses it, and the scan stops there. Example: rows A (flag 0), B (flag 1),
     * C (flag 0) become A 1, B 0, C 0. If the first row is already flagged, that thread is left as
     * it is.
     */
    private void updateLatestInThreadForBatchUpdate() throws UniteFormatException {
        if (!mIsBatchUpdateMode || mBatchUpdateCounterpartSet.isEmpty()) {
            return;
        }
        // Get all pagings for each counterpart that was changed in batch mode ...
        final SQLiteDatabase db = getWritableDatabase();
        // Only the id and the flag are needed; the code below reads them by position 0 and 1, so
        // this order must stay.
        String[] projection = new String[] {"_id", "latest_in_thread"};
        // ... mark the first in each thread as latest and the previous latest one as not latest:
        ContentValues cvLatest = new ContentValues();
        DbUtilities.putBooleanInContentValues(cvLatest, "latest_in_thread", true);
        ContentValues cvNotLatest = new ContentValues();
        DbUtilities.putBooleanInContentValues(cvNotLatest, "latest_in_thread", false);

        // Only the unique id of this object is set, so updateMessageColumns selects the row by
        // _id; reusing it avoids one object per row.
        final UspPaging paging = new UspPaging(); // work on a single instance
        QueryAllConversationsWith query = null;
        Cursor cursor = null;
        try {
            for (String counterpart : mBatchUpdateCounterpartSet) {
                // The query object is created once and then re-targeted, so each loop pass only
                // changes the counterpart in its selection.
                if (null == query) {
                    query = new QueryAllConversationsWith(counterpart);
                } else {
                    query.setCounterpart(counterpart);
                }
                cursor = db.query("usp_messages", projection, query.getSelection(),
                        query.getSelectionArgs(), null, null, query.getSortOrder());
                // Column 1 is the latest-in-thread flag.
                if (cursor.moveToFirst() && !DbUtilities.getBooleanFromCursor(cursor, 1)) {
                    paging.setUniqueId(cursor.getLong(0));
                    updateMessageColumns(paging, cvLatest);
                    while (cursor.moveToNext()) {
                        if (DbUtilities.getBooleanFromCursor(cursor, 1)) {
                            paging.setUniqueId(cursor.getLong(0));
                            updateMessageColumns(paging, cvNotLatest);
                            break;
                        }
                    }
                }
                // Each cursor is closed before the next counterpart is queried; setting it to null
                // keeps the finally block from closing it a second time.
                cursor.close();
                cursor = null;
            }
        } finally {
            // Closes the cursor that was open when an exception left the loop.
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Returns the id of the stored row. An existing row, found by unique id or axess id, gets a
     * full update with isReceiving set, so optional fields missing from the paging are written as
     * NULL rather than left as stored; otherwise the paging is inserted through add.
     */
    public long insertOrUpdate(final UspPaging paging)
            throws UspMessageDbException, UniteFormatException {
        long pagingId = loadPagingUniqueId(paging);
        if (pagingId != 0) {
            paging.setUniqueId(pagingId);
            updateMessage(paging, true, true, true);
        } else {
            pagingId = add(paging);
        }
        return pagingId;
    }

    /**
     * A unique id already on the paging is returned without checking the database. Otherwise the
     * row is looked up by axess id and the first match's _id is returned; 0 means the paging has
     * no stored row or carries neither id.
     */
    public long loadPagingUniqueId(final UspPaging paging) {
        final SQLiteDatabase db = getWritableDatabase();
        if (paging.hasUniqueId()) {
            return paging.getUniqueId();
        } else if (paging.hasAxessId()) {
            String[] args = {Long.toString(paging.getAxessId())};
            try(Cursor cursor = db.query("usp_messages", getIdsProjection(),
                    "axess_id=?", args, null, null, null)) {
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    return cursor.getLong(cursor.getColumnIndex("_id"));
                }
            }
        }
        return 0;
    }

    /**
     * Collects the _id of every message row. Any exception during the query is logged through
     * Trace.warning and the ids read so far are returned, so an empty array means either no rows
     * or an early failure.
     */
    public long[] getIdsForAllPagings() {
        final SQLiteDatabase db = getWritableDatabase();
        final List<Long> pagingIds = new ArrayList<>();

        try(Cursor cursor = db.query("usp_messages", getIdsProjection(),
                null, null, null, null, null)) {
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        pagingIds.add(cursor.getLong(cursor.getColumnIndex("_id")));
                    }
                    while (cursor.moveToNext());
                }
            }
        } catch(Exception ex) {
            Trace.warning("Exception -> %s", ex.getMessage());
        }
        long[] uniquePagingIds = new long[pagingIds.size()];
        for (int i=0; i < pagingIds.size(); i++) {
            uniquePagingIds[i] = pagingIds.get(i);
        }
        return uniquePagingIds;
    }

    /**
     * Builds one placeholder per id, so three ids give "_id IN (?, ?, ?)" with the ids as string
     * arguments. The result has one slot per requested id; axess ids are written from index 0 in
     * the order the cursor returns rows, and slots beyond the number of matching rows stay 0.
     */
    public long[] loadAxessIdsByUniqueIds(long[] uniqueIds) {
        final SQLiteDatabase db = getReadableDatabase();
        String[] questionMarks = new String[uniqueIds.length];
        for (int questionMarkCount = 0; questionMarkCount < uniqueIds.length; questionMarkCount++) {
            questionMarks[questionMarkCount] = "?";
        }
        final String selection = "_id IN (" + TextUtils.join(", ", questionMarks) +")";
        final String[] selectionArgs = new String[uniqueIds.length];
        for(int i = 0; i < uniqueIds.length; ++i) {
            selectionArgs[i] = String.valueOf(uniqueIds[i]);
        }
        final String sortOrder = null;
        Cursor cursor = db.query("usp_messages", getIdsProjection(),
                selection, selectionArgs, null, null, sortOrder);
        int idxCurrentAxessId = 0;
        long[] axessIds = new long[uniqueIds.length];
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        int indexAxessId = cursor.getColumnIndex("axess_id");
                        long currentAxessId = cursor.getLong(indexAxessId);
                        axessIds[idxCurrentAxessId] = currentAxessId;
                        idxCurrentAxessId++;
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return axessIds;
    }

    /**
     * Inserts the message row and, for a message without a counterpart, its option rows or its
     * call-setup row. Returns the new _id and also stores it on the paging; option ids are written
     * back to each option. SQL failures are rethrown as UspMessageDbException after the ids are
     * reset.
     */
    public long add(final UspPaging paging) throws UniteFormatException, UspMessageDbException {
        final ContentValues cv = new ContentValues();
        // Base, state and content values are always collected with isReceiving false, so on insert
        // an absent optional field only becomes NULL when its cleared flag is set.
        getMessageBaseValues(cv, paging);
        getMessageStateValues(cv, paging, false);
        getPagingValues(cv, paging, false);
        long pagingId = 0; // _id == unique ID, stays 0 if the insert fails

        boolean startedBatchMode = false;
        UspIm paginIm = uspPagingAsIm(paging);
        Iterable<UspImOption> paginOptionsAsIterable = null;
        if (paginIm != null) {
            getImValues(cv, paginIm, false);
            if (paginIm.hasOptions()) {
                paginOptionsAsIterable = paginIm.getOptionIterable();
            }
        }
        Conversation paginAsConversation = uspPagingAsConversation(paging);
        if (paginAsConversation != null) {
            getConversationValues(cv, paginAsConversation);
        }
        UspConfirmation paginAsConfirmation = uspPagingAsConfirmation(paging);
        if (paginAsConfirmation != null) {
            getConfirmationValues(cv, paginAsConfirmation);
        }
        UspCallSetup paginAsCallSetup = UspCallSetupDbHelper.uspPagingAsCallSetup(paging);
        // A batch is opened here when the insert affects other rows: a counterpart thread whose
        // latest flag must be recomputed, option rows or a call-setup row. They then commit or
        // roll back together. Inside a batch already running, the outer caller decides instead.
        if ((paging.hasCounterpart() || paginOptionsAsIterable != null || paginAsCallSetup != null) &&
                !mIsBatchUpdateMode) {
            startBatchUpdate();
            startedBatchMode = true;
        }
        SQLiteDatabase db = getWritableDatabase();
        try {
            final long insertedId = db.insertOrThrow("usp_messages", null, cv);
            // A message with a counterpart is stored as the message row alone: its options or call
            // setup are not written on this path, and the counterpart is recorded for the
            // latest-in-thread pass.
            if (paging.hasCounterpart()) {
                pagingId = insertedId;
                mBatchUpdateCounterpartSet.add(paging.getCounterpart());
            } else {
                if (paginOptionsAsIterable != null) {
                    for (UspImOption option : paginOptionsAsIterable) {
                        cv.clear();
                        // The values object is cleared and refilled per option; getImOptionValues
                        // sets im_id to the new message id so the option belongs to that row.
                        getImOptionValues(cv, insertedId, option);
                        long optionId = db.insertOrThrow("usp_im_options", null, cv);
                        // The option receives its database id so a later updateImOptions updates
                        // this row instead of inserting a duplicate.
                        option.setUniqueId(optionId);
                    }
                } else if (paginAsCallSetup != null) {
                    // Options take precedence: a paging with options never reaches the call-setup
                    // insert.
                    mCallSetupDbHelper.add(db, insertedId, paginAsCallSetup);
                }
                // Only counts as added once the dependent rows were inserted too
                pagingId = insertedId;
            }
        } catch (SQLException e) {
            // pagingId is still 0 here, so the finally block rolls back a batch started in this
            // call and resets the option ids.
            throw new UspMessageDbException(e);
        } finally {
            // pagingId is only non-zero after every dependent row was written, so it tells the
            // finally block whether to commit or roll back.
            if (0 == pagingId) {
                if (startedBatchMode) {
                    cancelBatchUpdate();
                }
                // Reset IDs of options, as the enclosing DB operation failed.
                if (paginOptionsAsIterable != null) {
                    // The option rows no longer exist after the rollback, so their ids on the
                    // objects must go back to 0 to avoid stale references.
                    for (UspImOption option : paginOptionsAsIterable) {
                        option.setUniqueId(0);
                    }
                }
            } else if (startedBatchMode) {
                // Commits the batch started in this call; this runs the latest-in-thread pass for
                // the counterpart and may itself throw UspMessageDbException.
                endBatchUpdate();
            }
        }
        // Only reached when no exception left the try block, so the id stored here is a real row
        // id.
        paging.setUniqueId(pagingId);
        return pagingId;
    }

    /**
     * Selects by axess id first and by unique id only when there is no axess id, the reverse of
     * updateMessageColumns. Returns false without touching the database when the paging carries
     * neither id.
     */
    public boolean delete(final UspPaging paging) {
        final SQLiteDatabase db = getWritableDatabase();
        String[] idArg;
        String selection;
        if (paging.hasAxessId()) {
            idArg = new String[] {Long.toString(paging.getAxessId())};
            selection = "axess_id=?";
        } else if (paging.hasUniqueId()) {
            idArg = new String[] {Long.toString(paging.getUniqueId())};
            selection = "_id=?";
        } else {
            return false;
        }
        boolean startedBatchMode = false;
        try {
            // A counterpart means the thread's latest flag may have to move to another row, so the
            // delete runs in a batch whose end recomputes it.
            if (paging.hasCounterpart() && !mIsBatchUpdateMode) {
                startBatchUpdate();
                startedBatchMode = true;
            }
            int rowsDeleted = db.delete("usp_messages", selection, idArg);
            // An id selection can match more than one row; any positive count counts as deleted.
            boolean oneDeleted = (rowsDeleted >= 1);
            if (oneDeleted && paging.hasCounterpart()) {
                mBatchUpdateCounterpartSet.add(paging.getCounterpart());
            }
            // For messages without a counterpart, dependent rows are cleaned up. In a batch only
            // the count is kept and endBatchUpdate sweeps once; otherwise a call setup is removed
            // through the companion, and any other message triggers the sweep of orphaned option
            // rows.
            if (oneDeleted && !paging.hasCounterpart()) {
                UspCallSetup callSetup = UspCallSetupDbHelper.uspPagingAsCallSetup(paging);
                if (mIsBatchUpdateMode) {
                    mBatchUpdateDeleteCount += rowsDeleted; // defer final cleanup to end of batch update
                } else if (callSetup != null) {
                    mCallSetupDbHelper.delete(db, callSetup);
                } else {
                    deleteDecoupledImOptions();
                }
            }
            // A batch opened here is committed only if a row went away; when nothing matched there
            // is nothing to keep, so it is rolled back.
            if (startedBatchMode) {
                if (oneDeleted) {
                    endBatchUpdate();
                } else {
                    cancelBatchUpdate();
                }
            }
            return oneDeleted;
        } catch (UspMessageDbException mde) {
            return false;
        }
    }

    /**
     * Deletes by unique id inside one batch and returns how many ids matched a row. Example: ids
     * 4, 9 and 12 with no row for 9 return 2. The reused paging has no counterpart, so each delete
     * only adds to the batch delete count and the orphan sweep runs once in endBatchUpdate.
     */
    public int delete(final long[] ids) {
        try {
            final UspPaging paging = new UspPaging();
            int rowsDeleted = 0;
            startBatchUpdate();
            for (long id : ids) {
                paging.setUniqueId(id);
                if (delete(paging)) {
                    rowsDeleted++;
                }
            }
            endBatchUpdate();
            return rowsDeleted;
        } catch (UspMessageDbException mde) {
            // On failure the whole batch is rolled back and 0 is returned, even if some ids had
            // already been deleted inside it.
            cancelBatchUpdate();
        }
        return 0;
    }

    /**
     * Deletes every row matching the query's selection; a null selection returns false without
     * deleting. Outside a batch the orphaned option and call-setup rows are swept at once, inside
     * one the count is deferred to endBatchUpdate.
     */
    public boolean deleteAll(final Query<? extends UspPaging> query) {
        final String selection = query.getSelection();
        if (null == selection) {
            return false;
        }
        final SQLiteDatabase db = getWritableDatabase();
        int numRowsDeleted = db.delete("usp_messages", selection, query.getSelectionArgs());
        if (numRowsDeleted > 0) {
            if (mIsBatchUpdateMode) {
                mBatchUpdateDeleteCount += numRowsDeleted;
            } else {
                // If some IM was deleted, delete also its options.
                deleteDecoupledImOptions();
                mCallSetupDbHelper.deleteDecoupledCallSetups(db);
            }
        }
        return numRowsDeleted > 0;
    }

    /**
     * Empties all three tables but keeps the schema; because the id columns use AUTOINCREMENT,
     * SQLite keeps counting from the highest id used before.
     */
    public void clearDb() {
        final SQLiteDatabase db = getWritableDatabase();
        // Truncate table is not supported. Delete all instead:
        db.delete("usp_messages", null, null);
        db.delete("usp_im_options", null, null);
        db.delete("usp_call_setups", null, null);
    }

    /**
     * Removes option rows whose im_id matches no remaining message, which is how options follow
     * any delete of their message.
     */
    private void deleteDecoupledImOptions() {
        final SQLiteDatabase db = getWritableDatabase();
        db.delete("usp_im_options", "im_id NOT IN (SELECT _id FROM usp_messages)", null);
    }

    /**
     * Writes only the state columns with isReceiving false: absent fields stay as stored unless
     * flagged as cleared, while confirmed_status, state and state_reason are always overwritten.
     */
    public boolean updateMessageState(final UspPaging paging) {
        final ContentValues cv = new ContentValues();
        getMessageStateValues(cv, paging, false);
        return updateMessageColumns(paging, cv);
    }

    /**
     * Content-only update: state columns and base columns are left out, and a database failure is
     * reported as false.
     */
    public boolean updateMessageContent(final UspPaging paging) {
        boolean messageUpdated = false;
        try {
            messageUpdated = updateMessage(paging, false, false);
        } catch (UspMessageDbException mde) {
            // Failure is reported as not updated
        }
        return messageUpdated;
    }

    /**
     * Updates state and content but not the base columns such as class or counterpart; a database
     * failure is reported as false.
     */
    public boolean updateMessage(final UspPaging paging) {
        boolean messageUpdated = false;
        try {
            messageUpdated = updateMessage(paging, true, false);
        } catch (UspMessageDbException mde) {
            // Failure is reported as not updated
        }
        return messageUpdated;
    }

    /**
     * Full update of base, state and content with isReceiving false; unlike the boolean variants
     * above it lets UspMessageDbException reach the caller.
     */
    public boolean replaceMessageContent(final UspPaging paging) throws UspMessageDbException {
        return updateMessage(paging, true, false, true);
    }

    /**
     * Shorthand for the four-flag form with isFullUpdate false.
     */
    private boolean updateMessage(final UspPaging paging, final boolean isUpdateContentAndState,
            final boolean isReceiving) throws UspMessageDbException {
        return updateMessage(paging, false, isUpdateContentAndState, isReceiving);
    }

    /**
     * Builds one values set from the chosen groups: state when isUpdateContentAndState is set,
     * base when isFullUpdate is set, content always. With isReceiving set, optional fields missing
     * from the paging are written as NULL. An IM with options updates them first, and the message
     * row is only written if that succeeded. Returns true when the message row matched.
     */
    boolean /*package*/updateMessage(final UspPaging paging, final boolean isFullUpdate,
            final boolean isUpdateContentAndState, final boolean isReceiving) throws UspMessageDbException {
        final ContentValues cv = new ContentValues();

        if (isUpdateContentAndState) {
            getMessageStateValues(cv, paging, isReceiving);
        }
        if (isFullUpdate) {
            getMessageBaseValues(cv, paging);
        }
        getPagingValues(cv, paging, isReceiving);

        boolean hasOptions = false;
        UspIm paginIm = uspPagingAsIm(paging);
        if (paginIm != null) {
            getImValues(cv, paginIm, isReceiving);
            hasOptions = paginIm.hasOptions();
            // An IM without options but with an id has every option row deleted right away; this
            // happens before any batch is started, so it is not rolled back if the row update
            // below fails.
            if (!hasOptions && paginIm.hasUniqueId()) {
                // Empty container in message indicates that all options of that message should get deleted
                final SQLiteDatabase db = getWritableDatabase();
                db.delete("usp_im_options", "im_id=?",
                        new String[] {Long.toString(paginIm.getUniqueId())});
            }
        }
        UspConfirmation paginAsConfirmation = uspPagingAsConfirmation(paging);
        if (paginAsConfirmation != null) {
            getConfirmationValues(cv, paginAsConfirmation);
        }

        boolean success = false;
        boolean startedBatchMode = false;
        // Option changes and the message row must succeed or fail together, so they run in a batch
        // unless one is already running.
        if (hasOptions && !mIsBatchUpdateMode) {
            startBatchUpdate();
            startedBatchMode = true;
        }
        boolean completed = false;
        try {
            if (hasOptions) {
                success = updateImOptions(paginIm);
            }
            // With options, the row is only updated after updateImOptions succeeded, so a failed
            // option step leaves the message row unchanged.
            if (!hasOptions || success) {
                success = updateMessageColumns(paging, cv);
            }
            // Only set when no exception left the try block; the finally block uses it to roll
            // back a batch started here when one did.
            completed = true;
        } finally {
            if (startedBatchMode && !completed) {
                cancelBatchUpdate();
            }
        }
        // The batch started here is committed only when both the options and the row succeeded; a
        // row update that matched nothing also rolls back the option changes.
        if (startedBatchMode) {
            if (success) {
                endBatchUpdate();
            } else {
                cancelBatchUpdate();
            }
        }
        return success;
    }

    /**
     * Updates only the modification hash and the handled/confirmed status of the message.
     */
    public boolean updateMessageLastModifiedAndHandledStatus(UspPaging paging) throws UspMessageDbException {
        // isReceiving is false, so a confirmation's absent confirmed fields are only nulled when
        // flagged as cleared.
        ContentValues contentValue = new ContentValues();
        getMessageStateValuesInCaseOfConflict(contentValue, paging, false);
        return updateMessageColumns(paging, contentValue);
    }

    /**
     * Makes the stored options of one IM match the object. idsToKeep holds the message id first
     * and then the ids of options already stored. Example: message 5 with options 11 and 12 plus
     * one new option gives "im_id=? AND _id NOT IN (?,?)" with arguments 5, 11, 12; other options
     * of message 5 are deleted, 11 and 12 are updated, and the new one is inserted. Returns false
     * when the IM has no id or an update matched no row.
     */
    private boolean updateImOptions(final UspIm paginIm) throws UspMessageDbException {
        if (paginIm == null || !paginIm.hasUniqueId()) return false;
        // Starts from the batch flag; from updateMessage this is always true, because a batch was
        // either already running or just started. It stays the result when every option is new.
        boolean success = mIsBatchUpdateMode;

        if (paginIm.hasOptions()) {
            final SQLiteDatabase db = getWritableDatabase();
            // Clean up the options of that message: Delete all but the given ones.
            // The given ones are updated instead of being deleted and re-inserted,
            // so that they keep their IDs.
            List<String> idsToKeep = new ArrayList<>();
            idsToKeep.add(Long.toString(paginIm.getUniqueId()));
            for (Iterator<UspImOption> iter = paginIm.getOptionIterable().iterator(); iter.hasNext(); ) {
                final UspImOption option = iter.next();
                if (option.hasUniqueId()) {
                    idsToKeep.add(Long.toString(option.getUniqueId()));
                }
            }
            // Without stored option ids the selection is just im_id=?, so every existing option of
            // the message is deleted before all options are inserted fresh.
            StringBuilder sb = new StringBuilder("im_id=?");
            if (idsToKeep.size() > 1) {
                sb.append(" AND ");
                sb.append("_id");
                sb.append(" NOT IN (");
                // Writes one placeholder per kept option id, skipping index 0, which is the
                // message id bound to im_id.
                for (int size = 1; size < idsToKeep.size(); size++) {
                    if (size > 1) {
                        sb.append(',');
                    }
                    sb.append('?');
                }
                sb.append(')');
            }
            db.delete("usp_im_options", sb.toString(), idsToKeep.toArray(new String[0]));
            ContentValues cv = new ContentValues();
            try {
                for (Iterator<UspImOption> iter = paginIm.getOptionIterable().iterator(); iter.hasNext(); ) {
                    final UspImOption option = iter.next();
                    cv.clear();
                    getImOptionValues(cv, paginIm.getUniqueId(), option);
                    if (option.hasUniqueId()) {
                        // Update the existing option:
                        success = 0 < db.update("usp_im_options", cv,
                                "_id=?",
                                new String[] {Long.toString(option.getUniqueId())});
                        // Stops at the first option whose row is gone; the caller then skips the
                        // message row and rolls back the batch.
                        if (!success) break;
                    } else {
                        long optionId = db.insertOrThrow("usp_im_options", null, cv);
                        // (If adding one fails, no update of the message will be done)
                        option.setUniqueId(optionId);
                    }
                }
            } catch (SQLException e) {
                // The options written so far stay in the open transaction; the caller's finally
                // block rolls it back.
                throw new UspMessageDbException(e);
            }
        }
        return success;
    }

    /**
     * Prefers the unique id and falls back to the axess id; a null paging or one with neither id
     * returns false. True means at least one row changed.
     */
    private boolean updateMessageColumns(final UspPaging paging, final ContentValues cv) {
        boolean success = false;
        if (null == paging) {
            return success;
        }
        final String selection;
        final String[] idArg;
        if (paging.hasUniqueId()) {
            idArg = new String[] {Long.toString(paging.getUniqueId())};
            selection = "_id=?";
        } else if (paging.hasAxessId()) {
            idArg = new String[] {Long.toString(paging.getAxessId())};
            selection = "axess_id=?";
        } else {
            return success;
        }
        final SQLiteDatabase db = getWritableDatabase();
        success = 0 < db.update("usp_messages", cv, selection, idArg);
        return success;
    }

    /*package*/ static void loadPagingFromCursor(final UspPaging paging, final Cursor cursor)
            throws UniteFormatException {
        // Silently leaves the paging unchanged for a null or closed cursor. Every field below is
        // set only when its column is in the projection and not NULL, so the projection decides
        // which fields are filled and NULL leaves the object's default.
        if (cursor == null || cursor.isClosed()){
            return;
        }
        int index;
        index = cursor.getColumnIndex("_id");
        if (index >= 0 && !cursor.isNull(index)) {
            paging.setUniqueId(cursor.getLong(index));
        }
        if ((index = cursor.getColumnIndex("usp_id")) >= 0 && !cursor.isNull(index)) {
            paging.setUspId(cursor.getInt(index));
        }
        if ((index = cursor.getColumnIndex("axess_id")) >= 0 && !cursor.isNull(index)) {
            paging.setAxessId(cursor.getLong(index));
        }
        // A stored receiver number marks the message as outgoing; getMessageBaseValues writes
        // exactly one of the two number columns, and if both are non-null the sender number below
        // wins.
        if ((index = cursor.getColumnIndex("receiver_number")) >= 0 && !cursor.isNull(index)) {
            paging.setCounterpart(cursor.getString(index));
            paging.setIsOutgoing(true);
        }
        if ((index = cursor.getColumnIndex("sender_number")) >= 0 && !cursor.isNull(index)) {
            paging.setCounterpart(cursor.getString(index));
            paging.setIsOutgoing(false);
        }
        if ((index = cursor.getColumnIndex("orig_sender")) >= 0 && !cursor.isNull(index)) {
            paging.setOrigSender(UniteAddress.parse(cursor.getString(index)));
        }
        if ((index = cursor.getColumnIndex("log_id")) >= 0 && !cursor.isNull(index)) {
            paging.setLogId(cursor.getString(index));
        }
        if ((index = cursor.getColumnIndex("is_read")) >= 0 && !cursor.isNull(index)) {
            paging.setIsRead(DbUtilities.getBooleanFromCursor(cursor, index));
        }
        if ((index = cursor.getColumnIndex("timestamp")) >= 0 && !cursor.isNull(index)) {
            paging.setTimeStamp(cursor.getLong(index));
        }
        if ((index = cursor.getColumnIndex("modification_hash"))
                >= 0 && !cursor.isNull(index)) {
            paging.setModificationHash(cursor.getLong(index));
        }
        if ((index = cursor.getColumnIndex("delivery_status")) >= 0 && !cursor.isNull(index)) {
            paging.setDeliveryStatus(cursor.getInt(index));
        }
        if ((index = cursor.getColumnIndex("is_indicated")) >= 0 && !cursor.isNull(index)) {
            paging.setIsIndicated(DbUtilities.getBooleanFromCursor(cursor, index));
        }
        if ((index = cursor.getColumnIndex("patient_data")) >= 0 && !cursor.isNull(index)) {
            paging.setPatientData(cursor.getString(index));
        }
        if ((index = cursor.getColumnIndex("subject")) >= 0 && !cursor.isNull(index)) {
            paging.setSubject(cursor.getString(index));
        }
        if ((index = cursor.getColumnIndex("body")) >= 0 && !cursor.isNull(index)) {
            paging.setBody(cursor.getString(index));
        }
        if ((index = cursor.getColumnIndex("ttl")) >= 0 && !cursor.isNull(index)) {
            paging.setTimeToLive(cursor.getInt(index));
        }
        if ((index = cursor.getColumnIndex("priority")) >= 0 && !cursor.isNull(index)) {
            paging.setPriority(cursor.getInt(index));
        }
        if ((index = cursor.getColumnIndex("allow_remote_del")) >= 0 && !cursor.isNull(index)) {
            paging.setAllowRemoteDelete(DbUtilities.getBooleanFromCursor(cursor, index));
        }
        if ((index = cursor.getColumnIndex("tag")) >= 0 && !cursor.isNull(index)) {
            paging.setTag(cursor.getString(index));
        }
        if ((index = cursor.getColumnIndex("icon_ref")) >= 0 && !cursor.isNull(index)) {
            paging.setIconRef(cursor.getInt(index));
        }
        if ((index = cursor.getColumnIndex("ind_code")) >= 0 && !cursor.isNull(index)) {
            paging.createIndication().setCode(cursor.getInt(index));
        }
        if ((index = cursor.getColumnIndex("ind_uri")) >= 0 && !cursor.isNull(index)) {
                // Only one indication uri is stored, so it is loaded as a one-element list.
                List<String> uris = new ArrayList<>();
                uris.add(cursor.getString(index));
                paging.createIndication().setIndicationUris(uris);
        }
        if ((index = cursor.getColumnIndex("ind_intensity")) >= 0 && !cursor.isNull(index)) {
            paging.createIndication().setIntensity(cursor.getInt(index));
        }
        if ((index = cursor.getColumnIndex("ind_break_through")) >= 0 && !cursor.isNull(index)) {
            paging.createIndication().setBreakThrough(DbUtilities.getBooleanFromCursor(cursor, index));
        }
        if ((index = cursor.getColumnIndex("ind_colour")) >= 0 && !cursor.isNull(index)) {
            paging.createIndication().setColour(cursor.getInt(index));
        }
        // The repetition is set only when both interval and repetitions are non-null, because the
        // setter takes them together.
        if ((index = cursor.getColumnIndex("ind_interval")) >= 0 && !cursor.isNull(index)) {
            int intervalTime = cursor.getInt(index);
            if ((index = cursor.getColumnIndex("ind_repetitions")) >= 0 && !cursor.isNull(index)) {
                int numberOfRepetition =  cursor.getInt(index);
                paging.createIndication().setRepetition(intervalTime, numberOfRepetition);
            }
        }
        // confirmed_status is loaded as the handled status for every paging;
        // loadConfirmationFromCursor additionally reads it as the confirmed status.
        if ((index = cursor.getColumnIndex("confirmed_status"))>= 0  && !cursor.isNull(index)) {
            paging.setHandledStatus(cursor.getInt(index));
        }
        if ((index = cursor.getColumnIndex("state")) >= 0 && !cursor.isNull(index)) {
            paging.setState(cursor.getInt(index));
        }
        if ((index = cursor.getColumnIndex("state_reason")) >= 0 && !cursor.isNull(index)) {
            paging.setStateReason(cursor.getInt(index));
        }
    }

    /*package*/ static void loadImFromCursor(final UspIm im, final Cursor cursor,
            final ContentResolver resolver) throws UniteFormatException {
        if (cursor == null || cursor.isClosed()) {
            return;
        }
        loadPagingFromCursor(im, cursor);
        int index;
        if ((index = cursor.getColumnIndex("im_disp_layer")) >= 0 && !cursor.isNull(index)) {
            im.setDisplayLayer(cursor.getInt(index));
        }
        if ((index = cursor.getColumnIndex("reminder_attention"))
                >= 0 && !cursor.isNull(index)) {
            im.setReminderAttention(cursor.getInt(index));
        }
        if ((index = cursor.getColumnIndex("reminder_session")) >= 0 && !cursor.isNull(index)) {
            im.setReminderSession(cursor.getInt(index));
        }
        if ((index = cursor.getColumnIndex("modal_disp_mode"))
                >= 0 && !cursor.isNull(index)) {
            im.setModalDisplayMode(cursor.getInt(index));
        }
        if ((index = cursor.getColumnIndex("has_options")) >= 0 && !cursor.isNull(index) &&
                DbUtilities.getBooleanFromCursor(cursor, index)) {
            loadImOptions(im, resolver);
        }
        if ((index = cursor.getColumnIndex("is_closed")) >= 0 && !cursor.isNull(index)) {
            im.setIsClosed(DbUtilities.getBooleanFromCursor(cursor, index));
        }
    }

    /*package*/static void loadConversationFromCursor(final Conversation conversation,
            final Cursor cursor) throws UniteFormatException {
        if (cursor == null || cursor.isClosed()) {
            return;
        }
        loadPagingFromCursor(conversation, cursor);
        int index;
        if ((index = cursor.getColumnIndex("receiver")) >= 0 && !cursor.isNull(index)) {
            conversation.setReceiver(cursor.getInt(index));
        } else {
            conversation.clearReceiver();
        }
        if ((index = cursor.getColumnIndex("sender")) >= 0 && !cursor.isNull(index)) {
            conversation.setSender(cursor.getInt(index));
        } else {
            conversation.clearSender();
        }
    }

    /*package*/static void loadConfirmationFromCursor(final UspConfirmation confirmation, final Cursor cursor)
            throws UniteFormatException {
        if (cursor == null || cursor.isClosed()) {
            return;
        }
        loadPagingFromCursor(confirmation, cursor);
        int index;
        if ((index = cursor.getColumnIndex("confirm_has_reject"))
                >= 0 && !cursor.isNull(index) && DbUtilities.getBooleanFromCursor(cursor, index)) {
            confirmation.addRejectOption();
        }
        if ((index = cursor.getColumnIndex("confirmed_status"))
                >= 0 && !cursor.isNull(index)) {
            confirmation.setConfirmedStatus(cursor.getInt(index));
        }
        if ((index = cursor.getColumnIndex("confirmed_time"))
                >= 0 && !cursor.isNull(index)) {
            confirmation.setConfirmedTime(cursor.getLong(index));
        }
    }

    /*package*/static UspPaging createPagingFromCursor(final Cursor cursor,
            final ContentResolver resolver) throws UniteFormatException {
        UspPaging paging = null;
        String messageClass = DbUtilities.getMessageClassFromCursor(cursor);
        if (messageClass.startsWith("callSetup")) {
            return UspCallSetupDbHelper.createCallSetupFromUspMessageCursor(cursor, resolver);
        }
        DbUtilities.validateMessageClass("paging", messageClass);
        if (messageClass.length() > "paging".length()) {
            if (messageClass.startsWith("paging+Im")) {
                paging = new UspIm();
                loadImFromCursor((UspIm)paging, cursor, resolver);
            } else if (messageClass.startsWith("paging+Conversation")) {
                paging = new Conversation();
                loadConversationFromCursor((Conversation)paging, cursor);
            } else if (messageClass.startsWith("paging+Confirmation")) {
                paging = new UspConfirmation();
                loadConfirmationFromCursor((UspConfirmation)paging, cursor);
            }
        }
        if (paging == null) {
            paging = new UspPaging();
            loadPagingFromCursor(paging, cursor);
        }
        return paging;
    }

    /*package*/static UspIm createImFromCursor(final Cursor cursor, final ContentResolver resolver)
            throws UniteFormatException {
        // Checks the class name before loading, so a row of another class fails here instead of
        // being read into the wrong object.
        DbUtilities.validateMessageClassInCursor(cursor, "paging+Im");
        final UspIm im = new UspIm();
        loadImFromCursor(im, cursor, resolver);
        return im;
    }

    /*package*/static Conversation createConversationFromCursor(final Cursor cursor) throws UniteFormatException {
        DbUtilities.validateMessageClassInCursor(cursor, "paging+Conversation");
        final Conversation conversation = new Conversation();
        loadConversationFromCursor(conversation, cursor);
        return conversation;
    }

    /*package*/static UspConfirmation createConfirmationFromCursor(final Cursor cursor) throws UniteFormatException {
        DbUtilities.validateMessageClassInCursor(cursor, "paging+Confirmation");
        final UspConfirmation confirmation = new UspConfirmation();
        loadConfirmationFromCursor(confirmation, cursor);
        return confirmation;
    }

    /*package*/static String createTagFromCursor(final Cursor cursor) {
        String tag = null;
        int index;
        if ((index = cursor.getColumnIndex("tag")) >= 0) {
            tag  = cursor.getString(index);
        }
        return tag;
    }

    /**
     * Writes the identity columns: the class name always, the ids when present, and the
     * counterpart into receiver_number for outgoing or sender_number for incoming messages.
     */
    private static void getMessageBaseValues(final ContentValues cv, final UspPaging paging) {
        cv.put("usp_class", paging.getMessageClassName());
        if (paging.hasUspId()) {
            cv.put("usp_id", paging.getUspId());
        }
        if (paging.hasAxessId()) {
            cv.put("axess_id", paging.getAxessId());
        }
            if (paging.isOutgoing()) {
                cv.put("receiver_number", paging.getCounterpart());
        } else {
                cv.put("sender_number", paging.getCounterpart());
            }
        if (paging.hasOrigSender()) {
            cv.put("orig_sender", paging.getOrigSender().toString());
        }
        if (paging.hasLogId()) {
            cv.put("log_id", paging.getLogId());
        }
    }

    /**
     * Each optional field follows one rule: a present value is written, a cleared flag or
     * isReceiving writes NULL, otherwise the column is left out so an update keeps the stored
     * value. confirmed_status, state, state_reason and, for an IM, is_closed are always written.
     */
    private static void getMessageStateValues(final ContentValues cv, final UspPaging paging,
            final boolean isReceiving) {
        if (paging.hasIsReadFlag()) {
            DbUtilities.putBooleanInContentValues(cv, "is_read", paging.isRead());
        }
        if (paging.hasTimeStamp()) {
            cv.put("timestamp", paging.getTimeStamp());
        }
        if (paging.hasModificationHash()) {
            cv.put("modification_hash", paging.getModificationHash());
        }
        if (paging.hasDeliveryStatus()) {
            cv.put("delivery_status", paging.getDeliveryStatus());
        } else if (paging.isDeliveryStatusCleared() || isReceiving) {
            cv.putNull("delivery_status");
        }
        if (paging.hasIsIndicatedFlag()) {
            DbUtilities.putBooleanInContentValues(cv, "is_indicated",
                    paging.isIndicated());
        }
        // Written for every paging; a confirmation overwrites it below with its own confirmed
        // status or NULL.
        cv.put("confirmed_status", paging.getHandledStatus());

        UspIm im = uspPagingAsIm(paging);
        if (im != null) {
            if (im.hasDisplayLayer()) {
                cv.put("im_disp_layer", im.getDisplayLayer());
            }
            DbUtilities.putBooleanInContentValues(cv, "is_closed",
                    im.isClosed());
        }
        UspConfirmation confirmation = uspPagingAsConfirmation(paging);
        if (confirmation != null) {
            if (confirmation.isConfirmed()) {
                cv.put("confirmed_status", confirmation.getConfirmedStatus());
            } else if (confirmation.isConfirmedStatusCleared() || isReceiving) {
                cv.putNull("confirmed_status");
            }
            if (confirmation.hasConfirmedTime()) {
                cv.put("confirmed_time", confirmation.getConfirmedTime());
            } else if (confirmation.isConfirmedTimeCleared() || isReceiving) {
                cv.putNull("confirmed_time");
            }
        }
        cv.put("state", paging.getState());
        cv.put("state_reason", paging.getStateReason());
    }

    /**
     * The same rules as getMessageStateValues, limited to modification_hash, confirmed_status and
     * confirmed_time, so a conflict update leaves every other column untouched.
     */
    private static void getMessageStateValuesInCaseOfConflict(final ContentValues cv, final UspPaging paging,
                                                           final boolean isReceiving) {
        if (paging.hasModificationHash()) {
            cv.put("modification_hash", paging.getModificationHash());
        }
        cv.put("confirmed_status", paging.getHandledStatus());

        UspConfirmation confirmation = uspPagingAsConfirmation(paging);
        if (confirmation != null) {
            if (confirmation.isConfirmed()) {
                cv.put("confirmed_status", confirmation.getConfirmedStatus());
            } else if (confirmation.isConfirmedStatusCleared() || isReceiving) {
                cv.putNull("confirmed_status");
            }
            if (confirmation.hasConfirmedTime()) {
                cv.put("confirmed_time", confirmation.getConfirmedTime());
            } else if (confirmation.isConfirmedTimeCleared() || isReceiving) {
                cv.putNull("confirmed_time");
            }
        }

    }

    /**
     * Content columns follow the same present, cleared or receiving rule. allow_remote_del is
     * always written, and icon_ref always too, with -1 when the paging has none, so an update
     * overwrites any earlier icon.
     */
    private static void getPagingValues(final ContentValues cv, final UspPaging paging,
            final boolean isReceiving) {
        if (paging.hasPatientData()) {
            cv.put("patient_data", paging.getPatientData());
        } else if (paging.isPatientDataCleared() || isReceiving) {
                cv.putNull("patient_data");
            }

        if (paging.hasSubject()) {
            cv.put("subject", paging.getSubject());
        } else if (paging.isSubjectCleared() || isReceiving) {
            cv.putNull("subject");
        }
        if (paging.hasBody()) {
            cv.put("body", paging.getBody());
        } else if (paging.isBodyCleared() || isReceiving) {
                cv.putNull("body");
            }
        if (paging.hasTimeToLive()) {
            cv.put("ttl", paging.getTimeToLive());
        } else if (paging.isTimeToLiveCleared() || isReceiving) {
            cv.putNull("ttl");
        }
        if (paging.hasPriority()) {
            cv.put("priority", paging.getPriority());
        } else if (paging.isPriorityCleared() || isReceiving) {
            cv.putNull("priority");
        }
        DbUtilities.putBooleanInContentValues(cv, "allow_remote_del", paging.isRemoteDeleteAllowed());
        if (paging.hasTag()) {
            cv.put("tag", paging.getTag());
        } else if (paging.isTagCleared() || isReceiving) {
                cv.putNull("tag");
            }

        if (paging.hasIconRef()) {
            cv.put("icon_ref", paging.getIconRef());
        } else {
            cv.put("icon_ref", -1);
        }

        // A cleared indication, or a received message without one, nulls all seven indication
        // columns at once.
        if (paging.hasIndication()) {
            getIndicationValues(cv, paging.getIndication(), isReceiving);
        } else if (paging.isIndicationCleared() || isReceiving) {
            cv.putNull("ind_code");
            cv.putNull("ind_uri");
            cv.putNull("ind_intensity");
            cv.putNull("ind_break_through");
            cv.putNull("ind_colour");
            cv.putNull("ind_interval");
            cv.putNull("ind_repetitions");
        }
    }

    /**
     * Indication columns follow the same present, cleared or receiving rule; ind_break_through is
     * always written, and interval and repetitions are written or nulled as a pair.
     */
    private static void getIndicationValues(final ContentValues cv, final UspIndication indication,
            final boolean isReceiving) {
        if (indication.hasCode()) {
            cv.put("ind_code", indication.getCode());
        } else if (indication.isCodeCleared() || isReceiving) {
            cv.putNull("ind_code");
        }
        if (indication.hasUris()) {
            // Each put replaces the previous value for the same key, so with several uris only the
            // last one is stored.
            for (String uri : indication.getIndicationUris()) {
                cv.put("ind_uri", uri);
            }
        } else if (indication.isCodeCleared() || isReceiving) {
            cv.putNull("ind_uri");
        }
        if (indication.hasIntensity()) {
            cv.put("ind_intensity", indication.getIntensity());
        } else if (indication.isIntensityCleared() || isReceiving) {
                cv.putNull("ind_intensity");
            }
        DbUtilities.putBooleanInContentValues(cv, "ind_break_through",
                    indication.isBreakThrough());
        if (indication.hasColour()) {
                cv.put("ind_colour", indication.getColour());
        } else if (indication.isColourCleared() || isReceiving) {
                cv.putNull("ind_colour");
            }
        if (indication.hasRepetition()) {
                cv.put("ind_interval", indication.getIntervalTime());
                cv.put("ind_repetitions",
                        indication.getNumberOfRepetitions());
        } else if (indication.isRepetitionCleared() || isReceiving) {
                cv.putNull("ind_interval");
                cv.putNull("ind_repetitions");
            }
    }

    /**
     * IM columns follow the same present, cleared or receiving rule; has_options is always written
     * because loadImFromCursor reads it to decide whether to fetch option rows.
     */
    private static void getImValues(final ContentValues cv, final UspIm paginIm, final boolean isReceiving) {
        if (paginIm.hasReminderAttention()) {
            cv.put("reminder_attention", paginIm.getReminderAttentionSeconds());
        } else if (paginIm.isReminderAttentionCleared() || isReceiving) {
                cv.putNull("reminder_attention");
            }
        if (paginIm.hasReminderSession()) {
                cv.put("reminder_session", paginIm.getReminderSessionMinutes());
        } else if (paginIm.isReminderSessionCleared() || isReceiving) {
                cv.putNull("reminder_session");
            }
        if (paginIm.hasModalDisplayMode()) {
                cv.put("modal_disp_mode", paginIm.getModalDisplayMode());
        } else if (paginIm.isModalDisplayModeCleared() || isReceiving) {
            cv.putNull("modal_disp_mode");
        }
        DbUtilities.putBooleanInContentValues(cv, "has_options", paginIm.hasOptions());
    }

    /**
     * Both columns are always written, as a value or NULL, matching loadConversationFromCursor,
     * which clears a field when its column is NULL.
     */
    private static void getConversationValues(ContentValues cv, Conversation conversation) {
        if (conversation.hasReceiver()) {
            cv.put("receiver", Long.valueOf(conversation.getReceiver()));
        } else {
            cv.putNull("receiver");
        }
        if (conversation.hasSender()) {
            cv.put("sender", Long.valueOf(conversation.getSender()));
        } else {
            cv.putNull("sender");
        }
    }

    /**
     * Stores the reject flag that loadConfirmationFromCursor turns back into an added reject
     * option.
     */
    private static void getConfirmationValues(ContentValues cv, UspConfirmation confirmation) {
        DbUtilities.putBooleanInContentValues(cv, "confirm_has_reject", confirmation.hasRejectOption());
    }

    /**
     * Replaces the IM's options with the rows whose im_id is the IM's unique id, read through the
     * content provider. Throws when the IM has no id or no resolver is given; the options are
     * cleared first so loading twice does not duplicate them.
     */
    private static void loadImOptions(final UspIm im, final ContentResolver resolver)
            throws UniteFormatException {
        if (im == null || !im.hasUniqueId()) {
            throw new UniteFormatException("Can't load options to an uninitialized Im.");
        }
        if (resolver == null) {
            throw new UniteFormatException("No resolver to load Im options.");
        }
        im.clearAllOptions();
        final String[] args = new String[] {Long.toString(im.getUniqueId())};
        try (Cursor cursor = resolver.query(UspMessageContract.UspImOptions.CONTENT_URI, getImOptionProjection(),
                "im_id=?" , args, null)) {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        final UspImOption option = new UspImOption();
                        loadImOptionFromCursor(option, cursor);
                        im.addOption(option);
                    } while (cursor.moveToNext());
                }
            }
        }
    }

    /**
     * Copies each present, non-null option column into the option, then fills the call and image
     * groups from the same row.
     */
    private static void loadImOptionFromCursor(final UspImOption option, final Cursor cursor)
            throws UniteFormatException {
        if (cursor == null || cursor.isClosed()) {
            return;
        }
        int index;
        // _id:
        if ((index = cursor.getColumnIndex("_id")) >= 0 && !cursor.isNull(index)) {
            option.setUniqueId(cursor.getLong(index));
        }
        if ((index = cursor.getColumnIndex("list_order")) >= 0 && !cursor.isNull(index)) {
            option.setListOrder(cursor.getInt(index));
        }
        if ((index = cursor.getColumnIndex("option_id")) >= 0 && !cursor.isNull(index)) {
            option.setOptionId(cursor.getInt(index));
        }
        if ((index = cursor.getColumnIndex("disp_layer")) >= 0 && !cursor.isNull(index)) {
            option.setDisplayLayer(cursor.getInt(index));
        }
        if ((index = cursor.getColumnIndex("option_text")) >= 0 && !cursor.isNull(index)) {
            option.setText(cursor.getString(index));
        }
        if ((index = cursor.getColumnIndex("func_key_id")) >= 0 && !cursor.isNull(index)) {
            option.setFuncKeyId(cursor.getString(index));
        }
        if ((index = cursor.getColumnIndex("ack_type")) >= 0 && !cursor.isNull(index)) {
            option.setAcknowledgeType(cursor.getInt(index));
        }
        if ((index = cursor.getColumnIndex("data_resp")) >= 0 && !cursor.isNull(index)) {
            option.setDataResponse(cursor.getString(index));
        }
        // The prompt is only applied together with user_resp_type because the setter takes both; a
        // prompt without a type is ignored.
        if ((index = cursor.getColumnIndex("user_resp_type")) >= 0 && !cursor.isNull(index)) {
            int key = cursor.getInt(index);
            String prompt = "";
            if ((index = cursor.getColumnIndex("prompt")) >= 0 && !cursor.isNull(index)) {
                prompt = cursor.getString(index);
            }
            option.setPromptForUserInput(key, prompt);
        }
        if ((index = cursor.getColumnIndex("new_ttl")) >= 0 && !cursor.isNull(index)) {
            option.setNewTimeToLive(cursor.getInt(index));
        }
        if ((index = cursor.getColumnIndex("new_priority")) >= 0 && !cursor.isNull(index)) {
            option.setNewPriority(cursor.getInt(index));
        }
        if ((index = cursor.getColumnIndex("show_disp_layer")) >= 0 && !cursor.isNull(index)) {
            option.setShowDisplayLayer(cursor.getInt(index));
        }
        if ((index = cursor.getColumnIndex("modal_mode")) >= 0 && !cursor.isNull(index)) {
            option.setModalDisplayMode(cursor.getInt(index));
        }
        // These three are one-way flags: only a true value sets them, false or NULL leaves the
        // option as created.
        if ((index = cursor.getColumnIndex("close_session")) >= 0 && !cursor.isNull(index) &&
                DbUtilities.getBooleanFromCursor(cursor, index)) {
            option.setCloseSession();
        }
        if ((index = cursor.getColumnIndex("erase_session")) >= 0 && !cursor.isNull(index) &&
                DbUtilities.getBooleanFromCursor(cursor, index)) {
            option.setEraseSession();
        }
        if ((index = cursor.getColumnIndex("erase_this")) >= 0 && !cursor.isNull(index) &&
                DbUtilities.getBooleanFromCursor(cursor, index)) {
            option.setEraseOption();
        }
        if ((index = cursor.getColumnIndex("erase_option")) >= 0 && !cursor.isNull(index)) {
            option.setEraseOptionId(cursor.getInt(index));
        }
        if ((index = cursor.getColumnIndex("resp_address")) >= 0 && !cursor.isNull(index)) {
            option.setSpecificResponseAddress(UniteAddress.parse(cursor.getString(index)));
        }
        // Enabled and marked: 1 = true, 2 = false
        if ((index = cursor.getColumnIndex("enabled")) >= 0 && !cursor.isNull(index)) {
            if (DbUtilities.getBooleanFromCursor(cursor, index)) {
                option.setEnabled(1);
            } else {
                option.setEnabled(2);
            }
        }
        if ((index = cursor.getColumnIndex("marked")) >= 0 && !cursor.isNull(index)) {
            if (DbUtilities.getBooleanFromCursor(cursor, index)) {
                option.setMarked(1);
            } else {
                option.setMarked(2);
            }
        }
        if ((index = cursor.getColumnIndex("uri_embed_in_option")) >= 0 &&
                !cursor.isNull(index)) {
            option.setEmbedInOption(cursor.getInt(index));
        }
        if ((index = cursor.getColumnIndex("uri")) >= 0 && !cursor.isNull(index)) {
            option.setUri(Uri.parse(cursor.getString(index)));
        }
        if ((index = cursor.getColumnIndex("content_type")) >= 0 && !cursor.isNull(index)) {
            option.setContentType(cursor.getString(index));
        }
        if ((index = cursor.getColumnIndex("disp_text")) >= 0 && !cursor.isNull(index)) {
            option.setDispText(cursor.getString(index));
        }

        // The call and image groups are read by their own loaders, which create the sub-objects
        // only when a column of their group is present.
        loadImOptionCallFromCursor(option, cursor);
        loadImOptionImageFromCursor(option, cursor);
    }

    /**
     * createCallOptions is called for each present column, so the call sub-object only appears
     * when at least one call column holds a value. A connect type is applied together with its
     * digits and prefix, each of which may be null.
     */
    private static void loadImOptionCallFromCursor(final UspImOption option, final Cursor cursor)
            throws UniteFormatException {
        int index;
        if ((index = cursor.getColumnIndex("call_request_connect_digits"))
                >= 0 && !cursor.isNull(index) && DbUtilities.getBooleanFromCursor(cursor, index)) {
            option.createCallOptions().setConnectDigitsRequest();
        }
        if ((index = cursor.getColumnIndex("call_connect_type")) >= 0 && !cursor.isNull(index)) {
            int connectType = cursor.getInt(index);
            String digits = null;
            if ((index = cursor.getColumnIndex("call_connect_digits")) >= 0 && !cursor.isNull(index)) {
                digits = cursor.getString(index);
            }
            String prefix = null;
            if ((index = cursor.getColumnIndex("call_connect_prefix")) >= 0 && !cursor.isNull(index)) {
                prefix = cursor.getString(index);
            }
            option.createCallOptions().setConnectDigits(connectType, prefix, digits);
        }
        if ((index = cursor.getColumnIndex("call_disconnect")) >= 0 && !cursor.isNull(index)) {
            option.createCallOptions().setDisconnect(DbUtilities.getBooleanFromCursor(cursor, index));
        }
        if ((index = cursor.getColumnIndex(
                "call_on_disconnect_resp")) >= 0 && !cursor.isNull(index)) {
            option.createCallOptions().setOnDisconnectResponseData(cursor.getString(index));
        }
        if ((index = cursor.getColumnIndex(
                "call_connect_mic_mode")) >= 0 && !cursor.isNull(index)) {
            option.createCallOptions().setMicMode(cursor.getString(index));
        }
    }

    /**
     * The url parameters are read only together with a non-null img_url and default to 0 or false
     * when NULL. The vertical alignment is only applied with a horizontal one and defaults to 0.
     */
    private static void loadImOptionImageFromCursor(final UspImOption option, final Cursor cursor)
            throws UniteFormatException {
        int index;
        if ((index = cursor.getColumnIndex(
                "img_caption")) >= 0 && !cursor.isNull(index)) {
            option.createImage().setCaption(cursor.getString(index));
        }
        if ((index = cursor.getColumnIndex(
                "img_url")) >= 0 && !cursor.isNull(index)) {
            String url = cursor.getString(index);
            int urlParamFormat = 0;
            int urlParamVersion = 0;
            int urlCacheTime = 0;
            boolean urlPreload = false;
            if ((index = cursor.getColumnIndex(
                    "img_url_param_format")) >= 0 && !cursor.isNull(index)) {
                urlParamFormat = cursor.getInt(index);
            }
            if ((index = cursor.getColumnIndex(
                    "img_url_param_ver")) >= 0 && !cursor.isNull(index)) {
                urlParamVersion = cursor.getInt(index);
            }
            if ((index = cursor.getColumnIndex(
                    "img_url_cache_time")) >= 0 && !cursor.isNull(index)) {
                urlCacheTime = cursor.getInt(index);
            }
            if ((index = cursor.getColumnIndex(
                    "img_url_preload")) >= 0 && !cursor.isNull(index)) {
                urlPreload = DbUtilities.getBooleanFromCursor(cursor, index);
            }
            option.createImage().setFileUrl(url, urlParamFormat, urlParamVersion, urlCacheTime, urlPreload);
        }
        if ((index = cursor.getColumnIndex(
                "img_ignore_aspect_ratio")) >= 0 && !cursor.isNull(index) &&
                DbUtilities.getBooleanFromCursor(cursor, index)) {
            option.createImage().setIgnoreAspectRatio();
        }
        if ((index = cursor.getColumnIndex(
                "img_min_width")) >= 0 && !cursor.isNull(index)) {
            option.createImage().setMinWidth(cursor.getInt(index));
        }
        if ((index = cursor.getColumnIndex(
                "img_max_width")) >= 0 && !cursor.isNull(index)) {
            option.createImage().setMaxWidth(cursor.getInt(index));
        }
        if ((index = cursor.getColumnIndex(
                "img_min_height")) >= 0 && !cursor.isNull(index)) {
            option.createImage().setMinHeight(cursor.getInt(index));
        }
        if ((index = cursor.getColumnIndex(
                "img_max_height")) >= 0 && !cursor.isNull(index)) {
            option.createImage().setMaxHeight(cursor.getInt(index));
        }
        if ((index = cursor.getColumnIndex(
                "img_halign")) >= 0 && !cursor.isNull(index)) {
            int hAlign = cursor.getInt(index);
            int vAlign = 0;
            if ((index = cursor.getColumnIndex(
                    "img_valign")) >= 0 && !cursor.isNull(index)) {
                vAlign = cursor.getInt(index);
            }
            option.createImage().setAlignment(hAlign, vAlign);
        }
    }

    /**
     * Fills the values for one option row under parent message optionsParentId; with parent 0
     * nothing is put. Optional fields are written when present and nulled only when flagged as
     * cleared, because option rows are always written without isReceiving.
     */
    private static void getImOptionValues(final ContentValues cv, final long optionsParentId,
            final UspImOption option) {
        if (0 == optionsParentId) {
            return;
        }
        cv.put("im_id", optionsParentId);
        if (option.hasListOrder()) {
            cv.put("list_order", option.getListOrder());
        }
        if (option.hasOptionId()) {
            cv.put("option_id", option.getOptionId());
        }
        if (option.hasDisplayLayer()) {
            cv.put("disp_layer", option.getDisplayLayer());
        }
        if (option.hasText()) {
            cv.put("option_text", option.getText());
        } else if (option.isTextCleared()) {
            cv.putNull("option_text");
        }
        if (option.hasFuncKeyId()) {
            cv.put("func_key_id", option.getFuncKeyId());
        } else if (option.isFuncKeyIdCleared()) {
            cv.putNull("func_key_id");
        }
        if (option.hasAcknowledgeType()) {
            cv.put("ack_type", option.getAcknowledgeType());
        } else if (option.isAcknowledgeTypeCleared()) {
            cv.putNull("ack_type");
        }
        if (option.hasDataResponse()) {
            cv.put("data_resp", option.getDataResponse());
        } else if (option.isDataResponseCleared()) {
            cv.putNull("data_resp");
        }
        // Type and prompt text are written together, matching loadImOptionFromCursor, which only
        // reads the prompt along with the type.
        if (option.hasPromptForUserInput()) {
            cv.put("user_resp_type", option.getPromptForUserInputType());
            cv.put("prompt", option.getPromptText());
        }
        if (option.hasNewTimeToLive()) {
            cv.put("new_ttl", option.getNewTimeToLive());
        } else if (option.isNewTimeToLiveCleared()) {
            cv.putNull("new_ttl");
        }
        if (option.hasNewPriority()) {
            cv.put("new_priority", option.getNewPriority());
        } else if (option.isNewPriorityCleared()) {
            cv.putNull("new_priority");
        }
        if (option.hasShowDisplayLayer()) {
            cv.put("show_disp_layer", option.getShowDisplayLayer());
        } else if (option.isShowDisplayLayerCleared()) {
            cv.putNull("show_disp_layer");
        }
        if (option.hasModalDisplayMode()) {
            cv.put("modal_mode", option.getModalDisplayMode());
        } else if (option.isModalDisplayModeCleared()) {
            cv.putNull("modal_mode");
        }
        DbUtilities.putBooleanInContentValues(cv, "close_session", option.isCloseSession());
        DbUtilities.putBooleanInContentValues(cv, "erase_session", option.isEraseSession());
        DbUtilities.putBooleanInContentValues(cv, "erase_this", option.isEraseOption());
        // An option that erases itself without a target option id gets erase_option set to NULL,
        // so an earlier target does not remain.
        if (option.hasEraseOptionId()) {
            cv.put("erase_option", option.getEraseOptionId());
        } else if (option.isEraseOption()) {
            cv.putNull("erase_option");
        }
        if (option.hasSpecificResponseAddress()) {
            cv.put("resp_address", option.getSpecificResponseAddress().toString());
        } else if (option.isSpecificResponseAddressCleared()) {
            cv.putNull("resp_address");
        }
        // Call values are only written when the option has call options; there is no cleared
        // branch at this level, so removing them needs the cleared state inside the call options.
        if (option.hasCallOptions()) {
            getImOptionCallValues(cv, option.getCallOptions());
        }
        if (option.hasImage()) {
            getImOptionImageValues(cv, option.getImage());
        } else if (option.isImageCleared()){
            //Imageoption setzen NULL (!)
            for(String name : IM_OPTION_IMAGE_COLUMNS) {
                cv.putNull(name);
            }
        }
        if (option.hasEnabled()) {
            DbUtilities.putBooleanInContentValues(cv, "enabled", option.isEnabled());
        } else if (option.isEnabledCleared()) {
            cv.putNull("enabled");
        }
        if (option.hasMarked()) {
            DbUtilities.putBooleanInContentValues(cv, "marked", option.isMarked());
        } else if (option.isMarkedCleared()) {
            cv.putNull("marked");
        }
        if (option.hasEmbedInOption()) {
            cv.put("uri_embed_in_option", option.getEmbedInOption());
        } else if (option.isEmbedInOptionCleared()) {
            cv.putNull("uri_embed_in_option");
        }
        if (option.hasUri()) {
            cv.put("uri", option.getUri().toString());
        } else if (option.isUriCleared()) {
            cv.putNull("uri");
        }
        if (option.hasContentType()) {
            cv.put("content_type", option.getContentType());
        } else if (option.isContentTypeCleared()) {
            cv.putNull("content_type");
        }
        if (option.hasDispText()) {
            cv.put("disp_text", option.getDispText());
        } else if (option.isDispTextCleared()) {
            cv.putNull("disp_text");
        }
    }

    /**
     * Connect settings have three states: digits with type and prefix, a request for digits, or
     * cleared. Each state writes or nulls all four connect columns together so no value from an
     * earlier state remains. call_disconnect and call_connect_mic_mode are always written.
     */
    private static void getImOptionCallValues(final ContentValues cv, final UspImOptionCall callOptions) {
        if (null == callOptions) {
            return;
        }
        if (callOptions.hasConnectDigits()) {
            DbUtilities.putBooleanInContentValues(cv, "call_request_connect_digits", false);
            cv.put("call_connect_type", callOptions.getConnectType());
            cv.put("call_connect_digits", callOptions.getConnectDigits());
            if (callOptions.hasConnectPrefix()) {
                cv.put("call_connect_prefix", callOptions.getConnectPrefix());
            } else {
                cv.putNull("call_connect_prefix");
            }
        } else if (callOptions.hasConnectDigitsRequest()) {
            DbUtilities.putBooleanInContentValues(cv, "call_request_connect_digits", true);
            cv.putNull("call_connect_type");
            cv.putNull("call_connect_digits");
            cv.putNull("call_connect_prefix");
        } else if (callOptions.isConnectCallCleared()) {
            cv.putNull("call_request_connect_digits");
            cv.putNull("call_connect_type");
            cv.putNull("call_connect_digits");
            cv.putNull("call_connect_prefix");
        }
        DbUtilities.putBooleanInContentValues(cv, "call_disconnect", callOptions.hasDisconnect());
        if (callOptions.hasOnDisconnectResponseData()) {
            cv.put("call_on_disconnect_resp", callOptions.getOnDisconnectResponseData());
        } else if (callOptions.isOnDisconnectResponseDataCleared()) {
            cv.putNull("call_on_disconnect_resp");
        }
        cv.put("call_connect_mic_mode", callOptions.getMicMode());
    }

    /**
     * Caption and sizes follow the present-or-cleared rule. The url parameters are only written
     * with a url, and the alignments only when set, so updates without them keep the stored
     * values; img_ignore_aspect_ratio is always written.
     */
    private static void getImOptionImageValues(final ContentValues cv, final UspImOptionImage image) {
        if (image == null) {
            return;
        }
        if (image.hasCaption()) {
            cv.put("img_caption", image.getCaption());
        } else if (image.isCaptionCleared()) {
            cv.putNull("img_caption");
        }
        if (image.hasFileUrl()) {
            cv.put("img_url", image.getFileUrl().toExternalForm());
            cv.put("img_url_param_format", image.getUrlParameterFormat());
            cv.put("img_url_param_ver", image.getUrlParameterVersion());
            cv.put("img_url_cache_time", image.getUrlCacheTime());
            DbUtilities.putBooleanInContentValues(cv, "img_url_preload",
                    image.isUrlPreloadRequired());
        }
        DbUtilities.putBooleanInContentValues(cv, "img_ignore_aspect_ratio",
                image.isIgnoreAspectRatioAllowed());
        if (image.hasMinWidth()) {
            cv.put("img_min_width", image.getMinWidth());
        } else if (image.isMinWidthCleared()) {
            cv.putNull("img_min_width");
        }
        if (image.hasMaxWidth()) {
            cv.put("img_max_width", image.getMaxWidth());
        } else if (image.isMaxWidthCleared()) {
            cv.putNull("img_max_width");
        }
        if (image.hasMinHeight()) {
            cv.put("img_min_height", image.getMinHeight());
        } else if (image.isMinHeightCleared()) {
            cv.putNull("img_min_height");
        }
        if (image.hasMaxHeight()) {
            cv.put("img_max_height", image.getMaxHeight());
        } else if (image.isMaxHeightCleared()) {
            cv.putNull("img_max_height");
        }
        if (image.hasHorizontalAlignment()) {
            cv.put("img_halign", image.getHorizontalAlignment());
        }
        if (image.hasVerticalAlignment()) {
            cv.put("img_valign", image.getVerticalAlignment());
        }
    }

    /**
     * Lets callers check whether a batch is open before starting their own, since startBatchUpdate
     * throws inside a running batch.
     */
    public boolean isInBatchUpdateMode() { return mIsBatchUpdateMode; }
}
