/*
 * Callback asking the host to close the currently shown alert.
 */
package com.ralvenex.messagingview.interfaces;

public interface OnAlertFragmentActionListener {
    void onCloseAlert();
}
