/*
 * Callbacks from the chat fragment to its host: moving to a screen id, showing or closing a
 * conversation dialog, clicks on the no-connection icon, and locking or unlocking swipes.
 */
package com.ralvenex.messagingview.interfaces;

public interface OnChatFragmentActionListener {
    /**
     * Holds int screen ids with values 0, 1 and 2; the private constructor prevents instances.
     */
    final class Screen {
        private Screen() {
        }
        public static final int APPS = 0;
        public static final int HOME = 1;
        public static final int COLLABORATION = 2;
    }

    void onCloseConversationDialog();

    void onGoToScreen(int screen);

    void onNoConnectionIconClick();

    void onShowConversationDialog(String recipient, String text);

    void onSwipeLock(boolean locked);
}
