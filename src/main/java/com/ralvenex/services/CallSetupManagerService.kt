package com.ralvenex.services

import android.Manifest
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.preference.PreferenceManager
import android.telecom.TelecomManager
import android.telephony.PhoneStateListener
import android.telephony.TelephonyCallback
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.Log

import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.ralvenex.application.Trace
import com.ralvenex.myco.ptt.PttCall
import com.ralvenex.unite.am.AxessManagementListenableWorker
import com.ralvenex.unite.axess.R
import com.ralvenex.unite.utilities.SettingsHelper
import com.ralvenex.uniteascomlogger.UniteAscomLogger
import com.ralvenex.unitecommon.UniteFormatException
import com.ralvenex.unitecommon.elements.usp.UspCallSetup
import com.ralvenex.unitecommon.elements.usp.UspCallSetupResponse
import com.ralvenex.uniteidentityprovider.ContentProviderHelper
import com.ralvenex.uniteidentityprovider.Utils
import com.ralvenex.uniteidentityprovider.models.CallSettings

/**
 * Places calls for JOIN_CALL_SETUP requests and decides by uniqueId and priority whether a request
 * replaces the current call. It follows the call state to report outcomes and to stop itself once
 * calls end.
 */
class CallSetupManagerService : Service() {
    private val TEL_LABEL = "tel:"
    private val PRIORITY_1 = 1
    private val TEN_SECONDS = 10000
    private val ONE_SECOND = 1000
    private val TWO_SECONDS = 2000
    private val FIVE_SECONDS = 5000

    private val END_CALL_METHOD_NAME = "endCall"
    private val GET_TELEPHONY_METHOD_NAME = "getITelephony"

    private var phoneCallStateListener: PhoneCallStateListener? = null
    private var callStateListener: CallStateListener? = null

    private var placeCallHandler: Handler? = null
    private var placeCallHandlerAfterDelay: Handler? = null
    private var callFailedHandler: Handler? = null
    private var closeServiceHandler: Handler? = null
    private var stableOffHookStateHandler: Handler? = null

    private var telephonyManager: TelephonyManager? = null

    private var ongoingUspCallSetup: UspCallSetup? = null
    private var previousUspCallSetup: UspCallSetup? = null

    private var callPriority = 0

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        Trace.extreme("CallSetupManagerService onCreate")

        telephonyManager = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                callStateListener = CallStateListener()
                telephonyManager!!.registerTelephonyCallback(
                    mainExecutor,
                    callStateListener!!
                )
            } else {
                // Without this permission no call-state updates arrive on this path.
                // handleCallState never runs, so the failure timer is never cancelled and the
                // close timer never starts.
                Trace.warning("No READ_PHONE_STATE permission granted so we cannot end the call")
            }
        } else {
            phoneCallStateListener = PhoneCallStateListener()
            telephonyManager!!.listen(phoneCallStateListener,
                PhoneStateListener.LISTEN_CALL_STATE)
        }

        val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this@CallSetupManagerService)
        // Read once per service instance. A changed setting takes effect only after the service is
        // recreated.
        callPriority = SettingsHelper.getCallPriority(sharedPrefs)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                startForeground()
            } catch (e: Exception) {
                e.printStackTrace()
                UniteAscomLogger.w("Exception occurred when trying to start foreground in CallSetupManagerService used for Myco device. The exception message is " + e.message + ". The service will stop itself.")
                stopSelf()
            }
        }
        // Other actions are ignored, but the service still stays sticky.
        if (intent != null && "com.ralvenex.unite.axess.action.JOIN_CALL_SETUP" == intent.action) {
            val uspCallSetup = intent.getParcelableExtra<UspCallSetup>("com.ralvenex.unite.axess.CallSetup")
            val triggeredByAutoConnect = intent.getBooleanExtra("com.ralvenex.unite.axess.CALL_SETUP_AUTO_CONNECT", false)
            // A JOIN_CALL_SETUP intent without the CallSetup extra throws here.
            Trace.extreme("CallSetupManagerService onStartCommand receivedUspCallSetup axessId = " + uspCallSetup!!.axessId + " ongoingUspCallSetup = " + ongoingUspCallSetup)

            if (ongoingUspCallSetup == null) {
                if (telephonyManager!!.callState != TelephonyManager.CALL_STATE_IDLE) {
                    Trace.extreme("CallSetupManagerService onStartCommand - call in progress. Analyze following fields to see if we need to start a new call: "
                        + "callPriority = " + callPriority + " receivedPriority = " + uspCallSetup.priority
                        + " triggeredByAutoConnect " + triggeredByAutoConnect)

                    // A manual request always ends whatever call is active, regardless of
                    // priority.
                    if (!triggeredByAutoConnect) {
                        removeTimerHandlers()

                        endCurrentCall()

                        placeCallAfterOneSecond(uspCallSetup, triggeredByAutoConnect)
                    } else if (triggeredByAutoConnect && uspCallSetup.priority < callPriority) {
                        // Wait the appropriate waiting time before terminating the existing call and
                        // placing a new one, only if triggered by "auto connect" and received priority is
                        // lower than the configured call priority
                        placeCallAfterAppropriateDelay(uspCallSetup, triggeredByAutoConnect)
                    }
                } else { // no call in progress
                    // With no active call, an auto-connect setup closes its alert overlay before
                    // dialing. Manual setups leave the overlay alone.
                    if (triggeredByAutoConnect) {
                        dismissOverlayDialogOfAlertIfShown(
                            applicationContext, uspCallSetup.uniqueId)
                    }

                    placeCall(uspCallSetup, triggeredByAutoConnect)
                }
            } else {
                // A repeat of the same setup, matched by uniqueId, is ignored. The comparison only
                // works once placeCall has stored the setup, which is after any one-second delay.
                if (ongoingUspCallSetup!!.uniqueId == uspCallSetup.uniqueId) {
                    Trace.extreme("CallSetupManagerService onStartCommand - ongoingUspCallSetup.getUniqueId() == receivedUspCallSetup.getUniqueId(). No action")
                } else if (triggeredByAutoConnect && uspCallSetup.priority >= ongoingUspCallSetup!!.priority) {
                    Trace.extreme("CallSetupManagerService onStartCommand - triggeredByAutoConnect && receivedUspCallSetup.getPriority() >= ongoingUspCallSetup.getPriority(). No action because ongoing call setup priority is higher.")
                } else {
                    removeTimerHandlers()

                    // need to end the current call and start a new one
                    Trace.extreme("CallSetupManagerService onStartCommand - need to end the current call and start a new one.")
                    // Remembered so the IDLE caused by ending this call sends its response, not
                    // the response of the setup about to be placed.
                    previousUspCallSetup = ongoingUspCallSetup
                    cancelCloseServiceTimer()
                    if (triggeredByAutoConnect) {
                        // Wait the appropriate waiting time before terminating the existing call and placing a new one
                        placeCallAfterAppropriateDelay(uspCallSetup, triggeredByAutoConnect)
                    } else {
                        endCurrentCall()
                        placeCallAfterOneSecond(uspCallSetup, triggeredByAutoConnect)
                    }
                }
            }
        }
        return Service.START_STICKY
    }

    /**
     * Method for waiting the appropriate time before terminating the existing call and placing a
     * new one.
     *
     */
    private fun placeCallAfterAppropriateDelay(receivedUspCallSetup: UspCallSetup, triggeredByAutoConnect: Boolean) {
        // Priority 1 preempts at once. Any other priority waits ten seconds, so a priority-2 setup
        // ends the current call and dials at 10 s + 1 s.
        if (receivedUspCallSetup.priority == PRIORITY_1) {
            endCurrentCallDismissOverlayAndPlaceNewCall(receivedUspCallSetup, triggeredByAutoConnect)
        } else {
            // A fresh Handler replaces the reference, so any earlier pending post is cancelled
            // before the reference is replaced.
            placeCallHandlerAfterDelay?.removeCallbacksAndMessages(null)
            placeCallHandlerAfterDelay = Handler()

            placeCallHandlerAfterDelay!!.postDelayed({
                endCurrentCallDismissOverlayAndPlaceNewCall(receivedUspCallSetup, triggeredByAutoConnect)
            }, TEN_SECONDS.toLong())
        }
    }

    private fun endCurrentCallDismissOverlayAndPlaceNewCall(receivedUspCallSetup: UspCallSetup, triggeredByAutoConnect: Boolean) {
        // Dialing runs one second after the end-call request, not immediately.
        endCurrentCall()
        dismissOverlayDialogOfAlertIfShown(applicationContext, receivedUspCallSetup.uniqueId)
        placeCallAfterOneSecond(receivedUspCallSetup, triggeredByAutoConnect)
    }

    /**
     * Method for dismissing the overlay dialog of an automatic answer call setup alert.
     *
     */
    private fun dismissOverlayDialogOfAlertIfShown(aContext: Context, aUniqueId: Long) {
        try {
            UniteAscomLogger.d("CallSetupManagerService - dismissOverlayDialogOfAlertIfShown")
            val intent = Intent("com.ralvenex.medicview.action.DISMISS")
            intent.setClassName("com.ralvenex.unite.axess", "com.ralvenex.services.MedicOverlayService")
            intent.putExtra("com.ralvenex.medicview.UniqueMessageId", aUniqueId)
            aContext.startService(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            UniteAscomLogger.w("Exception occured when trying to dismiss overlay dialog for an automatic answer call setup alert.")
        }
    }

    /**
     * Method for waiting one second before placing a new call.
     */
    private fun placeCallAfterOneSecond(receivedUspCallSetup: UspCallSetup, triggeredByAutoConnect: Boolean) {
        placeCallHandler = Handler()

        placeCallHandler!!.postDelayed({
            // place call
            placeCall(receivedUspCallSetup, triggeredByAutoConnect)
        }, ONE_SECOND.toLong())
    }

    /**
     * Method that starts a timer of 5s to start verify whether the call has failed or not.
     */
    private fun startTimerToSeeIfCallIsFailing(receivedUspCallSetup: UspCallSetup) {
        // Reports status 4, which the log line below calls a failed response, unless the stable
        // off-hook check cancels it first. OFFHOOK must therefore arrive within about 3 s of
        // dialing. For example, OFFHOOK at 1 s gives a stable check at 3 s, which cancels this
        // timer. OFFHOOK at 3.5 s gives a stable check at 5.5 s, after this has already fired at 5
        // s.
        callFailedHandler = Handler()

        callFailedHandler!!.postDelayed({
            UniteAscomLogger.d("CallSetupManagerService - Call state was not changed to OFF-HOOK in 5 seconds so we will send to the server a failed response.")
            sendUspCallSetupResponseData(receivedUspCallSetup, 4)
        }, FIVE_SECONDS.toLong())
    }

    /**
     * Helper method for sending a response after Call Setup auto connect or updating the alert
     * as handled.
     */
    private fun sendResponseDataOrUpdateAlertInCaseOfAutoConnect(receivedUspCallSetup: UspCallSetup, triggeredByAutoConnect: Boolean) {
        // Send response to the application server only when triggered by auto-connect
        // and the response requested field is true
        if (triggeredByAutoConnect && receivedUspCallSetup.isCallResponseRequested) {
            // Sent as soon as the call is started, not once it connects.
            sendUspCallSetupResponseData(receivedUspCallSetup, 1)
        } else if (triggeredByAutoConnect) {
            // update the alert as handled since the response was not requested but this is an automatic connect
            updateCallSetupWithAcceptedAsHandledStatus(receivedUspCallSetup, 1)
        }
    }

    /**
     * Method that sends USP Call Setup Response Data to the server
     * @param receivedUspCallSetup the call setup to respond to
     * @param responseStatus Accepted, Rejected, Failed or Cancelled see [UspCallSetupResponse]
     */
    private fun sendUspCallSetupResponseData(receivedUspCallSetup: UspCallSetup, responseStatus: Int) {
        try {
            UniteAscomLogger.d("CallSetupManagerService - sendUspCallSetupResponseData - with response status = $responseStatus")

            val response = UspCallSetupResponse(receivedUspCallSetup, responseStatus)
            AxessManagementListenableWorker.requestResponseData(this, receivedUspCallSetup, null, response)
        } catch (e: UniteFormatException) {
            e.printStackTrace()
            UniteAscomLogger.w("Exception when sending response after Call Setup auto connect. Exception: ${e.localizedMessage}")
        }
    }

    /**
     * Method that updates USP Call Setup with a new recommended [UspCallSetup.handledStatus]
     * @param uspCallSetup the call setup to respond to
     * @param responseStatus Accepted, Rejected, Failed or Cancelled see [UspCallSetupResponse]
     */
    private fun updateCallSetupWithAcceptedAsHandledStatus(uspCallSetup: UspCallSetup?, responseStatus: Int) {
        try {
            UniteAscomLogger.d("CallSetupManagerService - update - with response status = $responseStatus")
            uspCallSetup?.let {
                // Mutates the passed setup, so the same object carries the new handledStatus
                // afterwards.
                uspCallSetup.handledStatus = responseStatus
                AxessManagementListenableWorker.requestUpdatePaging(this, uspCallSetup, false, false)
            }
        } catch (e: UniteFormatException) {
            e.printStackTrace()
            UniteAscomLogger.w("Exception when sending response after Call Setup auto connect. Exception: ${e.localizedMessage}")
        }
    }

    /**
     * Method used for calling. Depending on the CallSetup MicMode, will either make a PTT call or
     * get calling information from CallSettings and then will make the call.
     */
    private fun placeCall(receivedUspCallSetup: UspCallSetup, triggeredByAutoConnect: Boolean) {
        // Prefix and digits are joined with no separator. For example, prefix "9" and digits
        // "5551234" give "95551234". If both are empty the result is "".
        var callNo = ""
        if (!TextUtils.isEmpty(receivedUspCallSetup.dialPrefix)) {
            callNo += receivedUspCallSetup.dialPrefix
        }
        if (!TextUtils.isEmpty(receivedUspCallSetup.digitsToDial)) {
            callNo += receivedUspCallSetup.digitsToDial
        }
        UniteAscomLogger.d("CallSetupManagerService - Received callSetup to do a call of type = "
            + receivedUspCallSetup.micMode + ". Call: $callNo")

        // Stored only when dialing starts, not when a delayed placement is scheduled. It is never
        // cleared in this class, so every later request is compared against the last placed setup.
        ongoingUspCallSetup = receivedUspCallSetup

        if (receivedUspCallSetup.isCallResponseRequested) {
            // Start a timer of 5 seconds to see if the call is failing
            startTimerToSeeIfCallIsFailing(receivedUspCallSetup)
        }

        // micMode 0 goes through PTT. Every other value uses the normal call path.
        if (receivedUspCallSetup.micMode == 0) {
            var speakerMode: Int
            // Map the call setup speaker mode to the PTT call speaker mode
            speakerMode = when (receivedUspCallSetup.speakerMode) {
                0 -> 2
                2 -> 1
                else -> 0
            }

            val pttCall = PttCall(callNo, speakerMode, receivedUspCallSetup.displayText)

            pttCall.start(this)
        } else {
            val callSettings = ContentProviderHelper.getCallSettings(this)
            if (callSettings == null) {
                defaultCallIntent(callNo, receivedUspCallSetup)
            } else if (callSettings.callApi == CallSettings.CallApiType.DEFAULT) {
                defaultCallIntent(callNo, receivedUspCallSetup)
            } else if (callSettings.callApi == CallSettings.CallApiType.AVAYA || callSettings.callApi == CallSettings.CallApiType.CUSTOM) {
                val callUri = callSettings.callUri
                // A null callUri becomes empty, so the placeholder replacement and the handler
                // check run on "".
                var uri = if (callUri != null) callUri else ""
                // Every "[%callno%]" occurrence is substituted. For example, "scheme:[%callno%]"
                // with callNo 123 becomes "scheme:123".
                uri = uri.replace("[%callno%]", callNo)
                if (Utils.isUriHandled(this, uri)) {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                } else {
                    defaultCallIntent(callNo, receivedUspCallSetup)
                }
            } else {
                defaultCallIntent(callNo, receivedUspCallSetup)
            }
        }
        sendResponseDataOrUpdateAlertInCaseOfAutoConnect(receivedUspCallSetup, triggeredByAutoConnect)
    }

    private fun defaultCallIntent(phoneNumber: String, receivedUspCallSetup: UspCallSetup) {
        val uri = TEL_LABEL + phoneNumber
        val callIntent = Intent(Intent.ACTION_CALL)
        callIntent.data = Uri.parse(uri)
        // Only speakerMode 2 requests speakerphone. Other modes leave the platform default.
        if (receivedUspCallSetup.speakerMode == 2) {
            // In case of call setup with speaker on, force the speaker state to true
            callIntent.putExtra(TelecomManager.EXTRA_START_CALL_WITH_SPEAKERPHONE, true)
        }
        // Required when starting an activity from a Service context.
        callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(callIntent)
    }

    /**
     * Method that ends current call using TelecomManager (starting from Android P) and via
     * reflection (Android version prior to P)
     */
    private fun endCurrentCall() {
        UniteAscomLogger.d("CallSetupManagerService - end current call.")
        // Without ANSWER_PHONE_CALLS the call is not ended, but callers still place the new call
        // one second later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val telecomManager = getSystemService(TELECOM_SERVICE) as TelecomManager

            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ANSWER_PHONE_CALLS) == PackageManager.PERMISSION_GRANTED) {
                telecomManager.endCall()
            } else {
                Trace.warning("No ANSWER_PHONE_CALLS permission granted so we cannot end the call")
            }
        } else {
            // Any reflection failure is only logged, and the caller still proceeds to dial.
            try {
                val tm = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                val classTelephony = Class.forName(tm.javaClass.name)
                val methodGetITelephony = classTelephony.getDeclaredMethod(GET_TELEPHONY_METHOD_NAME)
                methodGetITelephony.isAccessible = true
                val telephonyInterface = methodGetITelephony.invoke(tm)
                val telephonyInterfaceClass = Class.forName(telephonyInterface!!.javaClass.name)
                val methodEndCall = telephonyInterfaceClass.getDeclaredMethod(END_CALL_METHOD_NAME)
                methodEndCall.invoke(telephonyInterface)
            } catch (e: Exception) {
                e.printStackTrace()
                UniteAscomLogger.w("Exception when trying to end call due to call setup alert. Exception: ${e.localizedMessage}")
            }
        }
    }

    override fun onDestroy() {
        Trace.extreme("CallSetupManagerService onDestroy")
        if (telephonyManager != null) {
            // On S and above the callback is null when READ_PHONE_STATE was denied. Before S the
            // listener is always set in onCreate.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // The callback is only registered when READ_PHONE_STATE was granted
                callStateListener?.let { telephonyManager!!.unregisterTelephonyCallback(it) }
            } else {
                telephonyManager!!.listen(phoneCallStateListener, PhoneStateListener.LISTEN_NONE)
            }
        }
        removeTimerHandlers()
    }

    /**
     * Helper method for removing Timer handlers.
     */
    private fun removeTimerHandlers() {
        if (placeCallHandler != null) {
            placeCallHandler!!.removeCallbacksAndMessages(null)
        }
        if (placeCallHandlerAfterDelay != null) {
            placeCallHandlerAfterDelay!!.removeCallbacksAndMessages(null)
        }
        if (callFailedHandler != null) {
            callFailedHandler!!.removeCallbacksAndMessages(null)
        }
        if (closeServiceHandler != null) {
            closeServiceHandler!!.removeCallbacksAndMessages(null)
        }
    }

    /**
     * Helper method for handling the call state.
     */
    private fun handleCallState(callState: Int) {
        if (callState == TelephonyManager.CALL_STATE_OFFHOOK) {
            Log.d("CallSetupManagerService", "callState == TelephonyManager.CALL_STATE_OFFHOOK")

            // OFFHOOK has to last 2 s before the call counts as established. An IDLE within that
            // window cancels this check, so quick state flips do not clear the failure timer.
            stableOffHookStateHandler = Handler()

            // Set the timer for two seconds for a call that is really off hook to avoid setting as failed calls in which the state is changed quickly between states
            stableOffHookStateHandler!!.postDelayed({
                // Call state was OFF-HOOK for more than 2 seconds so we will assume it is correct off hook state
                UniteAscomLogger.d("CallSetupManagerService - Call state was OFF-HOOK more than 2 seconds so we will assume it is in a correct off hook state.")
                if (callFailedHandler != null) {
                    callFailedHandler!!.removeCallbacksAndMessages(null)
                    callFailedHandler = null
                }
                // isOutgoing is set only here. The IDLE branch sends status 3 only for setups
                // marked outgoing, so a call that never stayed off-hook for 2 s never gets a
                // status 3.
                if (ongoingUspCallSetup != null) {
                    ongoingUspCallSetup!!.setIsOutgoing(true)
                }

                cancelCloseServiceTimer()
            }, TWO_SECONDS.toLong())
        } else if (callState == TelephonyManager.CALL_STATE_IDLE) {
            Log.d("TAG", "callState == TelephonyManager.CALL_STATE_IDLE")

            // Cancelling the stable check leaves callFailedHandler running, so a call that dropped
            // quickly can still be reported with status 4.
            if (stableOffHookStateHandler != null) {
                UniteAscomLogger.d("CallSetupManagerService - Call state was OFF-HOOK less than 2 seconds so we will not close the failed handler and set the call as ongoing.")
                stableOffHookStateHandler!!.removeCallbacksAndMessages(null)
                stableOffHookStateHandler = null
            }

            // If the previous call setup was an outgoing call with response requested, send its response
            // to the backend.
            // Otherwise, send the response only if the ongoing call setup is an outgoing call with
            // response requested and the call state has been established at a certain point in time
            when {
                // The previous setup is checked first, and at most one of the two setups is
                // reported per IDLE. This lets the IDLE caused by ending the replaced call report
                // that call and not the new one.
                previousUspCallSetup != null &&
                    (previousUspCallSetup!!.isOutgoing && previousUspCallSetup!!.isCallResponseRequested) -> {
                    sendUspCallSetupResponseData(previousUspCallSetup!!, 3)
                    previousUspCallSetup = null
                }
                ongoingUspCallSetup != null && (ongoingUspCallSetup!!.isOutgoing && ongoingUspCallSetup!!.isCallResponseRequested) -> {
                    sendUspCallSetupResponseData(ongoingUspCallSetup!!, 3)
                }
            }

            // Every IDLE schedules stopSelf in 5 s. It is cancelled by a stable off-hook or by a
            // replacing setup.
            startCloseServiceTimer()
        }
    }

    /**
     * After the call is ended try to close the service if the user does not do anything.
     */
    private fun startCloseServiceTimer() {
        closeServiceHandler = Handler()

        closeServiceHandler!!.postDelayed({ stopSelf() }, FIVE_SECONDS.toLong())
    }

    /**
     * Called when the user triggers the call or when the call is established, so that we can close the service on call end.
     */
    private fun cancelCloseServiceTimer() {
        // If the user triggers a call or the call is established, cancel the close service timer. Otherwise if the call has been ended and the user does not do anything we try to close the service
        if (closeServiceHandler != null) {
            closeServiceHandler!!.removeCallbacksAndMessages(null)
            closeServiceHandler = null
        }
    }

    /*
     * Helper method for starting foreground on Android Oreo and above versions.
     */
    private fun startForeground() {
        val builder = NotificationCompat.Builder(this, "com.ralvenex.unite.axess")
            .setSmallIcon(com.ralvenex.messagingviewlib.R.drawable.ic_launcher)
            .setContentTitle(getString(R.string.app_is_running_in_background))
            .setPriority(NotificationCompat.PRIORITY_MIN)

        val notification = builder.build()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Notification id 2 is shared by both branches. The service type is only passed from Q
            // onward, where this overload exists.
            startForeground(2, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
        } else {
            startForeground(2, notification)
        }
    }

    /**
     * Class that represents a phone call state listener for Android version prior to S (31)
     */
    private inner class PhoneCallStateListener : PhoneStateListener() {
        override fun onCallStateChanged(aState: Int, aIncomingNumber: String) {
            UniteAscomLogger.d("CallSetupManagerService - PhoneCallStateListener state = $aState IncomingNumber = $aIncomingNumber")
            handleCallState(aState)
        }
    }

    /**
     * Class that represents a call state listener for Android version S (31) and higher
     */
    private inner class CallStateListener : TelephonyCallback(), TelephonyCallback.CallStateListener {
        override fun onCallStateChanged(state: Int) {
            UniteAscomLogger.d("CallSetupManagerService - PhoneCallStateListener state = $state")
            handleCallState(state)
        }
    }
}
