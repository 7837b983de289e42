/*
 * Keeps one lazily created, process-wide manager that owns an optional DefaultAppLockJava. The
 * manager creates that locker only when the installed common services app reports version 25 or
 * higher. Until enableDefaultAppLockIfAvailable has created the locker, every call that forwards
 * to it only logs and does nothing, so enabling must come first. start also reads pin lock
 * settings from the content provider and skips the locker unless both enforcement and timeout are
 * positive.
 */
package com.ralvenex.uniteoneappexperiencelibrary.pinlock

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import androidx.core.content.pm.PackageInfoCompat
import com.ralvenex.uniteoneappexperiencelibrary.utils.ContentProviderHelper

private val TAG = AppLockManager::class.java.simpleName

class AppLockManager {

    /**
     * Null until enableDefaultAppLockIfAvailable finds the feature; enabling again replaces any
     * earlier locker.
     */
    private var currentAppLocker: DefaultAppLockJava? = null

    fun enableDefaultAppLockIfAvailable(currentApp: Application) {
        val hasFeature = hasFeature(currentApp)
        Log.d(TAG, "Trying to enable pinlock, has feature: $hasFeature")
        if (hasFeature) {
            currentAppLocker = DefaultAppLockJava(currentApp)
        }
    }

    fun updateTouch(context: Context) {
        if (currentAppLocker != null) {
            Log.d(TAG, "Update touch")
            currentAppLocker?.updateTouch(context)
        } else {
            Log.d(TAG, "updateTouch() called but currentAppLocker not initialized")
        }
    }

    fun reset(context: Context) {
        if (currentAppLocker != null) {
            Log.d(TAG, "Reset lock timer")
            currentAppLocker?.reset(context)
        } else {
            Log.d(TAG, "reset() called but currentAppLocker not initialized")
        }
    }

    fun start(context: Context) {
        val pinLockPeriod = ContentProviderHelper.getLockPinSettings(context)
        // If settings are null, the enforcement flag is 0 or the timeout is 0, no timer starts,
        // even when the locker exists.
        if (pinLockPeriod != null && pinLockPeriod.isPinLockEnforced > 0 && pinLockPeriod.pinLockTimeout > 0) {
            if (currentAppLocker != null) {
                Log.d(TAG, "Start lock timer")
                currentAppLocker?.start(context)
            } else {
                Log.d(TAG, "start() called but currentAppLocker not initialized")
            }
        }
    }

    fun setLostFocusDate(time: Long, context: Context) {
        if (currentAppLocker != null) {
            Log.d(TAG, "Set last focus date: $time")
            currentAppLocker?.setLostFocusDate(time, context)
        } else {
            Log.d(TAG, "setLostFocusDate() called but currentAppLocker not initialized")
        }
    }

    //checks if ascom login app has PinLock feature based on app version
    private fun hasFeature(context: Context): Boolean {
        var appVersion = 0
        try {
            // Tries the public package first, then the private package name; if neither is
            // installed, the outer catch leaves appVersion at 0, so the check returns false.
            appVersion = try {
                val commonAppPackageInfo = context.packageManager.getPackageInfo("com.ralvenex.unitecommonservicesapp", 0)
                PackageInfoCompat.getLongVersionCode(commonAppPackageInfo).toInt()
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
                val commonAppPackageInfo = context.packageManager.getPackageInfo("com.ralvenex.unitecommonservicesapp.private", 0)
                PackageInfoCompat.getLongVersionCode(commonAppPackageInfo).toInt()
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        // Example: version 24 gives false; version 25 gives true.
        return appVersion >= MINIMUM_SUPPORTED_ASCOM_LOGIN_VERSION
    }

    companion object {
        const val MINIMUM_SUPPORTED_ASCOM_LOGIN_VERSION = 25
        private var instance: AppLockManager? = null

        /**
         * Builds the instance on first call; after setInstance(null), the next call builds a new
         * manager that has no locker yet.
         */
        @JvmStatic
        fun getInstance(): AppLockManager? {
            if (instance == null) {
                instance = AppLockManager()
            }
            return instance
        }

        @JvmStatic
        fun setInstance(appLockManager: AppLockManager?) {
            instance = appLockManager
        }
    }
}
