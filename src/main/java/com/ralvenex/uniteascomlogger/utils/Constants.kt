/*
 * Holds the logger's shared settings: file naming parts, preference keys, size values, app names
 * and the selectable log file sizes. The var entries in the companion can be reassigned while the
 * app runs, and readers such as the crash file name builder see the last value set. The const
 * entries are fixed at compile time.
 */
package com.ralvenex.uniteascomlogger.utils

class Constants {
    companion object {

        var LOG_FILENAME = "log.txt"

        var CRASH_LOG_FILENAME = "-crash-log-"

        var FILENAME_EXTENSION = ".txt"

        var DATE_FORMAT = "yyyy.MM.dd-HH.mm.ss"

        /**
         * Prefix placed in front of CRASH_LOG_FILENAME when a crash file name is built.
         */
        var APP_NAME_DEVICE_ID = ""

        const val PREF_KEY_SHOW_HIDDEN_MENU = "show_hidden_menu"
        const val PREF_KEY_URL = "url"
        const val PREF_KEY_LOG_FILE_SIZE = "log_file_size"
        const val PREF_KEY_WRITE_TO_LOGCAT: String = "write_to_logcat"
        const val PREF_KEY_IS_STARTED: String = "is_started"

        const val SESSION_ID = "sessionId"
        const val NEWLINE = "\n"
        const val READ_WRITE = "rw"
        const val SIZE_64_KB = 64
        const val SIZE_256_KB = 256
        const val SIZE_1_MB = 1000
        const val SIZE_4_MB = 4000
        const val SIZE_16_MB = 16000
        const val LOGIN_APP: String = "Login"
        const val TASK_APP: String = "Task"
        const val PATIENTS_APP: String = "Patients"
        const val CHATS_APP: String = "Chats"
    }

        /**
         * Each size pairs a number with a label. toString returns the label, so an entry shown as
         * text reads like "4 MB" rather than its enum name.
         */
        enum class LogFileSize(val value: Int, private val readableValue: String) {
            EXTRA_SMALL(SIZE_64_KB, "64 KB"),
            SMALL(SIZE_256_KB, "256 KB"),
            MEDIUM(SIZE_1_MB, "1 MB"),
            LARGE(SIZE_4_MB, "4 MB"),
            EXTRA_LARGE(SIZE_16_MB, "16 MB");


            override fun toString(): String {
                return readableValue
            }
        }
}
