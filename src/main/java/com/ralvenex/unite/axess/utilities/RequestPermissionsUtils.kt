/*
 * Builds the list of runtime permissions the app asks for and drives the battery-optimization
 * exemption flow. DANGEROUS_PERMISSIONS is computed once, when the companion is first loaded, from
 * the SDK level and OneAppExperienceUtils.isDeviceMyco3or4(). The dialog's settings button leads
 * to requestSetIgnoreBatteryOptimization, which opens system settings. The dialog reports no
 * result, so a caller can check the outcome afterwards with isIgnoringBatteryOptimizations.
 */
package com.ralvenex.unite.axess.utilities

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.ralvenex.unite.axess.R
import com.ralvenex.uniteascomlogger.UniteAscomLogger
import com.ralvenex.uniteoneappexperiencelibrary.utils.OneAppExperienceUtils

class RequestPermissionsUtils {

    companion object {
        @JvmField
        val DANGEROUS_PERMISSIONS = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (OneAppExperienceUtils.isDeviceMyco3or4()) {
                arrayOf(
                    Manifest.permission.CALL_PHONE,
                    Manifest.permission.POST_NOTIFICATIONS,
                    Manifest.permission.ANSWER_PHONE_CALLS,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.READ_CONTACTS,
                    SEND_DTMF_PERMISSION
                )
            } else {
                arrayOf(
                    Manifest.permission.CALL_PHONE,
                    Manifest.permission.POST_NOTIFICATIONS,
                    Manifest.permission.ANSWER_PHONE_CALLS,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.READ_CONTACTS
                )
            }
        } else {
            if (OneAppExperienceUtils.isDeviceMyco3or4()) {
                arrayOf(
                    Manifest.permission.CALL_PHONE,
                    Manifest.permission.ANSWER_PHONE_CALLS,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.READ_CONTACTS,
                    SEND_DTMF_PERMISSION
                )
            } else {
                arrayOf(
                    Manifest.permission.CALL_PHONE,
                    Manifest.permission.ANSWER_PHONE_CALLS,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.READ_CONTACTS
                )
            }
        }

        /**
         * DANGEROUS_PERMISSIONS above uses this. As a const it is inlined at compile time, so
         * declaring it later does not leave it unset there.
         */
        const val SEND_DTMF_PERMISSION = "com.ralvenex.myco.permission.SEND_DTMF"

        /**
         * Returns the dialog without showing it, so the caller decides when to show and dismiss
         * it.
         */
        fun createIgnoreBatteryOptimizationPermissionDialog(activity: Activity): AlertDialog {

            val dialog = AlertDialog.Builder(activity)

            val inflater = activity.layoutInflater
            // Inflated with a null parent because AlertDialog.Builder.setView attaches the view
            // when the dialog is created.
            val view: View = inflater.inflate(R.layout.disable_battery_optimization_dialog, null)

            (view.findViewById<View>(R.id.permission_rational_textview) as TextView).text =
                activity.getString(R.string.ignore_battery_optimization_permission_info, activity.getString(R.string.app_name_axess))
            (view.findViewById<View>(R.id.permission_settings_button_text) as TextView).setText(R.string.ignore_battery_optimization_permission_button_text)
            // The click only opens settings and does not dismiss the dialog. The !! throws if the
            // layout has no view with this id.
            view.findViewById<LinearLayout>(R.id.permission_settings_button)!!.setOnClickListener { requestSetIgnoreBatteryOptimization(activity) }
            dialog.setView(view)
            // Back presses and outside taps cannot close the dialog.
            dialog.setCancelable(false)
            return dialog.create()
        }

        /**
         * Queries PowerManager through the application context for this app's own package, then
         * logs and returns the answer. True means the app is already exempt from battery
         * optimization.
         */
        fun isIgnoringBatteryOptimizations(context: Context): Boolean {
            val isIgnoringOptimizations = (context.applicationContext
                .getSystemService(Context.POWER_SERVICE) as PowerManager)
                .isIgnoringBatteryOptimizations(context.applicationContext.packageName)
            UniteAscomLogger.d("isIgnoringBatteryOptimization = $isIgnoringOptimizations")
            return isIgnoringOptimizations
        }

        private fun requestSetIgnoreBatteryOptimization(activity: Activity) {
            UniteAscomLogger.d("Request ignore battery optimization was clicked and user is taken to the settings.")
            val intent = Intent()
            // This action opens the system's battery-optimization settings list rather than a
            // prompt for this app alone, so the user has to find the app there.
            intent.action = Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS
            activity.startActivity(intent)
        }
    }
}
