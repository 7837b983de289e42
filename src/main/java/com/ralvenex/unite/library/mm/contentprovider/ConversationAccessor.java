package com.ralvenex.unite.library.mm.contentprovider;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.ralvenex.unite.library.accessor.Accessor;
import com.ralvenex.unite.library.accessor.Query;
import com.ralvenex.unite.library.mm.accessor.MessageAccessException;
import com.ralvenex.unitecommon.UniteFormatException;

/**
 * Implementation of an {@link Accessor} for a Conversation.
 */
public class ConversationAccessor implements Accessor<Conversation> {

    private ContentResolver mResolver;

    /**
     * The resolver is checked once here, so the other methods use mResolver without null checks.
     */
    public ConversationAccessor(ContentResolver _resolver) throws MessageAccessException {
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
     *              the default conversation projection will be used.
     * @return the cursor. The cursor contents may not have changed if there was an error. The caller must close the cursor.
     */
    @Override
    public Cursor read(Query<? super Conversation> query) {
        // A null query gives a null cursor, not an empty one. Callers must check before use or
        // close.
        if (query == null) {
            return null;
        }

        String[] projection = query.getProjection();
        // A null projection selects the full conversation projection. A given projection is used
        // unchanged.
        if (projection == null) {
            projection = UspMessageDbHelper.getConversationProjection();
        }

        // Rows come from the USP messages URI and are narrowed only by the query's selection.
        return this.mResolver.query(UspMessageContract.UspMessages.CONTENT_URI, projection, query.getSelection(),
                query.getSelectionArgs(), query.getSortOrder());
    }

    /**
     * Create an element from the information in the cursor. The cursor Must have been created by this
     * accessor.
     *
     * @param cursor The cursor to get the data from.
     * @return the conversation created.
     * @throws AccessorException if there was an error creating the object.
     * @see #read(Query)
     */
    @Override
    public Conversation createFromCursor(Cursor cursor) throws MessageAccessException {
        // Format errors are wrapped so callers only see the Accessor exception type.
        try {
            return UspMessageDbHelper.createConversationFromCursor(cursor);
        } catch (UniteFormatException e) {
            throw new MessageAccessException(e);
        }
    }

    /**
     * Update an element from the information in the cursor. The cursor must have been created by this accessor.
     *
     * @param destination The object that will be updated.
     * @param cursor      The cursor to get the data from.
     * @throws AccessorException if there was an error creating the object.
     * @see #read(Query)
     */
    @Override
    public void updateFromCursor(Conversation destination, Cursor cursor) throws MessageAccessException {
        // A null destination is silently ignored here. UspCallSetupAccessor throws in the same
        // case.
        if (destination == null) {
            return;
        }

        try {
            UspMessageDbHelper.loadConversationFromCursor(destination, cursor);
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
    public Uri getUri(Conversation object) {
        return UspPagingAccessor.getPagingUri(object, this.mResolver);
    }
}
