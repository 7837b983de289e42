package com.ralvenex.unite.library.mm.query;

import com.ralvenex.unite.library.accessor.Query;
import com.ralvenex.unite.library.mm.contentprovider.UspMessageContract.UspMessages;
import com.ralvenex.unite.library.mm.contentprovider.UspMessageDbHelper;
import com.ralvenex.unitecommon.elements.usp.UspPaging;

/**
 * Singleton, implements a USP-MESSAGE-specific query attempting to get 
 * all the Alert objects (in this case UspPagings) out of the usp_message
 * table in the USP-MESSAGE database.
 */
public final class QueryAllAlerts implements Query<UspPaging> {
  private static QueryAllAlerts sInstance;
  
  /**
   * The single shared instance is created lazily. The method is synchronized so that concurrent
   * first calls create only one.
   */
  public static synchronized QueryAllAlerts getInstance() {
    if (sInstance == null) {
      sInstance = new QueryAllAlerts();
    }
    return sInstance;
  }
  
  private QueryAllAlerts() {
  }
  
  /*
   * (non-Javadoc)
   * 
   * @see com.ralvenex.unite.library.accessor.Query#getProjection()
   */

  @Override
  public String[] getProjection() {
    return UspMessageDbHelper.getAlertProjection();
  }
  
  @Override
  public String[] getSelectionArgs() {
    return null;
  }

  @Override
  public String getSelection() {
    // Alerts are the rows with neither a sender nor a receiver number. Rows with either number
    // belong to conversations.
    return "receiver_number IS NULL AND sender_number IS NULL";
  }

  /* (non-Javadoc)
   * @see com.ralvenex.unite.library.accessor.Query#getSortOrder()
   */
  @Override
  public String getSortOrder() {
    return UspMessages.TIMESTAMP + " DESC";
  }
}
