/*
 * Connects an MDA SDK client and, once it is connected, mirrors device lock events into the
 * default shared preferences through SettingsHelper. initMdaSdk must run first, because it creates
 * and stores the client that subscribeForMdaEvents reads. The subscription is made from the
 * connection callback, not by initMdaSdk itself.
 */
package com.ralvenex.unite.utilities

import android.content.Context
import androidx.preference.PreferenceManager
import com.ralvenex.uniteascomlogger.UniteAscomLogger
import com.zenvovo.imda.sdk.MdaSdk
import com.zenvovo.imda.sdk.client.IMdaClient
import com.zenvovo.imda.sdk.client.callbacks.IMdaServiceConnectionListener
import com.zenvovo.imda.sdk.common.MdaEvent
import com.zenvovo.imda.sdk.common.MdaSdkResult
import com.zenvovo.imda.sdk.exceptions.MdaSdkException

class MdaUtils {

    companion object{
        /**
         * Set by initMdaSdk, and each call replaces it with a new client; reading it earlier, as
         * subscribeForMdaEvents does, throws UninitializedPropertyAccessException.
         */
        private lateinit var mdaClient: IMdaClient
        val TAG = "MdaUtils"

        @JvmStatic
        fun initMdaSdk(context: Context) {
            mdaClient = MdaSdk.createClient(context)
            mdaClient.connect(object : IMdaServiceConnectionListener {
                override fun onConnected() {
                    UniteAscomLogger.d(TAG, "MDA client connected.")
                    subscribeForMdaEvents(context)
                }

                override fun onConnectionFailed(error: MdaSdkResult) {
                    UniteAscomLogger.d(TAG, "Error occurred during client connection: ${error.name}")
                }

                override fun onDisconnected() {
                    UniteAscomLogger.d(TAG, "MDA client disconnected.")
                }
            })
        }

        fun subscribeForMdaEvents(context: Context) {
            try {
                mdaClient.subscribeForMdaEvents { event ->
                    UniteAscomLogger.d(TAG, "Received event: ${event.name}, id: ${event.id}")
                    // Every event updates the flag: deviceLock sets it to true, and any other
                    // event sets it to false.
                    if (event == MdaEvent.deviceLock) {
                        SettingsHelper.setZenvovoLockscreenOn(PreferenceManager.getDefaultSharedPreferences(context), true)
                    } else {
                        SettingsHelper.setZenvovoLockscreenOn(PreferenceManager.getDefaultSharedPreferences(context), false)
                    }
                }
            } catch (e: MdaSdkException) {
                 // Catches only failures thrown by the subscribe call itself, and logs the
                 // exception message as a warning.
                 UniteAscomLogger.w(TAG, e.message!!)
            }

        }

    }

}
