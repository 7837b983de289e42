/*
 * Converts epoch milliseconds to formatted text, and ISO-like date strings to epoch milliseconds.
 */
package com.ralvenex.uniteascomlogger.utils

import android.os.Build
import java.text.ParseException
import java.text.SimpleDateFormat
import java.time.ZonedDateTime
import java.util.Calendar
import java.util.Date
import java.util.Locale

object TimeUtils {
    private const val AVAILABILITY_DATE_FORMAT: String = "yyyy-MM-dd'T'HH:mm:ss"

    /**
     * Uses Locale.US and the device's default time zone. A new formatter is created on each call,
     * so no instance is shared between callers.
     */
    fun timestampToDate(milli: Long, format: String): String {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = milli
        return SimpleDateFormat(format, Locale.US).format(calendar.time)
    }

    fun getAvailabilityTimeAsLongFromString(time: String): Long {
        val dateFormat =
            SimpleDateFormat(AVAILABILITY_DATE_FORMAT, Locale.getDefault())
        val date: Date
        // On API 26 and higher, ZonedDateTime.parse needs a zone in the string and throws when
        // parsing fails. Older versions read the pattern fields in the default zone and return 0
        // on a parse failure.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val parsed = ZonedDateTime.parse(time)
            date = Date.from(parsed.toInstant())
        } else {
            try {
                date = dateFormat.parse(time)!!
            } catch (e: ParseException) {
                e.printStackTrace()
                return 0
            }
        }
        return date.time
    }
}
