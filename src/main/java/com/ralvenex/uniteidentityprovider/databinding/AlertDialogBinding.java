/*
 * Binding for the alert_dialog layout that gives typed access to its confirmButton and text views.
 * Callers get an instance from an inflate overload or from bind on a view that is already
 * inflated. The overloads without a component argument pass DataBindingUtil.getDefaultComponent()
 * on to the deprecated ones, which do the work through ViewDataBinding. Both view fields are set
 * once in the constructor and stay fixed for the life of the binding.
 */
package com.ralvenex.uniteidentityprovider.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ralvenex.uniteidentityprovider.R;

public abstract class AlertDialogBinding extends ViewDataBinding {
  @NonNull
  public final Button confirmButton;

  @NonNull
  public final TextView text;

  /**
   * Receives views the subclass has already located; _localFieldCount is the number of observable
   * fields the binding tracks.
   */
  protected AlertDialogBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button confirmButton, TextView text) {
    super(_bindingComponent, _root, _localFieldCount);
    this.confirmButton = confirmButton;
    this.text = text;
  }

  @NonNull
  public static AlertDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AlertDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates R.layout.alert_dialog and returns its binding; with attachToRoot
    // false, root only supplies layout parameters.
    return ViewDataBinding.<AlertDialogBinding>inflateInternal(inflater, R.layout.alert_dialog, root, attachToRoot, component);
  }

  @NonNull
  public static AlertDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AlertDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates without a parent, so the returned root view is not attached anywhere and the caller
    // must add it.
    return ViewDataBinding.<AlertDialogBinding>inflateInternal(inflater, R.layout.alert_dialog, null, false, component);
  }

  @NonNull
  public static AlertDialogBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AlertDialogBinding bind(@NonNull View view, @Nullable Object component) {
    // Casts the binding that ViewDataBinding finds for view under R.layout.alert_dialog to this
    // type.
    return (AlertDialogBinding)bind(component, view, R.layout.alert_dialog);
  }
}
