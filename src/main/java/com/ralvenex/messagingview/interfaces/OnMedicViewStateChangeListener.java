/*
 * Login and session callbacks: login start with a source id, login completion, state changes with
 * the user's logged-in flag, login status changes, and leaving.
 */
package com.ralvenex.messagingview.interfaces;

import com.ralvenex.unitecommon.service.UniteLoginState;

public interface OnMedicViewStateChangeListener
{
    void onUniteUserLoginChanged(boolean isLoggedIn);
    void onLeave();
    void onLoginStarted(int loginSource);
    void onLoginCompleted();
    void onLoginStateChanged(UniteLoginState loginState, boolean isUniteUserLoggedIn);
}
