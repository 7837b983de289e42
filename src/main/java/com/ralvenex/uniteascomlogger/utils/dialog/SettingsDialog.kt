/*
 * Builds the logger settings dialog, where the user can start or stop logging, send logs, toggle
 * logcat output and pick a log file size on a seek bar. The url and file size are read from the
 * logger singleton when the fragment is created. Save passes the chosen values to
 * UniteAscomLogger.refresh, and Cancel writes the captured values back to the singleton. The seek
 * bar position and its label are kept in step with the Constants.LogFileSize enum through its
 * ordinals.
 */
package com.ralvenex.uniteascomlogger.utils.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.SeekBar

import androidx.appcompat.app.AlertDialog
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment

import com.ralvenex.uniteascomlogger.R
import com.ralvenex.uniteascomlogger.UniteAscomLogger
import com.ralvenex.uniteascomlogger.databinding.SettingsDialogBinding
import com.ralvenex.uniteascomlogger.utils.Constants

class SettingsDialog : DialogFragment() {

    private lateinit var binding: SettingsDialogBinding

    /**
     * Snapshot taken at construction; Cancel restores these onto the logger instance, and Save
     * passes url through unchanged because the dialog never edits it.
     */
    private var url = UniteAscomLogger.instance.url
    private var logFileSize = UniteAscomLogger.instance.fileSize

    /**
     * startLogging and stopLogging point at each other: each handler updates the logger, relabels
     * the button and installs the other listener, so a single button toggles between the two
     * states.
     */
    private val startLogging: View.OnClickListener = View.OnClickListener {
        UniteAscomLogger.start(context!!, true)
        val button = it as Button
        button.setText(R.string.stop_logging)
        button.setOnClickListener (stopLogging)
    }

    private val stopLogging = View.OnClickListener {
        UniteAscomLogger.stop(context!!)
        val button = it as Button
        button.setText(R.string.start_logging)
        button.setOnClickListener (startLogging)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return activity?.let {
            val builder = AlertDialog.Builder(it)
            val inflater = requireActivity().layoutInflater
            binding = DataBindingUtil.inflate(inflater, R.layout.settings_dialog, null, false)
            val isStarted = UniteAscomLogger.isStarted()
            // The first listener and label follow the logger's current state, so opening the
            // dialog while logging is running shows the Stop action.
            binding.startStopLogging.setOnClickListener(if(isStarted) stopLogging else startLogging)
            binding.startStopLogging.setText(if (isStarted) R.string.stop_logging else R.string.start_logging)
            // Reads "sessionId" from the fragment arguments, or an empty string if the key is
            // absent; arguments!! throws if the fragment was shown without an arguments bundle.
            binding.sendLog.setOnClickListener{ UniteAscomLogger.sendLogs(activity!!, arguments!!.getString("sessionId", ""))}
            binding.logging.isChecked = UniteAscomLogger.instance.writeToLogCat
            // This must run before setLogFileSize so the label describes the stored size; a stored
            // size not among the five known values leaves the seek bar at its existing position.
            setSeekBarProgress()
            setLogFileSize(binding.logFileSizeSeekBar)
            binding.logFileSizeSeekBar.setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    setLogFileSize(seekBar)
                }
                override fun onStartTrackingTouch(seekBar: SeekBar) {}
                override fun onStopTrackingTouch(seekBar: SeekBar) {}
            })
            builder.setView(binding.root)
                .setTitle(R.string.settings_dialog_title)
                .setPositiveButton(R.string.button_save, DialogInterface.OnClickListener { _, _ ->
                    UniteAscomLogger.refresh(requireContext(), UniteAscomLogger.instance.isRelease, Constants.LogFileSize.values()[binding.logFileSizeSeekBar.progress].value, binding.logging.isChecked, url)
                })
                .setNegativeButton(R.string.button_cancel, DialogInterface.OnClickListener { _, _ ->
                    UniteAscomLogger.instance.url = url
                    UniteAscomLogger.instance.fileSize = logFileSize
                    dismiss()
                })
                .create()
        } ?: throw IllegalStateException("Activity cannot be null")
    }

    /**
     * Maps each seek bar step 0..4 to an enum name shown in the label; any other progress leaves
     * the text as it was.
     */
    private fun setLogFileSize(seekBar: SeekBar) {
        when (seekBar.progress) {
            0 -> binding.logFileSizeText.text = resources.getString(R.string.log_size, Constants.LogFileSize.EXTRA_SMALL.toString())
            1 -> binding.logFileSizeText.text = resources.getString(R.string.log_size, Constants.LogFileSize.SMALL.toString())
            2 -> binding.logFileSizeText.text = resources.getString(R.string.log_size, Constants.LogFileSize.MEDIUM.toString())
            3 -> binding.logFileSizeText.text = resources.getString(R.string.log_size, Constants.LogFileSize.LARGE.toString())
            4 -> binding.logFileSizeText.text = resources.getString(R.string.log_size, Constants.LogFileSize.EXTRA_LARGE.toString())
        }
    }

    /**
     * Inverse of setLogFileSize; for example, a stored fileSize of 1000 sets progress to
     * MEDIUM.ordinal.
     */
    private fun setSeekBarProgress() {
        when (UniteAscomLogger.instance.fileSize) {
            64 -> binding.logFileSizeSeekBar.progress = Constants.LogFileSize.EXTRA_SMALL.ordinal
            256 -> binding.logFileSizeSeekBar.progress = Constants.LogFileSize.SMALL.ordinal
            1000 -> binding.logFileSizeSeekBar.progress = Constants.LogFileSize.MEDIUM.ordinal
            4000 -> binding.logFileSizeSeekBar.progress = Constants.LogFileSize.LARGE.ordinal
            16000 -> binding.logFileSizeSeekBar.progress = Constants.LogFileSize.EXTRA_LARGE.ordinal
        }
    }
}
