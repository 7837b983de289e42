/*
 * Builds logcat-style text lines: a millisecond timestamp, a priority prefix, the tag, a colon and
 * the message, ending in a newline. buildLog goes through the shared companion instance and can
 * add a throwable's localized message.
 */
package com.ralvenex.uniteascomlogger.utils

import android.util.Log
import android.util.SparseArray
import com.ralvenex.uniteascomlogger.utils.Constants.Companion.NEWLINE

class LogcatFormatter {
    /**
     * Maps android.util.Log priority constants to prefixes. An unmapped priority gets an empty
     * prefix.
     */
    private val logPriorities: SparseArray<String>

    init {
        logPriorities = SparseArray()
        logPriorities.put(Log.VERBOSE, "V/")
        logPriorities.put(Log.DEBUG, "D/")
        logPriorities.put(Log.INFO, "I/")
        logPriorities.put(Log.WARN, "W/")
        logPriorities.put(Log.ERROR, "E/")
        logPriorities.put(Log.ASSERT, "WTF/")
    }

    /**
     * For example, format(Log.WARN, "Net", "timeout") gives "<timestamp> W/Net: timeout\n". A null
     * tag leaves "W/: timeout".
     */
    fun format(priority: Int, tag: String?, message: String): String {
        val priorityTag = logPriorities[priority] ?: ""
        return "${TimeUtils.timestampToDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss:SSS")}" +
        "${SEP}${priorityTag}${tag ?: ""}: ${message}${NEWLINE}"
    }

    fun buildLog(priority: Int, tag: String?, message: String, throwable: Throwable?): String {
        val logBuilder = StringBuilder()

        logBuilder.append(instance.format(priority, tag, message))
        if (throwable != null) {
            // The throwable text comes after the newline that format already added, so it starts
            // the next line.
            logBuilder.append(" - ")
            logBuilder.append(throwable.localizedMessage)
        }

        return logBuilder.toString()
    }

    companion object {
        const val SEP = " "

        val instance: LogcatFormatter = LogcatFormatter()
    }
}
