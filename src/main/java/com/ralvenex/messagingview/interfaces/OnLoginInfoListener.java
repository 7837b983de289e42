/*
 * Callback for a login button press, passing a UniteLoginState.
 */
package com.ralvenex.messagingview.interfaces;

import com.ralvenex.unitecommon.service.UniteLoginState;

public interface OnLoginInfoListener {
    void onLoginButtonPressed(UniteLoginState loginState);
}
