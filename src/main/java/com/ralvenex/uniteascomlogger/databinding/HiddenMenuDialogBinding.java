/*
 * Abstract base that holds the hidden menu dialog's checkbox as a final field;
 * HiddenMenuDialogBindingImpl finds the view and passes it in through this constructor.
 */
package com.ralvenex.uniteascomlogger.databinding;

import android.view.View;
import android.widget.CheckBox;

import androidx.databinding.ViewDataBinding;

/**
 * Binding for hidden_menu_dialog.
 */
public abstract class HiddenMenuDialogBinding extends ViewDataBinding {
  public final CheckBox showLoggerSettings;

  protected HiddenMenuDialogBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CheckBox showLoggerSettings) {
    super(_bindingComponent, _root, _localFieldCount);
    this.showLoggerSettings = showLoggerSettings;
  }
}
