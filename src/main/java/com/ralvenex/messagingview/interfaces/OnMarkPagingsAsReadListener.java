/*
 * Mark-as-read callbacks for either a single paging or a list of pagings.
 */
package com.ralvenex.messagingview.interfaces;

import com.ralvenex.unitecommon.elements.usp.UspPaging;

import java.util.List;

public interface OnMarkPagingsAsReadListener
{
    void onMarkPagingAsRead(UspPaging item);
    void onMarkPagingsAsRead(List<UspPaging> items);
}
