/*
 * Callbacks for the TopPrioBar: a click on a paging, and a ready signal.
 */
package com.ralvenex.messagingview.interfaces;

import com.ralvenex.unitecommon.elements.usp.UspPaging;

public interface OnTopPrioBarClickListener {
    void onClick(UspPaging item);
    void onTopPrioBarReady();
}
