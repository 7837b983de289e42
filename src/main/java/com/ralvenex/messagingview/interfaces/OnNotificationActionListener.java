/*
 * Notification overlay callbacks: a click on an OverlayItem, a swipe, and the view height in
 * pixels.
 */
package com.ralvenex.messagingview.interfaces;

import com.ralvenex.messagingview.overlay.OverlayItem;

public interface OnNotificationActionListener {
    void onClick(OverlayItem item);

    void onSwipe();

    void onViewHeightUpdate(int viewHeightPx);
}
