/*
 * Adapts UspConfirmation to the generic Accessor interface over the UspMessages content URI. read
 * runs the caller's query and fills in the confirmation projection when none is given;
 * createFromCursor and updateFromCursor delegate to UspMessageDbHelper and rewrap its
 * UniteFormatException as MessageAccessException, and getUri defers to UspPagingAccessor.
 */
package com.ralvenex.unite.library.mm.contentprovider;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.ralvenex.unite.library.accessor.Accessor;
import com.ralvenex.unite.library.accessor.Query;
import com.ralvenex.unite.library.mm.accessor.MessageAccessException;
import com.ralvenex.unitecommon.UniteFormatException;
import com.ralvenex.unitecommon.elements.usp.UspConfirmation;

public class UspConfirmationAccessor implements Accessor<UspConfirmation> {

    /**
     * Set once by the constructor, which rejects null, so read and getUri use it without further
     * checks.
     */
    private ContentResolver mResolver;

    public UspConfirmationAccessor(ContentResolver resolver) throws MessageAccessException {
        if (null == resolver) {
            throw new MessageAccessException("ContentResolver required for the Accessor");
        }
        mResolver = resolver;
    }

    @Override
    public Cursor read(Query<? super UspConfirmation> query) {
        // A null query yields a null cursor rather than an exception.
        if (null == query) {
            return null;
        }

        String[] projection = query.getProjection();
        // Without a caller projection, the columns needed to build a confirmation are requested.
        if (null == projection) {
            projection = UspMessageDbHelper.getConfirmationProjection();
        }

        return mResolver.query(UspMessageContract.UspMessages.CONTENT_URI, projection, query.getSelection(),
                query.getSelectionArgs(), query.getSortOrder());
    }

    @Override
    public UspConfirmation createFromCursor(Cursor cursor) throws MessageAccessException {
        try {
            return UspMessageDbHelper.createConfirmationFromCursor(cursor);
        } catch (UniteFormatException e) {
            throw new MessageAccessException(e);
        }
    }

    @Override
    public void updateFromCursor(UspConfirmation msgDestination, Cursor cursor)
            throws MessageAccessException {
        // Loading fills an existing object, so a null destination is rejected before the cursor is
        // touched.
        if (msgDestination == null) {
            throw new MessageAccessException("Destination confirmation required.");
        }

        try {
            UspMessageDbHelper.loadConfirmationFromCursor(msgDestination, cursor);
        } catch (UniteFormatException e) {
            throw new MessageAccessException(e);
        }
    }

    @Override
    public Uri getUri(UspConfirmation message) {
        return UspPagingAccessor.getPagingUri(message, mResolver);
    }
}
