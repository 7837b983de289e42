package com.ralvenex.unite.axess.alertsstore;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.ralvenex.messagingview.services.systemtray.SystemTrayNotificationService;
import com.ralvenex.messagingview.utils.SystemError;
import com.ralvenex.messagingview.utils.SystemErrorUtils;
import com.ralvenex.messagingview.views.SystemErrorWarningOverlayView;
import com.ralvenex.unite.am.models.unite.AxessAlert;
import com.ralvenex.unite.am.models.unite.AxessUsp;
import com.ralvenex.unite.am.models.unite.AxessUspHeader;
import com.ralvenex.unite.axess.alertsstore.AlertContract.AlertEntry;
import com.ralvenex.unite.axess.alertsstore.SystemErrorContract.SystemErrorEntry;
import com.ralvenex.unite.utilities.MyLog;
import com.ralvenex.uniteascomlogger.UniteAscomLogger;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite store for alerts, keyed by axess alert id, and for system errors. Every public method
 * opens its own database handle and closes it before returning.
 */
public class AlertDbHelper extends SQLiteOpenHelper {

    private static final String TAG = AlertDbHelper.class.getSimpleName();

    /**
     * axess_alert_id is the primary key, so inserting with CONFLICT_REPLACE replaces any row with
     * the same id. _ID is a plain integer with no uniqueness.
     */
    private static final String SQL_CREATE_ALERTS_TABLE =
            "CREATE TABLE " + AlertEntry.TABLE_NAME + " (" +
                    AlertEntry.COLUMN_NAME_AXESS_ALERT_ID + " INTEGER PRIMARY KEY" + ", " +
                    AlertEntry._ID + " INTEGER "+ ", " +
                    AlertEntry.COLUMN_NAME_LAST_MODIFIED + " INTEGER" + ", " +
                    AlertEntry.COLUMN_NAME_RECEIVED_TIME + " INTEGER" + ", " +
                    AlertEntry.COLUMN_NAME_ALERT_JSON + " TEXT" + ")";

    private static final String SQL_DROP_ALERTS_TABLE =
            "DROP TABLE IF EXISTS " + AlertEntry.TABLE_NAME;

    /**
     * No key or unique constraint is declared, so CONFLICT_REPLACE has no column to match rows on
     * in this table.
     */
    private static final String SQL_CREATE_SYSTEM_ERRORS_TABLE =
            "CREATE TABLE " + SystemErrorEntry.TABLE_NAME + " (" +
                    SystemErrorEntry.COLUMN_NAME_SYSTEM_ERROR_ORGANIZATION_ID + " INTEGER" + ", " +
                    SystemErrorEntry.COLUMN_NAME_SYSTEM_ERROR_TYPE + " INTEGER" + ", " +
                    SystemErrorEntry.COLUMN_NAME_SYSTEM_ERROR_LEVEL + " INTEGER" + ", " +
                    SystemErrorEntry.COLUMN_NAME_SYSTEM_ERROR_LAST_MODIFIED + " INTEGER)";

    private static final String SQL_DROP_SYSTEM_ERRORS_TABLE =
            "DROP TABLE IF EXISTS " + SystemErrorEntry.TABLE_NAME;
    // If you change the database schema, you must increment the database
    // version and add more code to handle the change.
    public static final int DATABASE_VERSION_WHEN_CHANGED_PRIMARY_KEY_TO_AXESS_ALERT_ID = 6;
    /**
     * Raising this value runs onUpgrade on existing installs. Any upgrade from version 6 or later
     * drops all stored alerts.
     */
    public static final int DATABASE_VERSION = DATABASE_VERSION_WHEN_CHANGED_PRIMARY_KEY_TO_AXESS_ALERT_ID;

    public static final String DATABASE_NAME = "alerts.db";

    private final Context context;

    public AlertDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // Kept for the tray notification and overlay calls made after system errors change.
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet, so both tables start empty.
        db.execSQL(SQL_CREATE_ALERTS_TABLE);
        db.execSQL(SQL_CREATE_SYSTEM_ERRORS_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // One transaction around the rebuild, so a failure part-way rolls back and the old tables
        // stay intact.
        db.beginTransaction();
        try {
            // Only databases older than version 6 keep their alerts through the upgrade.
            if(oldVersion < DATABASE_VERSION_WHEN_CHANGED_PRIMARY_KEY_TO_AXESS_ALERT_ID) {
                // Rebuild the table with AXESS_ALERT_ID as the primary key, keeping the existing rows
                db.execSQL("CREATE TABLE " + AlertEntry.TABLE_NAME + "_new" + " (" +
                        AlertEntry.COLUMN_NAME_AXESS_ALERT_ID + " INTEGER PRIMARY KEY" + ", " +
                        AlertEntry._ID + " INTEGER"+ ", " +
                        AlertEntry.COLUMN_NAME_LAST_MODIFIED + " INTEGER" + ", " +
                        AlertEntry.COLUMN_NAME_RECEIVED_TIME + " INTEGER" + ", " +
                        AlertEntry.COLUMN_NAME_ALERT_JSON + " TEXT)");
                // OR IGNORE keeps the first copied row for a duplicated axess_alert_id and drops
                // the rest: two old rows with id 42 become one. A NULL id is given a new rowid by
                // SQLite.
                db.execSQL("INSERT OR IGNORE INTO " + AlertEntry.TABLE_NAME + "_new" +
                        " (" + AlertEntry.COLUMN_NAME_AXESS_ALERT_ID  +
                        ", " + AlertEntry._ID +
                        ", " + AlertEntry.COLUMN_NAME_LAST_MODIFIED   +
                        ", " + AlertEntry.COLUMN_NAME_RECEIVED_TIME   +
                        ", " + AlertEntry.COLUMN_NAME_ALERT_JSON +")" +
                        " SELECT " + AlertEntry.COLUMN_NAME_AXESS_ALERT_ID +
                        ", " + AlertEntry._ID +
                        ", " + AlertEntry.COLUMN_NAME_LAST_MODIFIED   +
                        ", " + AlertEntry.COLUMN_NAME_RECEIVED_TIME   +
                        ", " + AlertEntry.COLUMN_NAME_ALERT_JSON +
                        " FROM " + AlertEntry.TABLE_NAME
                );
                // The old table must be dropped before the rename, because the target name has to
                // be free.
                db.execSQL(SQL_DROP_ALERTS_TABLE);
                db.execSQL("ALTER TABLE " + AlertEntry.TABLE_NAME + "_new" +
                        " RENAME TO " + AlertEntry.TABLE_NAME);
            }
            else
            {
                // Every stored alert is discarded on this path.
                db.execSQL(SQL_DROP_ALERTS_TABLE);
                db.execSQL(SQL_CREATE_ALERTS_TABLE);
            }
            // System errors are discarded on every upgrade, whichever branch ran.
            db.execSQL(SQL_DROP_SYSTEM_ERRORS_TABLE);
            db.execSQL(SQL_CREATE_SYSTEM_ERRORS_TABLE);
            // Without this call, endTransaction rolls every statement back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * A null array does nothing. Alerts with no usp or header, and silent paging supervision
     * alerts, are skipped. There is no transaction, so an exception stops the loop but keeps the
     * alerts already stored.
     */
    public void insertAlerts(AxessAlert[] axessAlerts) {

        if(axessAlerts == null)
            return;

        // Gets the data repository in write mode
        SQLiteDatabase db = getWritableDatabase();

        try {
            Gson gson = new Gson();

            for (AxessAlert alert : axessAlerts) {
                // Create a new map of values, where column names are the keys
                ContentValues values = new ContentValues();

                AxessUspHeader header;
                // callSetup alerts take the call setup header. All others take the regular usp
                // header, which supplies the stored USP id.
                if (alert.getUsp() == null)
                    header = null;
                else if (alert.getHeader().getUniteUspClass().equals("callSetup"))
                    header = alert.getUsp().getCallSetupUspHeader();
                else
                    header = alert.getUsp().getUspHeader();

                if (alert.getUsp() == null || header == null)
                    MyLog.w(TAG, "alert has no usp or uspHeader!");
                else {
                    // The null check comes before the == 0 test so that unboxing a missing
                    // indication code cannot throw.
                    if (alert.getHeader().getUniteUspClass().equals("paging") &&
                            TextUtils.isEmpty(alert.getUsp().getUspHeader().getSubject()) &&
                            TextUtils.isEmpty(alert.getUsp().getUspHeader().getBody()) &&
                            alert.getUsp().getUspHeader().getIndicationCode() != null &&
                            alert.getUsp().getUspHeader().getIndicationCode() == 0) {
                        MyLog.d(TAG, "supervision alert (no subject, body and silent), do not show it in UI");
                    } else {
                        // _ID gets the USP id, while the row key is the header's message id.
                        values.put(AlertEntry._ID, header.getUspId());
                        values.put(AlertEntry.COLUMN_NAME_AXESS_ALERT_ID, alert.getHeader().getMessageId());
                        // Local wall-clock time of storage. It is reset whenever the same alert is
                        // stored again, because the whole row is replaced.
                        values.put(AlertEntry.COLUMN_NAME_RECEIVED_TIME, System.currentTimeMillis());
                        values.put(AlertEntry.COLUMN_NAME_ALERT_JSON, gson.toJson(alert.getUsp()));
                        // Stored as the Gson JSON text of the header value.
                        // updateLastModifiedByAxessAlertId writes a plain long into the same
                        // column.
                        values.put(AlertEntry.COLUMN_NAME_LAST_MODIFIED, gson.toJson(alert.getHeader().getLastModified()));
                        // Insert the new row, replacing an existing one with the same axess alert id
                        db.insertWithOnConflict(AlertEntry.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            UniteAscomLogger.e("Exception occurred in insertAlerts() in AlertDbHelper with message " + e.getMessage());
        } finally {
            db.close();
        }
    }

    /**
     * Changes nothing if no row has this id. Errors are logged, not thrown.
     */
    public void updateLastModifiedByAxessAlertId(long axessAlertId, long lastModifiedMillis) {
        String strFilter = AlertEntry.COLUMN_NAME_AXESS_ALERT_ID + "=?";
        String[] filterParameters = new String[]{Long.toString(axessAlertId)};

        // Gets the data repository in write mode
        SQLiteDatabase db = getWritableDatabase();

        try {
            // create a new map of values, where column names are the keys
            ContentValues args = new ContentValues();
            args.put(AlertEntry.COLUMN_NAME_LAST_MODIFIED, lastModifiedMillis);

            // Update the matching row
            db.update(AlertEntry.TABLE_NAME, args, strFilter, filterParameters);
        } catch (Exception e) {
            e.printStackTrace();
            UniteAscomLogger.e("Exception occurred in updateAxessAlertById() in AlertDbHelper with message " + e.getMessage());
        } finally {
            db.close();
        }

    }

    /**
     * Stores the errors, then updates the tray notification and overlay from the count and the
     * lowest level. The UI update runs after the handle is closed, even if storing failed.
     */
    public void insertSystemErrors(SystemError[] systemErrors) {
        if(systemErrors == null)
            return;

        // -1 means no level has been seen yet, and it stays -1 for an empty array. Example: levels
        // 3, 1, 2 give 1.
        int lowestErrorLevel = -1;

        // Gets the data repository in write mode
        SQLiteDatabase db = getWritableDatabase();

        try {
            // Change the appearance of the system tray icon based on the highest priority system error.
            for (SystemError systemError : systemErrors) {
                if (lowestErrorLevel == -1) {
                    lowestErrorLevel = systemError.getLevel();
                } else {
                    if (lowestErrorLevel > systemError.getLevel()) {
                        lowestErrorLevel = systemError.getLevel();
                    }
                }
                // Create a new map of values, where column names are the keys.
                ContentValues values = new ContentValues();
                values.put(SystemErrorEntry.COLUMN_NAME_SYSTEM_ERROR_ORGANIZATION_ID, systemError.getOrganizationId());
                values.put(SystemErrorEntry.COLUMN_NAME_SYSTEM_ERROR_TYPE, systemError.getFaultType());
                values.put(SystemErrorEntry.COLUMN_NAME_SYSTEM_ERROR_LEVEL, systemError.getLevel());
                values.put(SystemErrorEntry.COLUMN_NAME_SYSTEM_ERROR_LAST_MODIFIED, systemError.getLastModified());

                // Insert the new error, replacing any stored row with the same field values.
                db.delete(SystemErrorEntry.TABLE_NAME,
                        SystemErrorEntry.COLUMN_NAME_SYSTEM_ERROR_ORGANIZATION_ID + "=? AND " +
                                SystemErrorEntry.COLUMN_NAME_SYSTEM_ERROR_TYPE + "=? AND " +
                                SystemErrorEntry.COLUMN_NAME_SYSTEM_ERROR_LEVEL + "=? AND " +
                                SystemErrorEntry.COLUMN_NAME_SYSTEM_ERROR_LAST_MODIFIED + "=?",
                        new String[]{String.valueOf(systemError.getOrganizationId()),
                                String.valueOf(systemError.getFaultType()),
                                String.valueOf(systemError.getLevel()),
                                String.valueOf(systemError.getLastModified())});
                db.insertWithOnConflict(SystemErrorEntry.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            UniteAscomLogger.e("Exception occurred in insertSystemErrors() in AlertDbHelper with message " + e.getMessage());
        } finally {
            // Close the DB reference.
            db.close();
        }

        // Update UI elements based on the retrieved error warnings.
        int size = systemErrors.length;
        int errorLevel = lowestErrorLevel;

        // With several errors, the generic multiple-errors title is shown with an empty
        // description. With exactly one, its own fault type supplies both title and description.
        if (size > SystemErrorUtils.SINGLE_SYSTEM_ERROR) {
            // Show the informative overlay warning at the top of the layout.
            SystemTrayNotificationService.showSystemErrorNotification(context, errorLevel, size, SystemErrorUtils.getTitleForSystemErrorType(context, SystemErrorUtils.SystemErrorTypes.MULTIPLE_ERRORS.getIndex()), "");
            SystemErrorWarningOverlayView.getInstance(context).showSystemErrorWarning(errorLevel, SystemErrorUtils.SystemErrorTypes.MULTIPLE_ERRORS.getIndex(), size);
        } else if (size == SystemErrorUtils.SINGLE_SYSTEM_ERROR) {
            SystemTrayNotificationService.showSystemErrorNotification(context, errorLevel, size, SystemErrorUtils.getTitleForSystemErrorType(context, systemErrors[0].getFaultType()), SystemErrorUtils.getDescriptionForSystemErrorType(context, systemErrors[0].getFaultType()));
            SystemErrorWarningOverlayView.getInstance(context).showSystemErrorWarning(errorLevel, systemErrors[0].getFaultType(), size);
        }
    }

    public void removeSystemErrorsFromDb() {

        // Gets the data repository in write mode
        SQLiteDatabase db = getWritableDatabase();

        try {
            // Removes every row. The notification and overlay are cleared only if this delete
            // succeeds, since they sit in the same try.
            db.execSQL("delete from "+ SystemErrorEntry.TABLE_NAME);

            // Clear the system tray notification.
            SystemTrayNotificationService.clearAllSystemErrorNotifications(context);
            // Clear the non-dismissible system error overlay warning.
            SystemErrorWarningOverlayView.getInstance(context).removeSystemErrorWarning();
        } catch (Exception e) {
            e.printStackTrace();
            UniteAscomLogger.e("Exception occurred in removeSystemErrorsFromDb() in AlertDbHelper with message " + e.getMessage());
        } finally {
            db.close();
        }
    }

    public void removeAlertsFromDb() {
        // Gets the data repository in write mode
        SQLiteDatabase db=null;
        try {
            // Opened inside the try, so db stays null if opening throws. The finally block checks
            // for that.
            db = getWritableDatabase();
            db.delete(AlertEntry.TABLE_NAME, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            UniteAscomLogger.e("Exception in removeAlertsFromDb(): " + e.getMessage());
        }
        finally {
            if (db!=null && db.isOpen()) {
                db.close();
            }
        }
    }

    public void removeAlertById(long axessAlertId) {
        // Gets the data repository in write mode
        SQLiteDatabase db=null;
        try {
            db = getWritableDatabase();
            // Deletes at most one row, since axess_alert_id is the primary key. Logs 0 when no row
            // has the id.
            int deletedRows = db.delete(AlertEntry.TABLE_NAME,
                    AlertEntry.COLUMN_NAME_AXESS_ALERT_ID + " = ?", new String[] {String.valueOf(axessAlertId)});

            UniteAscomLogger.d("Deleted " + deletedRows + " row(s) for AxessAlertId: " + axessAlertId);
        } catch (Exception e) {
            e.printStackTrace();
            UniteAscomLogger.e("Exception in removeAlertById(" + axessAlertId + "): " + e.getMessage());
        } finally {
            if (db!=null && db.isOpen()) {
                db.close();
            }
        }
    }

    /**
     * Retrieves the biggest last_modified value found in the system_errors table.
     * If no system errors exist, 0 is returned.
     */
    public long getSystemErrorBiggestLastModified() {
        SQLiteDatabase db = getWritableDatabase();
        long biggestLastModified = 0;

        try {
            Cursor cursor = db.query(
                    SystemErrorEntry.TABLE_NAME,   // The table to query
                    new String[] { "MAX(" + SystemErrorEntry.COLUMN_NAME_SYSTEM_ERROR_LAST_MODIFIED + ")" }, //  The list of columns to return
                    null,                          // The columns for the WHERE clause
                    null,                          // The values for the WHERE clause
                    null,                          // don't group the rows
                    null,                          // don't filter by row groups
                    null                           // The sort order
            );

            if (cursor != null) {
                // On an empty table MAX still returns one row, holding NULL, which getLong reads
                // as 0.
                cursor.moveToFirst();
                biggestLastModified = cursor.getLong(0);
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            UniteAscomLogger.e("Exception occurred in getSystemErrorBiggestLastModified() in AlertDbHelper with message " + e.getMessage());
        } finally {
            db.close();
        }

        return biggestLastModified;
    }

    /**
     * Retrieves all system errors from the system_errors table.
     * If no system errors exist, an empty list is returned.
     */
    public List<SystemError> queryAllSystemErrorsFromDb() {
        SQLiteDatabase db = getWritableDatabase();

        Cursor cursor = db.query(
                SystemErrorEntry.TABLE_NAME,   // The table to query
                null,                          //  The list of columns to return (null means all)
                null,                          // The columns for the WHERE clause
                null,                          // The values for the WHERE clause
                null,                          // don't group the rows
                null,                          // don't filter by row groups
                null                           // The sort order
        );

        List<SystemError> retrievedSystemErrors = new ArrayList<>();

        try {
            if (cursor == null || cursor.getCount() == 0) {
                MyLog.d(TAG, "No system errors were found!");
                db.close();
            } else {

                // Reads every row in table order, with no filtering or sorting.
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        retrievedSystemErrors.add(new SystemError(
                                cursor.getInt(cursor.getColumnIndexOrThrow(SystemErrorEntry.COLUMN_NAME_SYSTEM_ERROR_ORGANIZATION_ID)),
                                cursor.getInt(cursor.getColumnIndexOrThrow(SystemErrorEntry.COLUMN_NAME_SYSTEM_ERROR_TYPE)),
                                cursor.getInt(cursor.getColumnIndexOrThrow(SystemErrorEntry.COLUMN_NAME_SYSTEM_ERROR_LEVEL)),
                                cursor.getLong(cursor.getColumnIndexOrThrow(SystemErrorEntry.COLUMN_NAME_SYSTEM_ERROR_LAST_MODIFIED))
                        ));
                        cursor.moveToNext();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            UniteAscomLogger.e("Exception occurred in getSystemErrorBiggestLastModified() in AlertDbHelper with message " + e.getMessage());
        } finally {
            db.close();
            cursor.close();
        }

        return retrievedSystemErrors;
    }

    /**
     * Retrieves an alert by its axess alert id.
     * If no alert is found, null is returned.
     */

    public AxessUsp getAlertUspById(long axessAlertId) {

        String strFilter = AlertEntry.COLUMN_NAME_AXESS_ALERT_ID + "=?";
        String[] filterParameters = new String[]{Long.toString(axessAlertId)};
        // Try-with-resources closes both the cursor and the database. At most one row can match,
        // since the id is the primary key.
        try (SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.query(
                AlertEntry.TABLE_NAME,  // The table to query
                null,                   //  The array of columns to return (pass null to get all)
                strFilter,              // The columns for the WHERE clause
                filterParameters,       // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                null                    // The sort order
            ) ) {

            if (cursor == null || cursor.getCount() == 0) {
                MyLog.w(TAG, "No matching alerts was found for axess alertId "+ axessAlertId+ " in getAlertUspById");
                return null;
            } else {
                Gson gson = new Gson();
                cursor.moveToFirst();
                String alertJson = cursor.getString(cursor.getColumnIndexOrThrow(AlertEntry.COLUMN_NAME_ALERT_JSON));
                db.close();
                // Parses the JSON that insertAlerts wrote with gson.toJson(alert.getUsp()).
                return gson.fromJson(alertJson, AxessUsp.class);
            }
        }
    }

    /**
     * Returns 0 when no alert has this id, so a stored value of 0 cannot be told apart from a
     * missing row.
     */
    public long getLastModifiedForAxessAlertId(long axessAlertId) {
        long lastModified;
        String strFilter = AlertEntry.COLUMN_NAME_AXESS_ALERT_ID + "=?";
        String[] filterParameters = new String[]{Long.toString(axessAlertId)};

        try (SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.query(
                AlertEntry.TABLE_NAME,  // The table to query
                null,                   //  The array of columns to return (pass null to get all)
                strFilter,              // The columns for the WHERE clause
                filterParameters,       // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                null                    // The sort order
            ) ) {
            if (cursor == null || cursor.getCount() == 0) {
                MyLog.w(TAG, "No matching alerts was found for alertId " + axessAlertId + " in getLastModifiedForAxessAlertId");
                lastModified = 0;
            } else {
                cursor.moveToFirst();
                lastModified = cursor.getLong(cursor.getColumnIndexOrThrow(AlertEntry.COLUMN_NAME_LAST_MODIFIED));
            }
        }
        return lastModified;
    }

    /**
     * Returns the local storage time in milliseconds set by insertAlerts, or 0 when no alert has
     * this id.
     */
    public long getReceivedTimeById(long axessAlertId) {
        long receivedTime;
        String strFilter = AlertEntry.COLUMN_NAME_AXESS_ALERT_ID + "=?";
        String[] filterParameters = new String[]{Long.toString(axessAlertId)};

        try (SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.query(
                AlertEntry.TABLE_NAME,  // The table to query
                null,                   //  The array of columns to return (pass null to get all)
                strFilter,              // The columns for the WHERE clause
                filterParameters,       // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                null                    // The sort order
            ) ) {
            if (cursor == null || cursor.getCount() == 0) {
                MyLog.w(TAG, "No matching alerts was found for alertId " + axessAlertId + " in getReceivedTimeById");
                receivedTime = 0;
            } else {
                cursor.moveToFirst();
                receivedTime = cursor.getLong(cursor.getColumnIndexOrThrow(AlertEntry.COLUMN_NAME_RECEIVED_TIME));
            }
        }
        return receivedTime;
    }

}
