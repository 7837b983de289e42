package com.ralvenex.unite.library.accessor;

/**
 * Query interface to be used for the {@link Accessor}.
 * 
 * @param <T> the type the query will be used with
 */
public interface Query<T> {

  /**
   * @see Cursor#getColumnNames()
   * @return the columns to request
   */
  String[] getProjection();

  /**
   * @return the select query
   */
  String getSelection();

  /**
   * @return the selection arguments
   */
  String[] getSelectionArgs();
  
  /**
   * @return the sort order
   */
  String getSortOrder();
}
