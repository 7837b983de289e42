/*
 * Starts SupervisionManagementService from a WorkManager job by binding to it with
 * BIND_AUTO_CREATE, which makes the system create the service, and unbinding as soon as the
 * connection arrives. If the bind call throws, it falls back to startService. Failure is reported
 * to WorkManager only when both attempts throw.
 */
package com.ralvenex.unite.sm

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import androidx.work.ForegroundInfo
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.ralvenex.unite.utilities.PlatformUtilities
import com.ralvenex.uniteascomlogger.UniteAscomLogger

class StartSupervisionServiceWorker(context: Context, workerParams: WorkerParameters): Worker(context, workerParams){

    companion object{
        private const val TAG = "StartSupervisionWorker"
    }

    override fun doWork(): Result {
        UniteAscomLogger.d(TAG, "WorkManager starting SupervisionManagementService.")
        val bootComplete : Intent = Intent(applicationContext, SupervisionManagementService::class.java)
        val serviceConnection = object : ServiceConnection{
            override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                // The binding is only used to get the service created, so it is released at once
                // and this worker keeps no lasting connection.
                applicationContext.unbindService(this)
            }

            override fun onServiceDisconnected(name: ComponentName?) {
            }
        }

        try{
            // Success is returned right after the request, whatever boolean bindService returns;
            // only a thrown RuntimeException, such as a SecurityException, reaches the fallback.
            applicationContext.bindService(bootComplete, serviceConnection, Context.BIND_AUTO_CREATE)
            return Result.success()
        } catch (e: RuntimeException){
            // Binding failed, fall back to starting the service directly
            try {
                applicationContext.startService(bootComplete)
                return Result.success()
            } catch (e: Exception) {
                UniteAscomLogger.e(TAG, "Failed to start SupervisionManagementService from Worker.")
                return Result.failure()
            }
        }
    }

    override fun getForegroundInfo(): ForegroundInfo {
        return PlatformUtilities.createForegroundInfo(applicationContext)
    }

}
