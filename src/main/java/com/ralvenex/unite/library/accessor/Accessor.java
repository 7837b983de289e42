package com.ralvenex.unite.library.accessor;

import android.database.Cursor;
import android.net.Uri;

/**
 * Interface to access the Database behind the ContentProvider.
 * 
 * @param <T> the class of the object to read/write
 */
public interface Accessor<T> {

  /**
   * Read the information from the database
   * 
   * @param query The query to use
   * @return the cursor. The cursor contents may not have changed if there was an error. The
   *         caller must close the cursor.
   */
  public Cursor read(Query<? super T> query);

  /**
   * Create an element from the information in the cursor. The cursor Must have been created by this accessor.
   * 
   * @param cursor The cursor to get the data from.
   * @return the entity created.
   * @throws AccessorException if there was an error creating the object.
   * 
   * @see #read(Query)
   */
  public T createFromCursor(Cursor cursor) throws AccessorException;

  /**
   * Update an element from the information in the cursor. The cursor must have been created by this accessor.
   * 
   * @param destination The object that will be updated.
   * @param cursor The cursor to get the data from.
   * @throws AccessorException if there was an error creating the object.
   * 
   * @see #read(Query)
   */
  public void updateFromCursor(T destination, Cursor cursor) throws AccessorException;

  /**
   * Get the Uri to this object.
   * 
   * @param object The object for which the Uri will be created
   * @return the Uri or null if object is null
   */
  public Uri getUri(T object);
}
