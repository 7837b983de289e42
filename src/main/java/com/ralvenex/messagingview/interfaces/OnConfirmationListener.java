/*
 * Confirmation callbacks: accepting or rejecting a UspConfirmation, or refreshing a paging with a
 * given refresh id.
 */
package com.ralvenex.messagingview.interfaces;

import com.ralvenex.unitecommon.elements.usp.UspConfirmation;
import com.ralvenex.unitecommon.elements.usp.UspPaging;

public interface OnConfirmationListener {
    void onAccepted(UspConfirmation confirmation);
    void onRefresh(UspPaging paging, long refreshId);
    void onRejected(UspConfirmation confirmation);
}
