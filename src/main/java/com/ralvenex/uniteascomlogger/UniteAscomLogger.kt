/*
 * Sets up Timber logging through one shared instance, which is stored on construction and reached
 * through static companion methods. That instance picks which Timber tree is planted and keeps its
 * settings in the default shared preferences. The log calls go straight to Timber, so what they
 * output depends on the tree currently planted. Start, stop and refresh switch between a
 * ReleaseTree, an EventLogTree in non-release mode, or no tree at all. The "is_started" preference
 * lets a later start restore the ReleaseTree.
 */
package com.ralvenex.uniteascomlogger

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.FragmentManager
import androidx.preference.PreferenceManager
import com.ralvenex.uniteascomlogger.tree.EventLogTree
import com.ralvenex.uniteascomlogger.tree.ReleaseTree
import com.ralvenex.uniteascomlogger.utils.Constants
import com.ralvenex.uniteascomlogger.utils.dialog.HiddenMenuDialog
import com.ralvenex.uniteascomlogger.utils.dialog.SettingsDialog
import timber.log.Timber

class UniteAscomLogger(
    var isRelease: Boolean,
    var fileSize: Int,
    var writeToLogCat: Boolean,
    var url: String
) {
    private var isStarted = false
    private var tree: ReleaseTree? = null

    companion object {
        /**
         * Replaced by init on every construction, so companion methods act on the most recently
         * built logger; calling them before any construction throws
         * UninitializedPropertyAccessException.
         */
        lateinit var instance: UniteAscomLogger
            private set

        /**
         * The tagged variants set a one-shot Timber tag for the next message, while the untagged
         * ones below pass no explicit tag.
         */
        @JvmStatic
        fun e(tag: String, message: String) {
            Timber.tag(tag).e(message)
        }

        @JvmStatic
        fun d(tag: String, message: String) {
            Timber.tag(tag).d(message)
        }

        @JvmStatic
        fun v(tag: String, message: String) {
            Timber.tag(tag).v(message)
        }

        @JvmStatic
        fun i(tag: String, message: String) {
            Timber.tag(tag).i(message)
        }

        @JvmStatic
        fun w(tag: String, message: String){
            Timber.tag(tag).w(message)
        }

        @JvmStatic
        fun e(message: String) {
            Timber.e(message)
        }

        @JvmStatic
        fun d(message: String) {
            Timber.d(message)
        }

        @JvmStatic
        fun v(message: String) {
            Timber.v(message)
        }

        @JvmStatic
        fun i(message: String) {
            Timber.i(message)
        }

        @JvmStatic
        fun w(message: String){
            Timber.w(message)
        }

        @JvmStatic
        fun refresh(
            context: Context,
            isRelease: Boolean,
            fileSize: Int,
            writeToLogCat: Boolean,
            url: String
        ) {
            instance.refreshTimber(
                context,
                isRelease,
                fileSize,
                writeToLogCat,
                url
            )
        }

        @JvmStatic
        fun start(
            context: Context,
            isStartedByUser: Boolean = false
        ) {
            instance.startTimber(context, isStartedByUser)
        }

        @JvmStatic
        fun stop(context: Context) {
            instance.stopTimber(context)
        }

        @JvmStatic
        fun sendLogs(context: Context, sessionId: String) {
            instance.sendLogsToServer(context, sessionId)
        }

        @JvmStatic
        fun isStarted(): Boolean {
            // Reports the current instance's in-memory flag, not the persisted "is_started"
            // preference.
            return instance.isStarted
        }

        @JvmStatic
        fun showSettingsDialog(fragmentManager: FragmentManager, sessionId: String) {
            val settingsDialog = SettingsDialog()
            val bundle = Bundle()
            // The session id reaches the dialog as the "sessionId" fragment argument.
            bundle.putString("sessionId", sessionId)
            settingsDialog.arguments = bundle
            settingsDialog.show(fragmentManager, "ASCOM_LOGGER_SETTINGS_FRAGMENT")
        }

        @JvmStatic
        fun isHiddenMenuShown(context: Context): Boolean {
            val preferences = PreferenceManager.getDefaultSharedPreferences(context)
            return preferences.getBoolean("show_hidden_menu", false)
        }

        @JvmStatic
        fun showHiddenMenuDialog(fragmentManager: FragmentManager) {
            val dialog = HiddenMenuDialog()
            // Because it is not cancelable, back presses and outside touches do not dismiss it.
            dialog.isCancelable = false
            dialog.show(fragmentManager, "HIDDEN_MENU_FRAGMENT")
        }
    }

    init {
        instance = this
    }

    /**
     * A start by the user plants the ReleaseTree right away, using the current fields. Any other
     * start first reloads the fields from preferences, then plants the ReleaseTree only if
     * "is_started" was persisted as true. If it was not, non-release mode gets an EventLogTree and
     * release mode leaves the existing trees as they are.
     */
    fun startTimber(context: Context, isStartedByUser: Boolean = false) {
        if (isStartedByUser) {
            plantReleaseTree(context)
        } else {
            val preferences = PreferenceManager.getDefaultSharedPreferences(context)
            fileSize = preferences.getInt("log_file_size", fileSize)
            writeToLogCat = preferences.getBoolean("write_to_logcat", writeToLogCat)
            // Unlike the two lines above, a missing "url" entry gives an empty string rather than
            // keeping the current value.
            url = preferences.getString("url", "")!!

            if (PreferenceManager.getDefaultSharedPreferences(context)
                    .getBoolean("is_started", false)
            ) {
                plantReleaseTree(context)
            } else {
                if (!isRelease) {
                    Timber.uprootAll()
                    Timber.plant(EventLogTree(context, true))
                }
            }
        }
    }

    private fun plantReleaseTree(context: Context) {
        // Uprooting first leaves this ReleaseTree as the only tree, so repeated starts do not
        // duplicate output.
        Timber.uprootAll()
        tree = ReleaseTree(
            context,
            fileSize,
            writeToLogCat,
            url
        )
        Timber.plant(tree!!)
        isStarted = true
        // Persisting true lets the next start that is not made by the user plant the tree again.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putBoolean("is_started", isStarted).apply()
        i("UniteAscomLogger initialized")
    }

    fun stopTimber(context: Context) {
        // Logged before uprooting, so the message still reaches the trees being removed.
        i("UniteAscomLogger stopped")
        Timber.uprootAll()
        isStarted = false
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putBoolean("is_started", isStarted).apply()
        // In release mode nothing is planted, so log calls reach no tree until the logger starts
        // again.
        if (!isRelease) {
            Timber.plant(EventLogTree(context, true))
        }
    }

    fun refreshTimber(
        context: Context,
        isRelease: Boolean,
        fileSize: Int,
        writeToLogCat: Boolean,
        url: String
    ) {
        // isRelease changes only in memory, while the other three values are also written to the
        // preferences that startTimber reads back.
        this.isRelease = isRelease
        this.fileSize = fileSize
        this.writeToLogCat = writeToLogCat
        this.url = url
        val editor = PreferenceManager.getDefaultSharedPreferences(context).edit()
        editor.putInt("log_file_size", fileSize).apply()
        editor.putBoolean("write_to_logcat", writeToLogCat).apply()
        editor.putString("url", url).apply()

        // Uses the in-memory flag; while the logger is stopped, the new settings take effect at
        // the next start.
        if (isStarted) {
            Timber.uprootAll()
            tree = ReleaseTree(
                context,
                fileSize,
                writeToLogCat,
                url
            )
            Timber.plant(tree!!)
            i("UniteAscomLogger initialized with new settings")
        } else {
            i("New logger settings saved")
        }
    }

    fun sendLogsToServer(context: Context, sessionId: String) {
        // Without a planted tree, a ReleaseTree is built from the current settings just to send
        // logs. It is kept in tree but not planted, and a later start replaces it.
        if (tree == null) {
            tree = ReleaseTree(context, fileSize, writeToLogCat, url)
            tree!!.sendLogs(sessionId)
        } else {
            tree!!.sendLogs(sessionId)
        }
    }

    fun showHiddenMenu(context: Context, showMenu: Boolean) {
        PreferenceManager.getDefaultSharedPreferences(context)
            .edit()
            .putBoolean("show_hidden_menu", showMenu)
            .apply()
    }

    /**
     * Delegating to the primary constructor runs init, so build() also replaces the companion
     * instance.
     */
    private constructor(builder: Builder) : this (
        builder.isRelease,
        builder.fileSize,
        builder.writeToLogCat,
        builder.url
    )

    class Builder {
        var isRelease = false
            private set
        var fileSize = 1
            private set
        var writeToLogCat = false
            private set
        var url: String = ""
            private set

        fun isRelease(isRelease: Boolean): Builder {
            this.isRelease = isRelease
            return this
        }

        fun logFileSize(fileSize: Int): Builder {
            this.fileSize = fileSize
            return this
        }

        fun logCatOutput(writeToLogCat: Boolean): Builder {
            this.writeToLogCat = writeToLogCat
            return this
        }

        fun url(url: String): Builder {
            this.url = url
            return this
        }

        private companion object {
            /**
             * Captured when the Builder class is first initialized, before any appName call can
             * change Constants.LOG_FILENAME.
             */
            private val baseLogFileName = Constants.LOG_FILENAME
        }

        // This sets global Constants right away, not at build(). LOG_FILENAME is built from the
        // original file name on every call: with "app", "42" and "log.txt", each call gives
        // "app-42-log.txt".
        fun appName(name: String, deviceId: String): Builder {
            Constants.APP_NAME_DEVICE_ID = "$name-$deviceId"
            Constants.LOG_FILENAME = "$name-$deviceId-$baseLogFileName"
            return this
        }

        fun build(): UniteAscomLogger {
            return UniteAscomLogger(this)
        }
    }
}
