package com.ralvenex.unite.library.mm.contentprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.ralvenex.application.Trace;

import java.util.List;
import java.util.Locale;

/**
 * Read only ContentProvider interface to the database of UspMessages, IM options
 * and call setups.
 * <p>A call to {@code ContentResolver}.query() will return the cursor for a result of
 * the query. Insert, update and delete are rejected.
 */
public class UspMessageContentProvider extends ContentProvider {
    /**
     * Query Uri to use for {@link android.content.UriMatcher} to return
     * a generic {@link com.ralvenex.unitecommon.elements.usp.UspPaging} message rows.
     */
    private static final int URI_SELECT_MESSAGES_TABLE = 1;

    /**
     * Query Uri to use for {@link android.content.UriMatcher} to return
     * UspMessage row by _id value.
     */
    private static final int URI_SELECT_MESSAGES_ROW = 2;

    /**
     * Query Uri to use for {@link android.content.UriMatcher} to return
     * a list of all rows in the IM options table.
     */
    private static final int URI_SELECT_IM_OPTION_TABLE = 3;

    /**
     * Query Uri to use for {@link android.content.UriMatcher} to return
     * an IM option row by _id value.
     */
    private static final int URI_SELECT_IM_OPTION_ROW = 4;

    /**
     * Query Uri to use for {@link android.content.UriMatcher} to return
     * a list of data rows in the call setups table.
     */
    private static final int URI_SELECT_CALL_SETUP_TABLE = 5;

    /**
     * Query Uri to use for {@link android.content.UriMatcher} to return
     * the UspMessage row of a call setup by _id value.
     */
    private static final int URI_SELECT_CALL_SETUP_ROW = 6;

    /**
     * Row patterns use "#", which matches only numeric path segments, so getLastPathSegment() in
     * query() is a number for every row match.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(UspMessageContract.AUTHORITY, "usp_messages",
                URI_SELECT_MESSAGES_TABLE);
        URI_MATCHER.addURI(UspMessageContract.AUTHORITY, "usp_messages/#",
                URI_SELECT_MESSAGES_ROW);
        URI_MATCHER.addURI(UspMessageContract.AUTHORITY, "usp_im_options",
                URI_SELECT_IM_OPTION_TABLE);
        URI_MATCHER.addURI(UspMessageContract.AUTHORITY, "usp_im_options/#",
                URI_SELECT_IM_OPTION_ROW);
        URI_MATCHER.addURI(UspMessageContract.AUTHORITY, "usp_call_setups",
                URI_SELECT_CALL_SETUP_TABLE);
        URI_MATCHER.addURI(UspMessageContract.AUTHORITY, "usp_call_setups/#",
                URI_SELECT_CALL_SETUP_ROW);
    }

    private UspMessageDbHelper mDatabaseHelper;

    @Override
    public boolean onCreate() {
        // No database access happens here. query() asks the helper for a readable database on each
        // call.
        mDatabaseHelper = new UspMessageDbHelper(getContext());
        return true;
    }

    @Override
    public void shutdown() {
        // Guards against shutdown before onCreate has created the helper.
        if (mDatabaseHelper != null) {
            mDatabaseHelper.close();
        }
    }

    /**
     * @return the vendor specific MIME type for the given URI.
     */
    @Override
    public String getType(final Uri uri) {
        final int result = URI_MATCHER.match(uri);
        switch (result) {
            case URI_SELECT_MESSAGES_TABLE:
                // Find out if this is a list request or an id request
                return (uri.getQueryParameters("_id").isEmpty()) ?
                           "vnd.android.cursor.dir/vnd.com.ascom.unite.UspMessage"
                           : "vnd.android.cursor.items/vnd.com.ascom.unite.UspMessage";
            case URI_SELECT_MESSAGES_ROW:
                return "vnd.android.cursor.item/vnd.com.ascom.unite.UspMessage";
            case URI_SELECT_IM_OPTION_TABLE:
                return "vnd.android.cursor.dir/vnd.com.ascom.unite.UspImOption";
            case URI_SELECT_IM_OPTION_ROW:
                return "vnd.android.cursor.item/vnd.com.ascom.unite.UspImOption";
            case URI_SELECT_CALL_SETUP_TABLE:
                return "vnd.android.cursor.dir/vnd.com.ascom.unite.UspCallSetup";
            case URI_SELECT_CALL_SETUP_ROW:
                return "vnd.android.cursor.item/vnd.com.ascom.unite.UspCallSetup";
            default:
                // Unmatched URIs are rejected the same way in getType and in query.
                throw new IllegalArgumentException(String.format(Locale.US,
                    "Unknown URI: %s", uri.toString()));
        }
    }

    /**
     * Query the content provider.
     *
     * @param uri           particular to request specific row or table to query.
     * @param projection    String array of columns to return
     * @param selection     String value of a where clause, can be {@code null}
     * @param selectionArgs String array of selection parameters, can be {@code null}
     * @param sortOrder     String value for sort order
     * @return Cursor to the retrieved data
     */
    @Override
    public Cursor query(final Uri uri,
            final String[] projection,
            final String selection,
            final String[] selectionArgs,
            final String sortOrder) {
        final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        String constrainedSelection = null;
        // SQLiteQueryBuilder ANDs any WHERE part added here with the caller's selection, so a
        // selection can narrow these rows but not widen them.
        switch (URI_MATCHER.match(uri)) {
            case URI_SELECT_MESSAGES_ROW:
            // A call setup row URI returns the parent usp_messages row with that _id, not a
            // usp_call_setups row.
            case URI_SELECT_CALL_SETUP_ROW:
                queryBuilder.setTables("usp_messages");
                // Limit the query to the row id given in the URI
                queryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
                break;
            case URI_SELECT_MESSAGES_TABLE:
                queryBuilder.setTables("usp_messages");
                // Any _id query parameters restrict the table query to those rows. Without them
                // the whole table is covered.
                constrainedSelection = createWhereFromQueryParameters(uri);
                if (!TextUtils.isEmpty(constrainedSelection)) {
                    queryBuilder.appendWhere(constrainedSelection);
                }
                break;
            // The IM option and call setup table URIs ignore _id query parameters.
            case URI_SELECT_IM_OPTION_TABLE:
                queryBuilder.setTables("usp_im_options");
                break;
            case URI_SELECT_IM_OPTION_ROW:
                queryBuilder.setTables("usp_im_options");
                queryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
                break;
            case URI_SELECT_CALL_SETUP_TABLE:
                queryBuilder.setTables("usp_call_setups");
                break;
            default:
                throw new IllegalArgumentException(String.format(Locale.US,
                    "Unknown URI: %s", uri.toString()));
        }
        final Cursor cursor = queryBuilder.query(mDatabaseHelper.getReadableDatabase(),
                projection, selection, selectionArgs, null, null, sortOrder);
        // Registers the cursor for change notifications on the requested URI.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // All writes are rejected, because the provider only serves queries.
        throw new IllegalArgumentException("The UspMessage ContentProvider is read only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new IllegalArgumentException("The UspMessage ContentProvider is read only");
    }

    @Override
    public int update(Uri uri, ContentValues values,
            String selection, String[] selectionArgs) {
        throw new IllegalArgumentException("The UspMessage ContentProvider is read only");
    }

    /**
     * Builds a {@code String} selection from the {@code _id} query parameters in the {@code Uri}.
     *
     * @param uri {@code Uri} passed to the query method.
     * @return {@code String} to append to the query selection or {@code null} if no
     * arguments found in a {@code Uri}.
     */
    private String createWhereFromQueryParameters(Uri uri) {
        // Each id is escaped as an SQL string literal. For example, "?_id=3&_id=7" yields "_id IN
        // ('3','7')".
        List<String> ids = uri.getQueryParameters("_id");
        if (ids.isEmpty()) {
            return null;
        } else {
            int idsCount = ids.size();
            if (idsCount == 1) {
                // A single id still yields "_id='3'", but it is logged as an error.
                Trace.error("Requesting for single message using multiple items query.");
                return new StringBuilder().append("_id")
                                          .append('=')
                                          .append(DatabaseUtils.sqlEscapeString(ids.get(0)))
                                          .toString();
            }
            StringBuilder whereClause = new StringBuilder().append("_id")
                                                           .append(" IN (")
                                                           .append(DatabaseUtils.sqlEscapeString(ids.get(0)));
            // Starts at 1 because the first id was already appended without a leading comma.
            for (int idIndex = 1; idIndex < idsCount; ++idIndex) {
                whereClause.append(',').append(DatabaseUtils.sqlEscapeString(ids.get(idIndex)));
            }
            return whereClause.append(')').toString();
        }
    }
}
