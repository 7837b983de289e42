/*
 * Loads the list of UspPaging items that match a given Query.
 */
package com.ralvenex.messagingview.interfaces;

import com.ralvenex.unite.library.accessor.Query;
import com.ralvenex.unitecommon.elements.usp.UspPaging;

import java.util.List;

public interface UspPagingsLoader {
    List<UspPaging> loadPagings(Query<UspPaging> query);
}
