/*
 * Callback that reports a dialog was shown, along with its View.
 */
package com.ralvenex.messagingview.interfaces;

import android.view.View;

public interface OnShowDialogListener {
    void onDialogShown(View view);
}
