package com.ralvenex.unite.axess.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.preference.PreferenceManager
import com.ralvenex.unite.am.AxessManagementListenableWorker
import com.ralvenex.unite.utilities.PlatformUtilities
import com.ralvenex.unite.utilities.SettingsHelper
import com.ralvenex.uniteascomlogger.UniteAscomLogger

/**
 * This class is called on an alarm service manager to verify if the Wi-Fi network
 * is active from time to time.
*/
class WiFiNetworkCheckReceiver: BroadcastReceiver() {
    /**
     * With a null context nothing is done, and no further alarm is scheduled.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        context?.let {
            val sharedPref = PreferenceManager.getDefaultSharedPreferences(it)
            //If user is not logged in, then do nothing and reset the shared preference.
            if (SettingsHelper.getCredentials(sharedPref) == null) {
                UniteAscomLogger.d(
                    "WiFiNetworkCheckReceiver onReceive was called but user seems to be logged out."
                    + " Resetting the wifi failed shared preference."
                )
                SettingsHelper.setWifiFailedLastTime(sharedPref, false)

                return
            }

            if(isWiFiNetworkActive(it)) {
                UniteAscomLogger.d(
                    "WiFiNetworkCheckReceiver onReceive was called and Wi-Fi is active. "
                        + "Initiating the request to check Wi-Fi connection."
                )
                // When Wi-Fi is found, the status request is made and this receiver sets no
                // further alarm.
                AxessManagementListenableWorker.requestGetStatus(it)
            } else {
                UniteAscomLogger.d(
                    "WiFiNetworkCheckReceiver - no Wi-Fi active so setting up another alarm "
                        + "to go off in 30 seconds to check it")
                // Retries 30000 ms (30 s) from now, given as a wall-clock time.
                PlatformUtilities.setAlarmToVerifyWiFiNetwork(it, System.currentTimeMillis() + 30000)
            }
        }
    }

    /**
     * Check if any network with Wi-Fi transport is available.
     *
     * @return
     * `true` if Wi-Fi is active and `false` if not.
     */
    private fun isWiFiNetworkActive(context: Context?): Boolean {
        // The context must be non-null: a null service result fails this non-null cast.
        val networkManager =
            context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        var isWiFiActive = false
        // Any network with Wi-Fi transport counts, even one that is not the default. An empty
        // array gives false.
        val networks: Array<Network> = networkManager.allNetworks

        for (network in networks) {
            val networkCapabilities = networkManager.getNetworkCapabilities(network)
            networkCapabilities?.let {
                if (it.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    isWiFiActive = true
                }
            }
        }
        return isWiFiActive
    }
}
