/*
 * Abstract binding for the yellow warning overlay layout that exposes its body and title text, its
 * exit and image views and its ConstraintLayout container as final fields. Static factories either
 * inflate R.layout.view_overlay_yellow_warning or bind a view that is already inflated. All of
 * them end in ViewDataBinding's inflateInternal or bind. The overloads without a component
 * argument pass DataBindingUtil's default component, and the others are marked deprecated.
 */
package com.ralvenex.unite.axess.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ralvenex.unite.axess.R;

@SuppressWarnings("unchecked")
public abstract class ViewOverlayYellowWarningBinding extends ViewDataBinding {
  @NonNull
  public final TextView body;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final ImageView exit;

  @NonNull
  public final ImageView image;

  @NonNull
  public final TextView title;

  /**
   * Subclasses supply the views in this parameter order, which differs from the slot order used to
   * find them. Each field is assigned once here, after the base constructor stores the component,
   * the root and the local field count.
   */
  protected ViewOverlayYellowWarningBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView body, ConstraintLayout container, ImageView exit,
      ImageView image, TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.body = body;
    this.container = container;
    this.exit = exit;
    this.image = image;
    this.title = title;
  }

  @NonNull
  public static ViewOverlayYellowWarningBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true the overlay is added to root; with false root only supplies layout
    // parameters and the caller adds the view later.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ViewOverlayYellowWarningBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ViewOverlayYellowWarningBinding>inflateInternal(inflater, R.layout.view_overlay_yellow_warning, root, attachToRoot, component);
  }

  @NonNull
  public static ViewOverlayYellowWarningBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ViewOverlayYellowWarningBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the returned root is detached until the caller places it.
    return ViewDataBinding.<ViewOverlayYellowWarningBinding>inflateInternal(inflater, R.layout.view_overlay_yellow_warning, null, false, component);
  }

  @NonNull
  public static ViewOverlayYellowWarningBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ViewOverlayYellowWarningBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Delegates to ViewDataBinding's bind with the overlay layout id and casts the result to this
    // type.
    return (ViewOverlayYellowWarningBinding)bind(component, view, R.layout.view_overlay_yellow_warning);
  }
}
