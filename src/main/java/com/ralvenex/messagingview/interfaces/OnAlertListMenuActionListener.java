/*
 * Menu actions for the alert list, adding deletion of all alerts given as a uIds array.
 */
package com.ralvenex.messagingview.interfaces;

public interface OnAlertListMenuActionListener extends OnMenuItemActionListener {
    void onDeleteAllAlerts(long[] uIds);
}
