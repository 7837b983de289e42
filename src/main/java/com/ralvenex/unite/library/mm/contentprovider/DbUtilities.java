package com.ralvenex.unite.library.mm.contentprovider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralvenex.unitecommon.UniteFormatException;

import java.io.IOException;

/**
 * General utilities.
 */
final class DbUtilities {

    private DbUtilities() {
        // This is a utility class.
    }

    /**
     * Merge two string arrays to result in one array. The order of the strings are kept.
     */
    public static String[] mergeProjections(String[] first, String[] second) {
        // Neither array may be null. Example: {"a","b"} and {"c"} give {"a","b","c"}.
        String[] result = new String[first.length + second.length];
        int index = 0;
        for (String val : first) {
            result[index++] = val;
        }
        for (String val : second) {
            result[index++] = val;
        }

        return result;
    }

    /**
     * Append strings from an array to an {@link Appendable}, making them comma separated.
     */
    public static boolean appendStringsCommaSeparated(Appendable ap, String[] columns) {
        // No separator is written before the first or after the last element, so {"a","b","c"}
        // gives "a,b,c". On IOException the result is false, and text already appended stays.
        boolean status = true;
        try {
            for (int index = 0; index < columns.length; index++) {
                if (index != 0) {
                    ap.append(',');
                }
                ap.append(columns[index]);
            }
        } catch (IOException e) {
            status = false;
        }
        return status;
    }

    /**
     * Add all columns from an array of columns to a table of an opened SQLiteDatabase,
     * one ALTER TABLE statement per column.
     */
    public static void addDbColumns(SQLiteDatabase db, String tableName, String[] columns) {
        if (columns == null) {
            return;
        }

        StringBuilder sql = new StringBuilder();
        sql.append("ALTER TABLE ").append(tableName).append(" ADD COLUMN ");
        // Each pass truncates back to this prefix, because SQLite adds only one column per ALTER
        // TABLE. Example: table "t" and {"x"} run "ALTER TABLE t ADD COLUMN x;".
        final int minLength = sql.length();

        for (int index = 0; index < columns.length; index++) {
            sql.setLength(minLength);
            sql.append(columns[index]).append(';');
            // Columns added before a failing statement stay added unless the caller's transaction
            // is rolled back.
            db.execSQL(sql.toString());
        }

    }

    /**
     * Check that the message class in the cursor is a valid message class.
     *
     * @throws UniteFormatException if the message class in the cursor is not valid for this accessor
     */
    public static String validateMessageClassInCursor(Cursor cursor, String messageClass)
            throws UniteFormatException {
        String messageClassFromCursor = getMessageClassFromCursor(cursor);

        // Validate the message class
        validateMessageClass(messageClass, messageClassFromCursor);
        return messageClassFromCursor;
    }

    /**
     * Verify that the message class is a valid message class.
     *
     * @param messageClass the class that should be set
     * @param value        the class with the variant.
     * @throws UniteFormatException if the message class is not valid for this accessor
     */
    public static void validateMessageClass(String messageClass, String value) throws UniteFormatException {
        if (messageClass == null || value == null) {
            throw new UniteFormatException("Can't validate a message class that is null.");
        }
        // This is a prefix match, so a variant is accepted. Expected "paging+Conversation" also
        // accepts "paging+Conversation+x".
        if (!value.startsWith(messageClass)) {
            throw new UniteFormatException("Invalid message class. Expected %s - found %s",
                    messageClass, value);
        }
    }

    /**
     * Get the message class from a cursor.
     *
     * @param cursor the cursor containing a USP message class
     * @return the message class
     * @throws UniteFormatException if the message class is not present in the cursor or is null
     */
    public static String getMessageClassFromCursor(Cursor cursor) throws UniteFormatException {
        int columnIndex = cursor.getColumnIndex("usp_class");
        // A missing column (index -1) and a SQL NULL both count as absent.
        String messageClass = columnIndex >= 0 && !cursor.isNull(columnIndex) ? cursor.getString(columnIndex) : null;
        if (messageClass == null) {
            throw new UniteFormatException("USP message class not present in Cursor");
        }
        return messageClass;
    }

    /**
     * Get a boolean value from a cursor.
     *
     * @param cursor      the cursor
     * @param columnIndex the index of the column with the value
     * @return true or false depending on the value in the column
     * @throws UniteFormatException if the value is not a boolean
     */
    public static boolean getBooleanFromCursor(Cursor cursor, int columnIndex) throws UniteFormatException {
        boolean result;
        final int value = cursor.getInt(columnIndex);
        // Only 0 and 1 are accepted, matching putBooleanInContentValues. Any other integer is a
        // format error, not true.
        if (value == 0) {
            result = false;
        } else if (1 == value) {
            result = true;
        } else {
            throw new UniteFormatException("Invalid value (%d) in column '%s'. Should be 0 or 1.",
                    value, cursor.getColumnName(columnIndex));
        }
        return result;
    }

    /**
     * Put a boolean value in a content value, according to the way they are stored in the database.
     *
     * @param values Destination to put the value in
     * @param key    Column name
     * @param value  Value of the entry
     */
    public static void putBooleanInContentValues(ContentValues values, String key, boolean value) {
        // SQLite has no boolean type, so the value is stored as 1 or 0. getBooleanFromCursor
        // rejects any other number.
        if (value) {
            values.put(key, 1);
        } else {
            values.put(key, 0);
        }
    }

}
