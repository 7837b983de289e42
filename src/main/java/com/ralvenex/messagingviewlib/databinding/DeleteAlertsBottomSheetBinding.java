/*
 * Abstract binding for delete_alerts_bottom_sheet that exposes its RecyclerView as optionsList.
 * Every inflate overload passes R.layout.delete_alerts_bottom_sheet to
 * ViewDataBinding.inflateInternal, using the default component unless one is given, and bind hands
 * an existing view to the mapper, which requires the layout tag.
 */
package com.ralvenex.messagingviewlib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvenex.messagingviewlib.R;

public abstract class DeleteAlertsBottomSheetBinding extends ViewDataBinding {
  public final RecyclerView optionsList;

  protected DeleteAlertsBottomSheetBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RecyclerView optionsList) {
    super(_bindingComponent, _root, _localFieldCount);
    this.optionsList = optionsList;
  }

  /**
   * When attachToRoot is false, root still supplies layout params for the inflated RecyclerView.
   */
  public static DeleteAlertsBottomSheetBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DeleteAlertsBottomSheetBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot, Object component) {
    return ViewDataBinding.<DeleteAlertsBottomSheetBinding>inflateInternal(inflater, R.layout.delete_alerts_bottom_sheet, root, attachToRoot, component);
  }

  /**
   * No parent is used, so the returned root has no parent layout params.
   */
  public static DeleteAlertsBottomSheetBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DeleteAlertsBottomSheetBinding inflate(LayoutInflater inflater, Object component) {
    return ViewDataBinding.<DeleteAlertsBottomSheetBinding>inflateInternal(inflater, R.layout.delete_alerts_bottom_sheet, null, false, component);
  }

  /**
   * Fails in the mapper if the view's tag is not this layout's tag.
   */
  public static DeleteAlertsBottomSheetBinding bind(View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DeleteAlertsBottomSheetBinding bind(View view, Object component) {
    return (DeleteAlertsBottomSheetBinding)bind(component, view, R.layout.delete_alerts_bottom_sheet);
  }
}
