/*
 * Stores and reloads the call setup part of USP messages in the usp_call_setups table, one row per
 * message, linked by usp_message_id to the _id of usp_messages. onCreate and onUpgrade build the
 * table and its index; add turns a UspCallSetup into ContentValues and inserts it, while delete
 * and deleteDecoupledCallSetups remove rows by message id or once their message is gone. Loading
 * runs the other way: the common message fields come from a usp_messages cursor, then the matching
 * call setup row is queried through a ContentResolver and copied onto the object. Optional fields
 * are written only when set and read only when non-null, so an unset field stays unset after a
 * round trip.
 */
package com.ralvenex.unite.library.mm.contentprovider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.ralvenex.unitecommon.UniteFormatException;
import com.ralvenex.unitecommon.elements.usp.UspCallSetup;
import com.ralvenex.unitecommon.elements.usp.UspPaging;

/**
 * Helper class to support {@code UspCallSetup} in Usp database utilities.
 */

public class UspCallSetupDbHelper {
    /**
     * SQL column definitions joined into the CREATE TABLE statement in onCreate; the names must
     * match CALL_SETUP_BASE_COLUMNS and CALL_SETUP_MODE_COLUMNS, which together list the same ten
     * columns.
     */
    private static final String[] CALL_SETUP_COLUMN_DEFINITIONS_V5 = {
        "_id INTEGER PRIMARY KEY AUTOINCREMENT",
        "usp_message_id INTEGER",
        "is_response_requested INTEGER",
        "display_text TEXT",
        "digits_to_dial TEXT",
        "dial_prefix TEXT",
        "answer_mode INTEGER",
        "disconnect_mode INTEGER",
        "speaker_mode INTEGER",
        "mic_mode INTEGER"
    };

    /**
     * First part of the load projection: the row id, the link to the owning message, and the flag
     * and text fields.
     */
    private static final String[] CALL_SETUP_BASE_COLUMNS = {
        "_id",
        "usp_message_id",
        "is_response_requested",
        "display_text",
        "digits_to_dial",
        "dial_prefix"
    };

    /**
     * Integer mode fields, merged with the base columns into the load projection.
     */
    private static final String[] CALL_SETUP_MODE_COLUMNS = {
        "answer_mode",
        "disconnect_mode",
        "speaker_mode",
        "mic_mode"
    };

    /**
     * Columns of usp_messages exposed for queries that select messages carrying a call setup.
     */
    private static final String[] INHERITED_USP_MESSAGES_COLUMNS = {
        "_id",
        "usp_class",
        "usp_id",
        "axess_id",
        "orig_sender",
        "is_read",
        "timestamp",
        "delivery_status",
        "modification_hash",
        "is_indicated",
        "is_deleted",
        "confirmed_status",
        "confirmed_time",
        "state",
        "state_reason",
        "ttl",
        "priority",
        "allow_remote_del",
        "tag",
        "icon_ref",
        "ind_code",
        "ind_uri",
        "ind_break_through",
        "ind_colour",
    };

    /**
     * Projection used to load all UspCallSetup data from the call setup table.
     * Built lazily from the base and mode columns.
     */
    private static String[] sCallSetupColumns;

    /**
     * Merges the two column lists on the first call and reuses the result afterwards;
     * synchronized, so two concurrent first calls cannot both build it.
     */
    private static synchronized String[] getCallSetupProjection() {
        if (null == sCallSetupColumns) {
            sCallSetupColumns = DbUtilities.mergeProjections(CALL_SETUP_BASE_COLUMNS,
                    CALL_SETUP_MODE_COLUMNS);
        }
        return sCallSetupColumns;
    }

    /**
     * Projection of the UspMessages columns to use while querying for
     * UspMessages containing a UspCallSetup.
     */
    public static synchronized String[] getUspMessageCallSetupProjection() {
        // Returns the shared static array itself, not a new one per call.
        return INHERITED_USP_MESSAGES_COLUMNS;
    }

    /**
     * Creates the call setup table and its index on the message id.
     */
    void onCreate(SQLiteDatabase db) {
        StringBuilder callSetupDef = new StringBuilder();
        // Builds CREATE TABLE usp_call_setups( followed by the comma-separated column definitions
        // and a closing parenthesis.
        callSetupDef.append("CREATE TABLE ").append("usp_call_setups").append('(');
        DbUtilities.appendStringsCommaSeparated(callSetupDef, CALL_SETUP_COLUMN_DEFINITIONS_V5);
        callSetupDef.append(')');
        db.execSQL(callSetupDef.toString());
        // The same builder is reused for the index statement, so it must be cleared first.
        callSetupDef.setLength(0);
        // The index on usp_message_id serves the usp_message_id=? filters used by delete and by
        // loading.
        callSetupDef.append("CREATE INDEX ").append("index_call_setups").append(" ON ")
                    .append("usp_call_setups").append('(').append("usp_message_id")
                    .append(')');
        db.execSQL(callSetupDef.toString());
    }

    void onUpgrade(SQLiteDatabase db, int oldVersion,
            int newVersion) {
        // Add upgrades in the switch case
        int currentVersion = oldVersion + 1;
        // Visits every version after oldVersion up to newVersion, so an upgrade from 10 to 12 runs
        // case 11, which creates the table, then 12, which does nothing; a database already at 11
        // or later is not touched here, and the loop is skipped when oldVersion is not below
        // newVersion.
        while (currentVersion <= newVersion) {
            // NOSONAR final switch case for future versions.
            switch (currentVersion) {
                case 11:
                    onCreate(db);
                    break;
            }
            ++currentVersion;
        }
    }

    /**
     * Casts the message to UspCallSetup only when its class name starts with "callSetup"; any
     * other message gives null.
     */
    static UspCallSetup uspPagingAsCallSetup(UspPaging message) {
        if (message.getMessageClassName().startsWith("callSetup")) {
            return (UspCallSetup)message;
        }
        return null;
    }

    void add(SQLiteDatabase db, long messageId, UspCallSetup callSetup)
            throws UniteFormatException, UspMessageDbException {
        // A message id of 0 means the owning message has no row in usp_messages, so there is
        // nothing to link this row to.
        if (0L == messageId) {
            throw new UspMessageDbException("Can't add a UspCallSetup that is not in the UspMessages table");
        }
        if (null == callSetup) {
            throw new UniteFormatException("Can't add null UspCallSetup");
        }
        ContentValues callSetupValues = new ContentValues();
        getCallSetupValues(callSetupValues, messageId, callSetup);
        try {
            // insertOrThrow raises SQLException on failure, which is rewrapped so callers see only
            // UspMessageDbException.
            db.insertOrThrow("usp_call_setups", null, callSetupValues);
        } catch (SQLException sqlex) {
            throw new UspMessageDbException(sqlex);
        }
    }

    void delete(SQLiteDatabase db, UspCallSetup callSetup) {
        // Rows are keyed by the message's unique id; a null call setup or one without an id
        // deletes nothing.
        if ((null != callSetup) && callSetup.hasUniqueId()) {
            db.delete("usp_call_setups", "usp_message_id=?",
                    new String[] {Long.toString(callSetup.getUniqueId())});
        }
    }

    void deleteDecoupledCallSetups(SQLiteDatabase db) {
        // Removes orphan rows whose usp_message_id matches no _id in usp_messages, such as rows
        // left behind after their messages were deleted.
        db.delete("usp_call_setups",
                "usp_message_id NOT IN (SELECT _id FROM usp_messages)",
                null
        );
    }

    /**
     * Fills values for an insert, leaving out unset optional fields so their columns stay NULL;
     * adds nothing at all when messageId is 0.
     */
    private static void getCallSetupValues(ContentValues values, long messageId, UspCallSetup uspMessage) {
        if (0L == messageId) {
            return;
        }
        values.put("usp_message_id", messageId);
        // The response flag is always written, unlike the optional fields below it.
        DbUtilities.putBooleanInContentValues(values, "is_response_requested",
                uspMessage.isCallResponseRequested());
        if (uspMessage.hasDisplayText()) {
            values.put("display_text", uspMessage.getDisplayText());
        }
        if (uspMessage.hasDigitsToDial()) {
            values.put("digits_to_dial", uspMessage.getDigitsToDial());
        }
        if (uspMessage.hasDialPrefix()) {
            values.put("dial_prefix", uspMessage.getDialPrefix());
        }
        if (uspMessage.hasAnswerMode()) {
            values.put("answer_mode", uspMessage.getAnswerMode());
        }
        if (uspMessage.hasDisconnectMode()) {
            values.put("disconnect_mode", uspMessage.getDisconnectMode());
        }
        if (uspMessage.hasSpeakerMode()) {
            values.put("speaker_mode", uspMessage.getSpeakerMode());
        }
        if (uspMessage.hasMicMode()) {
            values.put("mic_mode", uspMessage.getMicMode());
        }
    }

    static void loadCallSetupFromUspMessageCursor(UspCallSetup callSetup,
            Cursor cursor, ContentResolver resolver) throws UniteFormatException {
        // The resolver is checked before the cursor, so a missing resolver throws even for a null
        // or closed cursor, while a null or closed cursor alone returns with the object unchanged.
        if (null == resolver) {
            throw new UniteFormatException("No resolver to load call setup properties.");
        }
        if ((cursor == null) || cursor.isClosed()) {
            return;
        }
        // Load common message fields
        UspMessageDbHelper.loadPagingFromCursor(callSetup, cursor);
        // get the call setup values from call setup table
        String callSetupSelection = "usp_message_id=?";
        // The unique id used as usp_message_id here is read only after the common message fields
        // have been loaded from the cursor.
        String[] callSetupSelectionArgs = new String[] {
            Long.toString(callSetup.getUniqueId())
        };
        // try-with-resources closes the second cursor; only its first row is used, and when no row
        // matches, the call setup fields keep their values.
        try (Cursor callSetupCursor =
                resolver.query(UspCallSetupContract.UspCallSetups.CONTENT_URI,
                      getCallSetupProjection(), callSetupSelection, callSetupSelectionArgs, null)) {
            if ((callSetupCursor != null) && callSetupCursor.moveToFirst()) {
                loadCallSetupFromCursor(callSetup, callSetupCursor);
            }
        }
    }

    private static void loadCallSetupFromCursor(UspCallSetup callSetup, Cursor cursor)
            throws UniteFormatException {
        if ((cursor == null) || cursor.isClosed()) {
            return;
        }
        int colIndex;
        // getColumnIndex returns -1 for a column missing from the projection, so each field is set
        // only when its column is present and non-null; all others keep their current values.
        if (((colIndex = cursor.getColumnIndex("is_response_requested")) >= 0)
                && !cursor.isNull(colIndex)) {
            callSetup.setCallResponseRequested(DbUtilities.getBooleanFromCursor(cursor, colIndex));
        }
        if (((colIndex = cursor.getColumnIndex("display_text")) >= 0)
                && !cursor.isNull(colIndex)) {
            callSetup.setDisplayText(cursor.getString(colIndex));
        }
        // The prefix is read first because setDigitsToDial takes it together with the digits:
        // prefix "9" and digits "123" give setDigitsToDial("9", "123"), a NULL prefix is passed as
        // null, and a prefix without digits is not applied.
        String dialPrefix = null;
        if (((colIndex = cursor.getColumnIndex("dial_prefix")) >= 0)
                && !cursor.isNull(colIndex)) {
            dialPrefix = cursor.getString(colIndex);
        }
        if (((colIndex = cursor.getColumnIndex("digits_to_dial")) >= 0)
                && !cursor.isNull(colIndex)) {
            callSetup.setDigitsToDial(dialPrefix, cursor.getString(colIndex));
        }
        if (((colIndex = cursor.getColumnIndex("answer_mode")) >= 0)
                && !cursor.isNull(colIndex)) {
            callSetup.setAnswerMode(cursor.getInt(colIndex));
        }
        if (((colIndex = cursor.getColumnIndex("disconnect_mode")) >= 0)
                && !cursor.isNull(colIndex)) {
            callSetup.setDisconnectMode(cursor.getInt(colIndex));
        }
        if (((colIndex = cursor.getColumnIndex("speaker_mode")) >= 0)
                && !cursor.isNull(colIndex)) {
            callSetup.setSpeakerMode(cursor.getInt(colIndex));
        }
        if (((colIndex = cursor.getColumnIndex("mic_mode")) >= 0)
                && !cursor.isNull(colIndex)) {
            callSetup.setMicMode(cursor.getInt(colIndex));
        }
    }

    static UspCallSetup createCallSetupFromUspMessageCursor(Cursor cursor, ContentResolver resolver)
            throws UniteFormatException {
        // Checks that the cursor row holds a callSetup message before a new object is built and
        // filled from it.
        DbUtilities.validateMessageClassInCursor(cursor, "callSetup");
        UspCallSetup callSetup = new UspCallSetup();
        loadCallSetupFromUspMessageCursor(callSetup, cursor, resolver);
        return callSetup;
    }

}
