/*
 * Locks the app after a period of inactivity on a background thread. touch records the last use
 * time, and the run loop checks the idle time every five seconds. On timeout it resets the lock
 * timer through AppLockManager. On the UI thread it then shows the pin lock dialog if the user is
 * authenticated and a pin is stored.
 */
package com.ralvenex.uniteoneappexperiencelibrary.pinlock

import android.app.Activity
import android.text.TextUtils
import com.ralvenex.uniteascomlogger.UniteAscomLogger
import com.ralvenex.uniteoneappexperiencelibrary.utils.ContentProviderHelper
import com.ralvenex.uniteoneappexperiencelibrary.utils.OneAppExperienceUtils
import com.ralvenex.uniteoneappexperiencelibrary.utils.PinLockObserver
import com.ralvenex.uniteoneappexperiencelibrary.utils.PinLockUnlocked

class Waiter (private val period: Long, // ms
                                val context: Activity) : Thread() {
    private var lastUsed: Long = 0
    @Volatile private var shouldStop = false
    override fun run() {
        touch()
        while (true) {
            // Idle time is measured before the sleep, so the lock can come up to five seconds
            // late: with a period of 60000, idle 61000 locks after the next sleep.
            val duration = System.currentTimeMillis() - lastUsed
            try {
                // An interrupt only cuts the sleep short; the loop runs on until stopThread sets
                // shouldStop.
                sleep(REFRESH_INTERVAL)
            } catch (e: InterruptedException) {
                UniteAscomLogger.d(TAG, "Waiter interrupted!")
            }
            if (duration > period && !shouldStop) {
                lock()
                // Stopping right after locking means one Waiter locks at most once.
                stopThread()
            }
            if (shouldStop) break
        }
        UniteAscomLogger.d(TAG, "Finishing Waiter thread")
    }

    @Synchronized
    fun touch() {
        lastUsed = System.currentTimeMillis()
    }

    @Synchronized
    fun stopThread() {
        shouldStop = true
    }

    private fun lock() {
        UniteAscomLogger.d(TAG, "Session over")
        val appLockManager = AppLockManager.getInstance()
        if (appLockManager != null) {
            appLockManager.reset(context)
        }
        context.runOnUiThread {

            //Show Pin input only if User is authenticated and a pin is set
            if ((OneAppExperienceUtils.isUserAuthenticated(context)) && (!TextUtils.isEmpty(ContentProviderHelper.getLockPin(context)))) {
                // Runs only if the user is authenticated and the stored pin is non-empty;
                // otherwise the timeout only resets the lock timer.
                OneAppExperienceUtils.setPinlockState(
                    context,
                    1, true
                )
                //Publish pin lock status
                PinLockObserver.getInstance().pinLockStatus(PinLockUnlocked(false))
                //Dismiss existing dialog and show a new pin lock dialog
                OneAppExperienceUtils.dismissDialog()
                OneAppExperienceUtils.showPinLockDialog(context, false)
            }

        }
    }

    companion object {
        private val TAG = Waiter::class.java.name
        const val REFRESH_INTERVAL: Long = 5000
    }
}
