package com.ralvenex.uniteoneappexperiencelibrary.pinlock.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.ralvenex.uniteoneappexperiencelibrary.pinlock.AppLockManager

/**
 * Receives the reset_timer broadcast a suite app sends once its pin lock is unlocked, and counts
 * this app's idle time from now, so it does not lock again right away.
 */
class TimerResetReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        AppLockManager.getInstance()?.updateTouch(context)
    }
}
