/*
 * Home screen callback that reports a navigation button click along with its screen id.
 */
package com.ralvenex.messagingview.interfaces;

public interface OnHomeEventListener {
    void onNavigationButtonClick(int screen);
}
