/*
 * Exposes the users table read-only through a content provider. A static UriMatcher sorts each URI
 * into either the whole table or a single row by numeric id. getType and query both reject any
 * other URI with IllegalArgumentException. query runs on a readable database from the UserDbHelper
 * created in onCreate, and every write method throws.
 */
package com.ralvenex.unite.um.contentprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.Locale;

/**
 * Read-only access to the user database.
 */
public class UserContentProvider extends ContentProvider {

    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    private static final int URI_SELECT_USERS_TABLE = 1;
    private static final int URI_SELECT_USERS_ROW = 2;

    static {
        URI_MATCHER.addURI(UserContract.AUTHORITY, UserContract.Users.TABLE_NAME, URI_SELECT_USERS_TABLE);
        // The # wildcard matches only numeric segments, so a row URI that reaches query always
        // ends in digits.
        URI_MATCHER.addURI(UserContract.AUTHORITY, UserContract.Users.TABLE_NAME + "/#", URI_SELECT_USERS_ROW);
    }

    private UserDbHelper mDatabaseHelper;

    @Override
    public boolean onCreate() {
        mDatabaseHelper = new UserDbHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        switch (URI_MATCHER.match(uri)) {
            case URI_SELECT_USERS_TABLE:
                return UserContract.Users.CONTENT_TYPE;

            case URI_SELECT_USERS_ROW:
                return UserContract.Users.CONTENT_ITEM_TYPE;

            default:
                throw new IllegalArgumentException(String.format(Locale.US, "Unknown URI: %s", uri.toString()));
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        int uriMatchCode = URI_MATCHER.match(uri);
        switch (uriMatchCode) {
            case URI_SELECT_USERS_TABLE:
                queryBuilder.setTables(UserContract.Users.TABLE_NAME);
                break;

            case URI_SELECT_USERS_ROW:
                queryBuilder.setTables(UserContract.Users.TABLE_NAME);
                // The matcher admitted only digits, so the last path segment can be appended to
                // the WHERE clause as it is. SQLiteQueryBuilder combines this restriction with the
                // caller's selection using AND.
                queryBuilder.appendWhere(UserContract.Users._ID + "=" + uri.getLastPathSegment());
                break;

            default:
                throw new IllegalArgumentException(String.format(Locale.US, "Unknown URI: %s", uri.toString()));
        }

        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        Cursor cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);

        // Lets the returned cursor be told about changes notified on the requested URI, so that
        // observers can re-query.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    /**
     * Insert, delete and update all throw the same exception, so no caller can change data through
     * this provider.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Writes are not supported.
        throw new IllegalArgumentException("The User ContentProvider is read only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Writes are not supported.
        throw new IllegalArgumentException("The User ContentProvider is read only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Writes are not supported.
        throw new IllegalArgumentException("The User ContentProvider is read only");
    }

}
