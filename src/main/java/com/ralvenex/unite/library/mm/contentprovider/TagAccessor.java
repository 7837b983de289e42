package com.ralvenex.unite.library.mm.contentprovider;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.ralvenex.unite.library.accessor.Accessor;
import com.ralvenex.unite.library.accessor.Query;
import com.ralvenex.unite.library.mm.accessor.MessageAccessException;

/**
 * Accessor that retrieve the list of tags from the database
 */
public class TagAccessor implements Accessor<String> {

  private ContentResolver mResolver;

  /**
   * Constructor. Need the content resolver to access the USP messages.
   * 
   * @param _resolver the content resolver
   * @throws MessageAccessException if the resolver is null
   */
  public TagAccessor(ContentResolver _resolver) throws MessageAccessException {
    // A null resolver is rejected at construction, so read never checks it.
    if (_resolver != null) {
      this.mResolver = _resolver;
    } else {
      throw new MessageAccessException("ContentResolver required for the Accessor");
    }
  }

  /**
   * Read the information from the database.
   * 
   * @param query The query to use. If null is retrieved, nothing will be
   *          queried. The projection is used as given.
   * @return the cursor. The cursor contents may not have changed if there was
   *         an error. The caller must close the cursor.
   */
  @Override
  public Cursor read(Query<? super String> query) {
    // A null query gives a null cursor, not an empty one.
    if (query == null) {
      return null;
    }

    // There is no default projection here. A null projection is passed on, and ContentResolver
    // then returns all columns.
    return this.mResolver.query(UspMessageContract.UspMessages.CONTENT_URI, query.getProjection(), query.getSelection(),
        query.getSelectionArgs(), query.getSortOrder());
  }

  /**
   * Get the tag string from the cursor. The cursor Must have been created by
   * this accessor.
   * 
   * @param cursor The cursor to get the data from.
   * @return the Tag string created.
   * @throws AccessorException if there was an error creating the object.
   * 
   * @see #read(Query)
   */
  @Override
  public String createFromCursor(Cursor cursor) throws MessageAccessException {
    return UspMessageDbHelper.createTagFromCursor(cursor);
  }

  /**
   * The updateFromCursor function is not supported for a Tag string.
   * 
   * @param destination unused
   * @param cursor unused
   * @throws MessageAccessException always
   */
  @Override
  public void updateFromCursor(String destination, Cursor cursor) throws MessageAccessException {
    // A String is immutable, so there is nothing to update in place. Use createFromCursor instead.
    throw new MessageAccessException("updateFromCursor is not supported for Tags.");
  }

  /**
   * This getUri function is not supported for a Tag string.
   * 
   * @param tag unused
   * @return always null
   */
  @Override
  public Uri getUri(String tag) {
    // The result is null for every tag, including non-null ones.
    return null;
  }
}
