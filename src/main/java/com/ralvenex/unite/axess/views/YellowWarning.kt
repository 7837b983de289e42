/*
 * Shows a full-width warning banner at the top of the screen as a system overlay window, outside
 * any activity. A shared preference flag records whether the banner is up. showWarning skips its
 * work while the flag is set, and the exit button, removeWarning and onViewRemoved clear it. The
 * binding and WindowManager live in the companion, so each new instance replaces them and
 * removeWarning acts on the most recent one.
 */
package com.ralvenex.unite.axess.views

import android.content.Context
import android.content.SharedPreferences
import android.graphics.PixelFormat
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout

import androidx.databinding.DataBindingUtil
import androidx.preference.PreferenceManager

import com.ralvenex.unite.axess.R
import com.ralvenex.unite.axess.databinding.ViewOverlayYellowWarningBinding

class YellowWarning(context: Context) : FrameLayout(context) {

    private val sharedPreferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    init {
        // An overlay cannot outlive its process, so a flag left from an earlier process is stale.
        if (!staleFlagCleared) {
            sharedPreferences.edit().putBoolean(PREF_KEY_IS_WARNING_SHOWN, false).apply()
            // Because this flag lives in the companion, the reset runs once per process, and later
            // instances do not clear a flag set by a banner that is still showing.
            staleFlagCleared = true
        }
        initNotificationWarning()
    }

    private fun initNotificationWarning() {
        binding = DataBindingUtil.inflate(context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater, R.layout.view_overlay_yellow_warning, null, false)
        windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        binding.exit.setOnClickListener {
            // it.rootView is the inflated overlay root, the same view that showWarning adds.
            windowManager.removeView(it.rootView)
            sharedPreferences.edit().putBoolean(PREF_KEY_IS_WARNING_SHOWN, false).apply()
        }
    }

    fun showWarning() {
        // After one showWarning call the flag is true, so a second call returns here without
        // adding the view again.
        if (sharedPreferences.getBoolean(PREF_KEY_IS_WARNING_SHOWN, false)) return
        val TYPE_APPLICATION_OVERLAY = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else {
            WindowManager.LayoutParams.TYPE_PHONE
        }
        // The window is not focusable and not touch-modal, so input outside the banner still
        // reaches the windows beneath it.
        val rootLayoutParams = WindowManager.LayoutParams(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT,
            TYPE_APPLICATION_OVERLAY,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
            PixelFormat.TRANSLUCENT
        )
        rootLayoutParams.gravity = Gravity.TOP
        binding.title.setText(R.string.supervision_dialog_warning_title)
        // A non-null window token means the root is still attached. Removing it first avoids
        // adding the same view twice, which WindowManager rejects.
        if (binding.root.windowToken != null) {
            windowManager.removeView(binding.root)
        }
        windowManager.addView(binding.root, rootLayoutParams)
        sharedPreferences.edit().putBoolean(PREF_KEY_IS_WARNING_SHOWN, true).apply()
    }

    override fun onViewRemoved(child: View?) {
        super.onViewRemoved(child)
        sharedPreferences.edit().putBoolean(PREF_KEY_IS_WARNING_SHOWN, false).apply()
    }

    companion object {
        const val PREF_KEY_IS_WARNING_SHOWN = "is_warning_shown"

        lateinit var binding: ViewOverlayYellowWarningBinding
        private lateinit var windowManager: WindowManager
        private var staleFlagCleared = false

        @JvmStatic
        fun removeWarning(context: Context) {
            // Guards against the case where no YellowWarning was constructed in this process,
            // because reading the lateinit binding would then throw.
            if (this::binding.isInitialized) {
                if (binding.root.windowToken != null) {
                    windowManager.removeView(binding.root)
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PREF_KEY_IS_WARNING_SHOWN, false).apply()
                }
            }
        }
    }
}
