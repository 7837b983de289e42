/*
 * Reads, converts and locates paging rows of the usp_messages table through one ContentResolver
 * that the accessor keeps for its whole life. read turns a Query's projection, selection,
 * arguments and sort order into a resolver query on the table's content URI. createFromCursor and
 * updateFromCursor hand row parsing to UspMessageDbHelper and rewrap its UniteFormatException as
 * MessageAccessException. getUri builds an item URI for a paging, preferring its unique id and
 * otherwise looking the row up by its Axess id.
 */
package com.ralvenex.unite.library.mm.contentprovider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;

import com.ralvenex.unite.library.accessor.Accessor;
import com.ralvenex.unite.library.accessor.Query;
import com.ralvenex.unite.library.mm.accessor.MessageAccessException;
import com.ralvenex.unite.library.mm.contentprovider.UspMessageContract.UspMessages;
import com.ralvenex.unitecommon.UniteFormatException;
import com.ralvenex.unitecommon.elements.usp.UspPaging;

/**
 * Basic implementation of Accessor<UspPaging>, in "getUri(UspPaging paging)",
 * Uri allows for applying Delete, Update and Retrieve (DUR) operations
 */
public class UspPagingAccessor implements Accessor<UspPaging> {

    private ContentResolver mResolver;

    /**
     * Create a UspPagingAccessor from a ContentResolver
     * @param resolver the ContentResolver - must not be null
     */
    public UspPagingAccessor(ContentResolver resolver)
            throws MessageAccessException {
        // Rejecting null here lets every other method use mResolver without checking it.
        if (resolver == null) throw new MessageAccessException("ContentResolver required for the Accessor");
        mResolver = resolver;
    }

    @Override
    public Cursor read(final Query<? super UspPaging> query) {
        // A null query yields a null cursor instead of an exception, so callers must check the
        // result.
        if (query == null) return null;
        String[] projection = query.getProjection();
        return mResolver.query(UspMessages.CONTENT_URI,
                projection, query.getSelection(),
                query.getSelectionArgs(), query.getSortOrder());
    }

    @Override
    public UspPaging createFromCursor(Cursor cursor)
            throws MessageAccessException {
        try {
            return UspMessageDbHelper.createPagingFromCursor(cursor, mResolver);
        } catch (UniteFormatException e) {
            throw new MessageAccessException(e);
        }
    }

    @Override
    public void updateFromCursor(UspPaging destination, Cursor cursor)
            throws MessageAccessException {
        // Unlike createFromCursor, a null target is refused before any parsing, because there is
        // nothing to load the row into.
        if (destination == null) {
            throw new MessageAccessException("Destination paging required.");
        }
        try {
            UspMessageDbHelper.loadPagingFromCursor(destination, cursor);
        } catch (UniteFormatException e) {
            throw new MessageAccessException(e);
        }
    }

    @Override
    public Uri getUri(UspPaging fromData) {
        return getPagingUri(fromData, mResolver);
    }

    /**
     * Returns null when the resolver or paging is null, when neither id is set, or when the Axess
     * lookup finds no usable row. For example, a paging with unique id 42 gives the table's
     * content URI with /42 appended, and no query is run.
     */
    static Uri getPagingUri(UspPaging paging, ContentResolver resolver) {
        Uri result = null;
        if (resolver != null && paging != null) {
            if (paging.hasUniqueId()) {
                result = ContentUris.withAppendedId(UspMessages.CONTENT_URI, paging.getUniqueId());
            } else if (paging.hasAxessId()) {
                // uniqueId not set, try lookup using axessId
                String[] projection = new String[]{ UspMessages._ID };
                // The Axess id is bound as a string argument to the "axess_id = ?" placeholder
                // rather than concatenated into the selection.
                String axessId = Long.toString(paging.getAxessId());
                String[] selectionArgs = new String[]{ axessId };
                Cursor cursor = resolver.query(UspMessages.CONTENT_URI, projection,
                                               UspMessages.AXESS_ID+" = ?", selectionArgs, null);
                if (cursor != null) {
                    // If several rows share the Axess id, only the first returned row's _ID is
                    // used.
                    if (cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndex(UspMessages._ID);
                        // A missing _ID column or a NULL _ID leaves the result null instead of
                        // building a URI from a default value.
                        if (columnIndex >= 0 && !cursor.isNull(columnIndex)) {
                            long id = cursor.getLong(columnIndex);
                            result = ContentUris.withAppendedId(UspMessages.CONTENT_URI, id);
                        }
                    }
                    // The cursor is closed whether or not a row matched, so the lookup does not
                    // leak it.
                    cursor.close();
                }
            }
        }
        return result;
    }
}
