/*
 * Abstract binding for the bottom_sheet_option_item layout that holds its icon, text and divider
 * views as final fields. The inflate overloads all end in ViewDataBinding.inflateInternal with
 * R.layout.bottom_sheet_option_item, and bind checks an already inflated view through the mapper;
 * the concrete views are assigned by BottomSheetOptionItemBindingImpl.
 */
package com.ralvenex.messagingviewlib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ralvenex.messagingviewlib.R;

public abstract class BottomSheetOptionItemBinding extends ViewDataBinding {
  public final View divider;

  public final ImageView icon;

  public final TextView text;

  /**
   * _localFieldCount goes to the base class; the implementation passes 0, as the layout observes
   * no fields.
   */
  protected BottomSheetOptionItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View divider, ImageView icon, TextView text) {
    super(_bindingComponent, _root, _localFieldCount);
    this.divider = divider;
    this.icon = icon;
    this.text = text;
  }

  /**
   * Uses the default component; with attachToRoot true the inflated tree is added to root,
   * otherwise root only supplies layout params.
   */
  public static BottomSheetOptionItemBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static BottomSheetOptionItemBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot, Object component) {
    return ViewDataBinding.<BottomSheetOptionItemBinding>inflateInternal(inflater, R.layout.bottom_sheet_option_item, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and no attach, so the root gets no parent layout params.
   */
  public static BottomSheetOptionItemBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static BottomSheetOptionItemBinding inflate(LayoutInflater inflater, Object component) {
    return ViewDataBinding.<BottomSheetOptionItemBinding>inflateInternal(inflater, R.layout.bottom_sheet_option_item, null, false, component);
  }

  /**
   * The view must be the root of this layout and carry its layout tag, or the mapper throws.
   */
  public static BottomSheetOptionItemBinding bind(View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static BottomSheetOptionItemBinding bind(View view, Object component) {
    return (BottomSheetOptionItemBinding)bind(component, view, R.layout.bottom_sheet_option_item);
  }
}
