/*
 * Adapts UspIm to the Accessor interface over the UspMessages content URI, in the same way as the
 * confirmation accessor: read applies the IM projection when the query gives none, creation and
 * update go through UspMessageDbHelper with format errors rewrapped as MessageAccessException, and
 * getUri defers to UspPagingAccessor. Unlike the confirmation loaders, the IM loaders also receive
 * the resolver.
 */
package com.ralvenex.unite.library.mm.contentprovider;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.ralvenex.unite.library.accessor.Accessor;
import com.ralvenex.unite.library.accessor.Query;
import com.ralvenex.unite.library.mm.accessor.MessageAccessException;
import com.ralvenex.unitecommon.UniteFormatException;
import com.ralvenex.unitecommon.elements.usp.UspIm;

public class UspImAccessor implements Accessor<UspIm> {

    private ContentResolver mResolver;

    public UspImAccessor(ContentResolver resolver) throws MessageAccessException {
        if (null == resolver) {
            throw new MessageAccessException("ContentResolver required for the Accessor");
        }
        mResolver = resolver;
    }

    @Override
    public Cursor read(Query<? super UspIm> query) {
        // A null query yields a null cursor rather than an exception.
        if (null == query) {
            return null;
        }

        String[] projection = query.getProjection();
        if (null == projection) {
            projection = UspMessageDbHelper.getImProjection();
        }

        return mResolver.query(UspMessageContract.UspMessages.CONTENT_URI, projection, query.getSelection(),
                query.getSelectionArgs(), query.getSortOrder());
    }

    @Override
    public UspIm createFromCursor(Cursor cursor) throws MessageAccessException {
        try {
            // The resolver is passed along with the cursor, so the helper can issue its own
            // queries while building the IM.
            return UspMessageDbHelper.createImFromCursor(cursor, mResolver);
        } catch (UniteFormatException e) {
            throw new MessageAccessException(e);
        }
    }

    @Override
    public void updateFromCursor(UspIm msgDestination, Cursor cursor)
            throws MessageAccessException {
        // A null destination is rejected before any loading starts.
        if (msgDestination == null) {
            throw new MessageAccessException("Destination Im required.");
        }

        try {
            UspMessageDbHelper.loadImFromCursor(msgDestination, cursor, mResolver);
        } catch (UniteFormatException e) {
            throw new MessageAccessException(e);
        }
    }

    @Override
    public Uri getUri(UspIm message) {
        return UspPagingAccessor.getPagingUri(message, mResolver);
    }
}
