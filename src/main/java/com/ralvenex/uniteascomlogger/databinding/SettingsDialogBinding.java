/*
 * Abstract base holding the settings dialog's five views as final fields, set once by the
 * constructor.
 */
package com.ralvenex.uniteascomlogger.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Binding for settings_dialog.
 */
public abstract class SettingsDialogBinding extends ViewDataBinding {
  public final SeekBar logFileSizeSeekBar;

  public final TextView logFileSizeText;

  public final Switch logging;

  public final Button sendLog;

  public final Button startStopLogging;

  /**
   * The parameter order must match the casts in SettingsDialogBindingImpl, which passes
   * bindings[5] for the seek bar down to bindings[1] for the start/stop button; swapping the two
   * Buttons would still compile.
   */
  protected SettingsDialogBinding(Object _bindingComponent, View _root, int _localFieldCount,
      SeekBar logFileSizeSeekBar, TextView logFileSizeText, Switch logging, Button sendLog,
      Button startStopLogging) {
    super(_bindingComponent, _root, _localFieldCount);
    this.logFileSizeSeekBar = logFileSizeSeekBar;
    this.logFileSizeText = logFileSizeText;
    this.logging = logging;
    this.sendLog = sendLog;
    this.startStopLogging = startStopLogging;
  }
}
