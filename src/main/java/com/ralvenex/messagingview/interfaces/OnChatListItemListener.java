/*
 * Chat list item callbacks: an edit checkbox click and an item click that carries the View.
 */
package com.ralvenex.messagingview.interfaces;

import android.view.View;

public interface OnChatListItemListener {
    void onEditCheckboxClick();
    void onItemClick(View view);
}
