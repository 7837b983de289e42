/*
 * Catches uncaught exceptions and saves each stack trace to a time-stamped text file in the app's
 * external files directory. It then passes the exception on to the handler that was the default
 * when this object was built. The constructor captures that earlier default handler and the
 * directory. An instance installed as the default after construction therefore chains to whatever
 * handler was installed before it.
 */
package com.ralvenex.uniteascomlogger.utils

import android.content.Context
import android.text.format.DateFormat
import android.util.Log
import com.ralvenex.uniteascomlogger.utils.Constants.Companion.APP_NAME_DEVICE_ID
import com.ralvenex.uniteascomlogger.utils.Constants.Companion.CRASH_LOG_FILENAME
import com.ralvenex.uniteascomlogger.utils.Constants.Companion.DATE_FORMAT
import com.ralvenex.uniteascomlogger.utils.Constants.Companion.FILENAME_EXTENSION
import java.io.File
import java.io.FileWriter
import java.io.PrintWriter
import java.io.StringWriter
import java.util.Calendar

/**
 * Exception handler which writes any uncaught exception to a local file.
 */
class ExceptionHandler(val context: Context) : Thread.UncaughtExceptionHandler {
    /**
     * Captured when this object is created. When it is null, the crash is only logged as a warning
     * after the file is written.
     */
    private val handler: Thread.UncaughtExceptionHandler?
    private val localPath: File?

    init {
        handler = Thread.getDefaultUncaughtExceptionHandler()
        // getExternalFilesDir can return null when shared storage is unavailable, and then no
        // crash file is written.
        localPath = context.getExternalFilesDir(null)
    }

    override fun uncaughtException(t: Thread, e: Throwable) {
        val stackTrace = StringWriter()
        val printWriter = PrintWriter(stackTrace)
        e.printStackTrace(printWriter)
        val currentStacktrace = stackTrace.toString()
        printWriter.close()

        if (localPath != null) {
            writeToFile(currentStacktrace)
        }

        if (handler != null) {
            handler.uncaughtException(t, e)
        } else {
            Log.w(
                "ExceptionHandler",
                "Default uncaught exception handler is null"
            )
        }
    }

    /**
     * Any failure while writing is caught here, so the exception still reaches the earlier handler
     * afterwards.
     */
    private fun writeToFile(currentStacktrace: String) {
        try {
            val filename: String = crashLogFileName()
            val reportFile = File(localPath, filename)

            // FileWriter without an append flag truncates the file. Two crashes in the same second
            // get the same name, and the later trace replaces the earlier one.
            val fileWriter = FileWriter(reportFile)
            fileWriter.append(currentStacktrace)
            fileWriter.flush()
            fileWriter.close()
        } catch (e: Exception) {
            Log.e("ExceptionHandler", e.message!!)
        }
    }

    /**
     * With prefix P, the result has the form P-crash-log-yyyy.MM.dd-HH.mm.ss.txt using the current
     * local time.
     */
    fun crashLogFileName(): String {
        return APP_NAME_DEVICE_ID + CRASH_LOG_FILENAME +
                DateFormat.format(
                    DATE_FORMAT,
                    Calendar.getInstance().time
                )+
                FILENAME_EXTENSION
    }

}
