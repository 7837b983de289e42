/*
 * Runs NotificationMgrService.muteUnreadAlerts with the application context and true as a
 * WorkManager job. It reports success when that call returns and failure when it throws, and it
 * takes its foreground notification from PlatformUtilities.
 */
package com.ralvenex.unite.nm

import android.content.Context
import androidx.work.ForegroundInfo
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.ralvenex.unite.utilities.PlatformUtilities
import com.ralvenex.uniteascomlogger.UniteAscomLogger

class NotificationMgrWorker(context: Context, workerParams: WorkerParameters): Worker(context, workerParams){

    companion object{
        private const val TAG = "NotificationMgrWorker"
    }

    override fun doWork(): Result {
        UniteAscomLogger.d(TAG, "WorkManager starting NotificationMgrService.")
        try {
            NotificationMgrService.muteUnreadAlerts(applicationContext, true)
            return Result.success()
        } catch (e: Exception) {
            UniteAscomLogger.e(TAG, "Failed to start SupervisionManagementService from Worker.")
            return Result.failure()
        }
    }

    /**
     * WorkManager asks for this notification when it runs the work in the foreground, such as
     * expedited work on older Android versions.
     */
    override fun getForegroundInfo(): ForegroundInfo {
        return PlatformUtilities.createForegroundInfo(applicationContext)
    }

}
