/*
 * Notification callbacks: a click carries the whole paging, dismissal takes only a long value, and
 * muting takes an int type.
 */
package com.ralvenex.messagingview.interfaces;

import com.ralvenex.unitecommon.elements.usp.UspPaging;

public interface INotificationHandler {
    void clickedNotification(UspPaging paging);
    void dismissNotification(long paging);
    void muteWarningNotification(int type);
}
