/*
 * Shows a settings dialog with one checkable control that sets whether the logger's hidden menu is
 * shown. The control starts from the current state reported by UniteAscomLogger. On Save the
 * choice is passed to showHiddenMenu, and unchecking it also stops the logger.
 */
package com.ralvenex.uniteascomlogger.utils.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import androidx.appcompat.app.AlertDialog
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import com.ralvenex.uniteascomlogger.R
import com.ralvenex.uniteascomlogger.UniteAscomLogger
import com.ralvenex.uniteascomlogger.databinding.HiddenMenuDialogBinding

class HiddenMenuDialog : DialogFragment() {
    private lateinit var binding: HiddenMenuDialogBinding

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Needs an attached activity. Without one, building the dialog throws
        // IllegalStateException.
        return activity?.let {
            val builder = AlertDialog.Builder(it)
            val inflater: LayoutInflater = it.layoutInflater
            // binding is lateinit and assigned here, so the Save callback reads the checked state
            // of the view inflated by this call.
            binding = DataBindingUtil.inflate(inflater, R.layout.hidden_menu_dialog, null, false)
            binding.showLoggerSettings.isChecked = UniteAscomLogger.isHiddenMenuShown(activity!!)
            builder.setView(binding.root)
                .setCancelable(false)
                .setTitle(R.string.settings_dialog_title)
                .setPositiveButton(
                    R.string.button_save
                ) { _, _ ->
                    UniteAscomLogger.instance.showHiddenMenu(activity!!, binding.showLoggerSettings.isChecked)
                    // Runs only when the box is left unchecked, after the new choice has been
                    // handed to showHiddenMenu.
                    if (!binding.showLoggerSettings.isChecked)UniteAscomLogger.stop(activity!!)

                }
            builder.create()
        } ?: throw IllegalStateException("Activity cannot be null")
    }
}
