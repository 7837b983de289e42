/*
 * Callbacks for a dialog fragment being shown and being dismissed.
 */
package com.ralvenex.messagingview.interfaces;

public interface OnMedicViewDialogFragmentListener {
    void onDialogShown();
    void onDialogDismissed();
}
