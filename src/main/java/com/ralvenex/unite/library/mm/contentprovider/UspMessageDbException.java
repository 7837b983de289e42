package com.ralvenex.unite.library.mm.contentprovider;

import android.database.SQLException;

public class UspMessageDbException extends Exception {

  /**
   * Generated serial
   */
  private static final long serialVersionUID = 1L;

  /**
   * Package-private, so only code in this package wraps an SQLException as the cause.
   */
  UspMessageDbException(SQLException e) {
    super(e);
  }

  /**
   * Creates an MessageDBException with the given error message.
   * 
   * @param msg error message
   */
  public UspMessageDbException(String msg) {
    super(msg);
  }

}
