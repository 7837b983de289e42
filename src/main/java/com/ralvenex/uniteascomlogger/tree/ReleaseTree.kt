package com.ralvenex.uniteascomlogger.tree

import android.content.Context
import android.os.Environment
import android.util.Log.ERROR
import android.util.Log.INFO
import android.util.Log.WARN
import android.widget.Toast
import com.ralvenex.uniteascomlogger.network.FileUploadService
import com.ralvenex.uniteascomlogger.utils.Constants
import com.ralvenex.uniteascomlogger.utils.LogcatFormatter
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.RandomAccessFile
import java.util.Calendar
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * ReleaseTree is a default implementation of the {@link Timber.Tree} for Myco 3 and Myco 4.
 *
 * By default ReleaseTree does not write to Logcat.
 * ReleaseTree auto removes the oldest lines when size is reached.
 *
 * ReleaseTree may also send logs to a remote server when constructed with a url.
 * Call sendLogs() and pass the session id, which is sent as an HTTP header. Call this function when the user logs out.
 *
 * @property context Android Activity Context.
 * @property fileSize The max file size on KiloBytes, if max size is reached it auto removes the oldest 25% of the file.
 * @property writeToLogCat Whether to write to Android Logcat.
 * @property url The remote log server base url.
 */
class ReleaseTree internal constructor(private val context: Context,
                                       private val fileSize: Int,
                                       private val writeToLogCat: Boolean,
                                       private val url: String)
    : EventLogTree(context, writeToLogCat) {

    /**
     * Creates a tree with file size 0 (no size limit), no Logcat output and no remote url.
     */
    constructor(context: Context) : this(context, 0, false, "")

    @Synchronized
    override fun log(priority: Int, tag: String?, message: String, throwable: Throwable?) {
        // The event log and optional Logcat output run first, so they still happen when external
        // storage is not mounted.
        super.log(priority, tag, message, throwable)
        if (!isExternalStorageWritable) return

        // Same directory that zip() scans and that deleteCrashFiles() clears.
        val logFile = File(context.getExternalFilesDir(null), Constants.LOG_FILENAME)
        var deletedOldest = false
        if (!logFile.exists()) {
            logFile.createNewFile()
        } else {
            val sizeKiloB = getFileSize(logFile)
            // Trimming happens before the append, so the new line lands in the already shortened
            // file.
            if (fileSize > 0 && sizeKiloB >= fileSize) {
                removeOldestQuarterOfLogs(logFile)
                deletedOldest = true
            }
        }

            FileOutputStream(logFile, true).use {
                val logMessage = LogcatFormatter.instance.buildLog(priority, tag, message, throwable)
                try {
                    // The limit notice is written just ahead of the message that caused the trim.
                    if (deletedOldest) {
                        val logLimitReached = LogcatFormatter.instance.buildLog(WARN, "", LOG_FILE_LIMIT_REACHED, null)
                        it.write(logLimitReached.toByteArray())
                    }
                    it.write(logMessage.toByteArray())
                    it.close()
                } catch (e: IOException) {
                    super.log(ERROR, TAG, "Caught exception when trying to write log in file", e)
                }
            }
    }

    private fun getFileSize(file: File): Int {
        // Integer division truncates, so 2047 bytes gives 1 and 2048 bytes gives 2.
        return (file.length() / 1024).toInt() //Get length of file in kilobytes
    }

    private fun zip(): String {
        try {
            val zipFileName = "Logs-" + Constants.APP_NAME_DEVICE_ID + "-" + android.text.format.DateFormat.format(Constants.DATE_FORMAT, Calendar.getInstance().time) + ZIP_EXTENSION
            val zipFile = File(context.getExternalFilesDir(null), zipFileName)
            val dest = FileOutputStream(zipFile)
            val out = ZipOutputStream(BufferedOutputStream(
                    dest))
            val data = ByteArray(BUFFER)
            for (file in context.getExternalFilesDir(null)!!.listFiles()) {
                // Takes only files with the log extension and skips earlier archives, so a
                // leftover zip is never nested inside a new one.
                if (!file.name.contains(ZIP_EXTENSION) && file.name.contains(Constants.FILENAME_EXTENSION)) {
                    val fi = FileInputStream(file)
                    val entry = ZipEntry(file.name)
                    out.putNextEntry(entry)
                    var count: Int
                    // Copies in BUFFER-sized chunks until read returns no more bytes.
                    while (fi.read(data).also { count = it } > 0) {
                        out.write(data, 0, count)
                    }
                    out.closeEntry()
                    fi.close()
                }
            }
            out.close()
            return zipFileName
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // An empty name means zipping failed; sendLogs checks for it before uploading.
        return ""
    }

    /**
     * Compress with ZIP all log files on device storage and upload it to remote log server.
     * @param sessionId Variable used on HTTP header.
     */
    fun sendLogs(sessionId: String) {
        val zipFile = zip()
        // Nothing is uploaded when zipping failed or when the tree was built without a url.
        if (zipFile.isEmpty() || url.isEmpty()) return

        val retrofit = Retrofit.Builder()
                .baseUrl(url)
                .build()
        val uploadService = retrofit.create(FileUploadService::class.java)
        val file = File(context.getExternalFilesDir(null), zipFile)
        val fileBody = RequestBody.create("application/zip".toMediaTypeOrNull(), file)

        val call = uploadService.upload(sessionId, zipFile, fileBody)
        // On Android, Retrofit delivers these callbacks on the main thread, which the Toast calls
        // need.
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (response.isSuccessful) {
                    // Crash files are removed only after a successful upload. The archive itself
                    // is deleted on every outcome.
                    deleteCrashFiles()
                    file.writeText("")
                    file.delete()
                    // This goes through log(), so the result is also written to the log file.
                    log(INFO, TAG, "Log file successfully uploaded", null)
                    Toast.makeText(context, "Log file successfully uploaded", Toast.LENGTH_SHORT).show()
                } else {
                    file.writeText("")
                    file.delete()
                    log(INFO, TAG, "Log file upload failed due to response code " + response.code(), null)
                    Toast.makeText(context, "Log file upload failed due to response code " + response.code(), Toast.LENGTH_SHORT).show()
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                file.writeText("")
                file.delete()
                log(ERROR, TAG, "Failed to upload log file", t)
                Toast.makeText(context, "Failed to upload log file", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Remove old crash logs from device file system, should be called before new persons log in.
     */
    internal fun deleteCrashFiles() {
        val filesDir = context.getExternalFilesDir(null)!!
        if (filesDir.isDirectory) {
            for (file in filesDir.listFiles()) {
                // Matched by substring, so any file whose name contains the crash log name is
                // removed.
                if (file.name.contains(Constants.CRASH_LOG_FILENAME)) {
                    file.writeText("")
                    file.delete()
                }
            }
        }
    }

    /* Checks if external storage is available for read and write */
    private val isExternalStorageWritable: Boolean
        get() {
            val state = Environment.getExternalStorageState()
            return Environment.MEDIA_MOUNTED == state
        }

    /**
     * This function uses a lower level API to edit the file in place.
     * It drops the first quarter of the file, cut at the end of a line,
     * by shifting the remaining bytes to the start of the file and truncating it.
     */
    @Throws(IOException::class)
    private fun removeOldestQuarterOfLogs(inFile: File) {
        val raf = RandomAccessFile(inFile, "rw")

        //Seek to 1/4 of file
        raf.seek(raf.length() / FOUR)
        raf.readLine() //Split at the end of a line.

        //Remaining data starts after the partially read line
        var readPos = raf.filePointer
        var writePos = 0L

        val bufferLen = 1024
        val buffer = ByteArray(bufferLen)
        //Keep moving the data after the pointer to the start of the file
        var n = 0
        // Each chunk read at readPos is written back at writePos. writePos never passes readPos,
        // so no bytes are overwritten before they have been moved.
        while (-1 != raf.read(buffer).also { n = it }) {
            raf.seek(writePos)
            raf.write(buffer, 0, n)
            writePos += n
            readPos += n
            raf.seek(readPos)
        }
        //Truncate after the moved data
        raf.setLength(writePos)
        raf.close()
    }

    companion object {

        /** The tag used by the Logger itself.  */
        const val TAG = "ReleaseTree"

        /** Message written to the log when the log reaches size limit and the oldest quarter is removed.  */
        const val LOG_FILE_LIMIT_REACHED = "The log file size set was reached. Removing the oldest quarter of the log file."

        /** ZIP extension. It is used to append to zipped log files.  */
        const val ZIP_EXTENSION = ".zip"

        /** Divisor of the file length, for algorithm used in {@link #removeOldestQuarterOfLogs(File)} implementation.  */
        const val FOUR = 4

        /** Default buffer size used on zip function.  */
        const val BUFFER = 1024
    }
}
