package com.ralvenex.unite.library.mm.contentprovider;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.ralvenex.unite.library.accessor.Accessor;
import com.ralvenex.unite.library.accessor.Query;
import com.ralvenex.unite.library.mm.accessor.MessageAccessException;
import com.ralvenex.unitecommon.UniteFormatException;
import com.ralvenex.unitecommon.elements.usp.UspCallSetup;

/**
 * Accessor to read/write into the {@link UspMessageContract.UspMessages}. These accessor works only
 * with the sub-set of message of type {@link UspCallSetup}.
 */
public class UspCallSetupAccessor implements Accessor<UspCallSetup> {

    private ContentResolver mResolver;

    /**
     * Constructor. Need the content resolver to access the USP messages.
     *
     * @param _resolver the content resolver
     * @throws MessageAccessException if the resolver is null
     */
    public UspCallSetupAccessor(ContentResolver _resolver) throws MessageAccessException {
        // A null resolver is rejected here, so later calls can use mResolver directly.
        if (_resolver != null) {
            this.mResolver = _resolver;
        } else {
            throw new MessageAccessException("ContentResolver required for the Accessor");
        }
    }

    /**
     * Read the information from the database.
     *
     * @param query The query to use. If it is null, nothing will be queried. If the projection is null,
     *              the default call setup projection will be used.
     * @return the cursor. The cursor contents may not have changed if there was an error. The caller must close the cursor.
     */
    @Override
    public Cursor read(Query<? super UspCallSetup> query) {
        // A null query gives a null cursor, not an empty one. Callers must check before use or
        // close.
        if (query == null) {
            return null;
        }

        String[] projection = query.getProjection();
        // A null projection selects the full call setup projection. A given projection is used
        // unchanged.
        if (projection == null) {
            projection = UspCallSetupDbHelper.getUspMessageCallSetupProjection();
        }

        // The query goes to the USP messages URI, not UspCallSetups.CONTENT_URI. Rows are limited
        // only by the selection.
        return this.mResolver.query(UspMessageContract.UspMessages.CONTENT_URI, projection, query.getSelection(),
                query.getSelectionArgs(), query.getSortOrder());
    }

    /**
     * Create an {@link UspCallSetup} from the information in the cursor. The cursor must have
     * been created by this accessor.
     *
     * @param cursor The cursor to get the data from.
     * @return the call setup created.
     * @throws AccessorException if there was an error creating the object.
     * @see #read(Query)
     */
    @Override
    public UspCallSetup createFromCursor(Cursor cursor) throws MessageAccessException {
        try {
            // The helper receives the resolver as well as the cursor. Its format errors are
            // wrapped as MessageAccessException.
            return UspCallSetupDbHelper.createCallSetupFromUspMessageCursor(cursor, this.mResolver);
        } catch (UniteFormatException e) {
            throw new MessageAccessException(e);
        }
    }

    /**
     * Update an existing {@link UspCallSetup} from the information in the cursor. The cursor must have
     * been created by this accessor.
     *
     * @param destination The call setup that will be updated.
     * @param cursor      The cursor to get the data from.
     * @throws AccessorException if there was an error creating the object.
     * @see #read(Query)
     */
    @Override
    public void updateFromCursor(UspCallSetup destination, Cursor cursor) throws MessageAccessException {
        // A null destination is an error here, unlike ConversationAccessor, which ignores it.
        if (destination == null) {
            throw new MessageAccessException("Destination call setup required.");
        }

        try {
            UspCallSetupDbHelper.loadCallSetupFromUspMessageCursor(destination, cursor, this.mResolver);
        } catch (UniteFormatException e) {
            throw new MessageAccessException(e);
        }
    }

    /**
     * Get the Uri to this object.
     *
     * @param object The object for which the Uri will be created
     * @return the Uri or null if object is null
     */
    @Override
    public Uri getUri(UspCallSetup object) {
        // The Uri comes from the paging accessor, the same as for conversations.
        return UspPagingAccessor.getPagingUri(object, this.mResolver);
    }
}
