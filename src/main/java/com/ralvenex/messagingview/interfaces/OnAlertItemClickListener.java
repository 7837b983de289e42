/*
 * Click callback for an alert item, receiving the clicked View.
 */
package com.ralvenex.messagingview.interfaces;

import android.view.View;

public interface OnAlertItemClickListener {
    void onItemClick(View view);
}
