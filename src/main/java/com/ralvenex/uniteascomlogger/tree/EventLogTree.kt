package com.ralvenex.uniteascomlogger.tree

import android.content.Context
import android.os.Build
import android.util.Log
import com.ralvenex.myco.eventlog.AscomEventLog
import com.ralvenex.uniteascomlogger.utils.LogcatFormatter
import timber.log.Timber

/**
 * EventLogTree is a default implementation of the {@link Timber.Tree} for Myco 3 and Myco 4, using the {@link AscomEventLog} library.
 *
 * It is a tool for Timber library that uses Myco Event Logs on applications and libraries.
 *
 * @property context Android Activity Context.
 * @property writeToLogcat Whether to write to Android Logcat.
 */
open class EventLogTree(private val context: Context,
                        private val writeToLogcat: Boolean)
    : Timber.DebugTree() {

    override fun log(priority: Int, tag: String?, message: String, throwable: Throwable?) {
        // Logcat output comes first, so it happens on every device, not only on Myco models.
        if (writeToLogcat) super.log(priority, tag, message, throwable)
        // Matched by substring, so any model name containing either string counts as Myco.
        if (!(Build.MODEL.contains(MYCO_3) || Build.MODEL.contains(MYCO_4))) return

        // The same formatter builds the file lines in ReleaseTree, so both outputs share one
        // layout.
        val cleanMessage = LogcatFormatter.instance.buildLog(priority, tag, message, throwable)
        // VERBOSE has no branch, so verbose messages never reach the event log.
        when (priority) {
            Log.DEBUG ->
                AscomEventLog.getInstance(context).logEvent(cleanMessage)
            Log.INFO ->
                AscomEventLog.getInstance(context).logInfo(cleanMessage)
            Log.WARN ->
                AscomEventLog.getInstance(context).logWarning(cleanMessage)
            Log.ERROR ->
                AscomEventLog.getInstance(context).logError(cleanMessage)
            // Assertions are written with event log level 1
            Log.ASSERT ->
                AscomEventLog.getInstance(context).log(1, cleanMessage)
        }
    }

    companion object {

        /** Myco 3 device model string  */
        const val MYCO_3 = "Myco 3"

        /** Myco 4 device model string */
        const val MYCO_4 = "Myco 4"
    }
}
