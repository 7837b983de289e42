/*
 * Stand-in for the handset's event log provider (authority com.ralvenex.myco.eventlog): stores the
 * entries written to it in an in-memory table, printing a line for each, and answers queries over them.
 */
package com.ralvenex.myco.eventlog;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;

public class EventLogProviderStandIn extends ContentProvider {

    private static final String TABLE = "eventlog";
    private static final String[] SEVERITIES = {"", "fatal", "error", "warning", "info", "event"};
    // The table of the latest install; the one before is closed then
    private static SQLiteDatabase sDb;

    public static void install() {
        Robolectric.setupContentProvider(EventLogProviderStandIn.class, EventLogContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        if (sDb != null) sDb.close();
        sDb = SQLiteDatabase.create(null);
        sDb.execSQL("CREATE TABLE " + TABLE + " (" + EventLogContract.EventLog._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + EventLogContract.EventLog.TIMESTAMP + " INTEGER, " + EventLogContract.EventLog.SEVERITY + " INTEGER, "
                + EventLogContract.EventLog.PACKAGE_NAME + " TEXT, " + EventLogContract.EventLog.TEXT + " TEXT, "
                + EventLogContract.EventLog.SESSION_ID + " TEXT)");
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        System.out.println("Event log: " + SEVERITIES[values.getAsInteger(EventLogContract.EventLog.SEVERITY)] + " "
                + values.getAsString(EventLogContract.EventLog.TEXT).trim());
        return ContentUris.withAppendedId(uri, sDb.insert(TABLE, null, values));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return sDb.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
