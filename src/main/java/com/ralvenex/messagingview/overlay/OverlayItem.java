/*
 * Contract for an overlay item to react to a click on its NbNotification.
 */
package com.ralvenex.messagingview.overlay;

import com.ralvenex.messagingview.NbNotification;

public interface OverlayItem
{
    void onOverlayClick(final NbNotification instance);
}
