package com.ralvenex.services

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.CountDownTimer
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.ralvenex.unite.axess.R
import com.ralvenex.unite.axess.utilities.AxessScreenUtilities
import com.ralvenex.uniteascomlogger.UniteAscomLogger

/**
 * Short-lived service that is started to keep the app running while the device may be dozing.
 * While the app is in the background it runs as a foreground service, and it stops itself
 * once its timer has finished.
 */
class DozePreventionService : Service() {

    /**
     * This state is static so the start helper can tell whether a run is in progress without
     * binding to the service.
     */
    companion object {
        private val TAG = DozePreventionService::class.java.toString()
        const val TIMER_INTERVAL = 10000L
        /**
         * Only one listener is kept. Each start call replaces it, so only the latest caller is
         * notified.
         */
        var interfaceDozeIsUpAndRunning: DozeIsUpAndRunning? = null
        var timer: CountDownTimer? = null

        // Starts the service unless its timer is already running, in which case the
        // listener is notified right away.
        @JvmStatic
        fun startDozePreventionService(
            context: Context,
            dozeIsUpAndRunningListener: DozeIsUpAndRunning
        ) {
            interfaceDozeIsUpAndRunning = dozeIsUpAndRunningListener
            // A non-null timer means a run has started and has not finished. The caller is
            // notified right away, and the service is not started again, so the running countdown
            // is not extended.
            if (timer != null) {
                interfaceDozeIsUpAndRunning?.dozeIsRunning()
            } else {
                val intent = Intent(
                    context,
                    DozePreventionService::class.java
                )
                if (AxessScreenUtilities.isAxessInBackground(context)) {
                    ContextCompat.startForegroundService(context, intent)
                } else {
                    context.startService(intent)
                }
            }
        }
    }


    interface DozeIsUpAndRunning {
        fun dozeIsRunning()
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onCreate() {
        try {
            startForeground()
        } catch (e: Exception) {
            UniteAscomLogger.w(
                "Exception occurred when trying to start foreground in DozePreventionService " +
                "onCreate. The exception message is ${e.message}."
            )
        }
        super.onCreate()
        UniteAscomLogger.d(TAG, "onCreate")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        try {
            // stopSelf only requests a stop, so the rest of this method still runs after a failure
            // here.
            startForeground()
        } catch (e: Exception) {
            e.printStackTrace()
            UniteAscomLogger.w(
                "Exception occurred when trying to start foreground in DozePreventionService " +
                "used on work profile. The exception message is ${e.message}. " +
                        "The service will stop itself."
            )
            stopSelf()
        }
        // The system passes a null intent when it restarts a START_STICKY service. In that case no
        // timer is started and the listener is not called.
        if (intent == null) {
            UniteAscomLogger.d(TAG, "Received null intent in onStartCommand, ignoring.")
            return START_NOT_STICKY
        }
        UniteAscomLogger.d(TAG, "I am in on start command")

        interfaceDozeIsUpAndRunning?.dozeIsRunning()

        // onTick does nothing, so only onFinish matters. It fires once, TIMER_INTERVAL (10000 ms)
        // after start, and stops the service.
        timer?.cancel()
        timer = object : CountDownTimer(TIMER_INTERVAL, TIMER_INTERVAL) {
            override fun onTick(millisUntilFinished: Long) {}
            override fun onFinish() {
                UniteAscomLogger.d(
                    TAG,
                    "DozePreventionService onFinish - close service because "
                            + "the 10 seconds have passed"
                )
                stopSelf()
                // Clearing the timer lets the next startDozePreventionService call start the
                // service again instead of only notifying.
                timer = null
            }
        }.apply {
            start()
        }
        // If the service is killed by the system, let's try to restart it
        // that's why we return Service.START_STICKY.
        return START_STICKY
    }

    private fun startForeground() {
        // Runs as a foreground service only while the app is in the background.
        if (AxessScreenUtilities.isAxessInBackground(this)) {
            val notification = NotificationCompat.Builder(this, "com.ralvenex.unite.axess")
                .setSmallIcon(com.ralvenex.messagingviewlib.R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.app_is_running_in_background))
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .build()
            if (Build.VERSION.SDK_INT >= 29) {
                // The three-argument overload exists from API 29 and takes a foreground service
                // type as its third argument. Both branches use notification id 2.
                startForeground(2, notification, 1)
            } else {
                startForeground(2, notification)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        UniteAscomLogger.d(TAG, "DozePreventionService onDestroy")
    }
}
