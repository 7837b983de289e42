/*
 * Host callbacks from the alert list: clicks on the no-connection icon and the system status
 * warning, and showing one alert or a list of entries on the top bar. Loaded-alert results come
 * through the inherited UspLoaderListener callback.
 */
package com.ralvenex.messagingview.interfaces;

import com.ralvenex.messagingview.utils.UspPagingEntry;
import com.ralvenex.unitecommon.elements.usp.UspPaging;

import java.util.List;

public interface OnAlertListFragmentActionListener extends UspLoaderListener
{
    void onNoConnectionIconClick();

    void onShowAlert(UspPaging item);

    void onShowAlertOnTopBar(List<UspPagingEntry> uspPagingEntry);

    void onSystemStatusWarningClick();
}
