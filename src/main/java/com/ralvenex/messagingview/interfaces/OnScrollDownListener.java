/*
 * Callback that signals a scroll down.
 */
package com.ralvenex.messagingview.interfaces;

public interface OnScrollDownListener {
    void onScrollDown();
}
