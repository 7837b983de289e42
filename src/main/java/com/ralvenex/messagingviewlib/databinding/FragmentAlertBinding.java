/*
 * Abstract binding for the fragment_alert layout that gives typed access to its views as public
 * final fields, including the alert subject and body texts, the border and divider views, the
 * action buttons and the CallSetupView, ConfirmationView and ImView views. The constructor stores
 * the views handed to it by FragmentAlertBindingImpl, which finds them in the inflated tree. The
 * inflate overloads reach ViewDataBinding.inflateInternal with R.layout.fragment_alert, and the
 * bind overloads send an existing view through the mapper, which accepts it only with the
 * fragment_alert layout tag.
 */
package com.ralvenex.messagingviewlib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ralvenex.messagingview.views.CallSetupView;
import com.ralvenex.messagingview.views.ConfirmationView;
import com.ralvenex.messagingview.views.ImView;
import com.ralvenex.messagingviewlib.R;
import com.google.android.material.chip.Chip;

public abstract class FragmentAlertBinding extends ViewDataBinding {
  public final TextView alertBody;

  /**
   * The layout's root view; the implementation fills it from slot 0.
   */
  public final RelativeLayout alertContainer;

  public final TextView alertSubject;

  public final LinearLayout alertViewContainer;

  public final View bottomBorder;

  public final FrameLayout bottomContainer;

  public final View bottomDivider;

  public final CallSetupView callsetupView;

  public final ImageView category;

  public final ImageButton closeImageView;

  public final View colorBar;

  public final ConfirmationView confirmationView;

  public final View divider;

  public final ImView imView;

  public final TextView isTestEnvironmentText;

  public final ImageView priority;

  public final FrameLayout progressBarContainer;

  public final ImageView progressIndicator;

  public final Button readButton;

  public final View rightBorder;

  public final Chip shareButton;

  public final ScrollView subjectBodyContainer;

  public final TextView timeStamp;

  public final View timeStampAndStatusLayout;

  public final View topBorder;

  /**
   * Arguments arrive in alphabetical field order, not tree order; the implementation must pass
   * each slot cast to the matching type, since each parameter is assigned straight to the field of
   * the same name.
   */
  protected FragmentAlertBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView alertBody, RelativeLayout alertContainer, TextView alertSubject,
      LinearLayout alertViewContainer, View bottomBorder, FrameLayout bottomContainer,
      View bottomDivider, CallSetupView callsetupView, ImageView category, ImageButton closeImageView,
      View colorBar, ConfirmationView confirmationView, View divider, ImView imView,
      TextView isTestEnvironmentText, ImageView priority, FrameLayout progressBarContainer,
      ImageView progressIndicator, Button readButton, View rightBorder, Chip shareButton,
      ScrollView subjectBodyContainer, TextView timeStamp, View timeStampAndStatusLayout,
      View topBorder) {
    super(_bindingComponent, _root, _localFieldCount);
    this.alertBody = alertBody;
    this.alertContainer = alertContainer;
    this.alertSubject = alertSubject;
    this.alertViewContainer = alertViewContainer;
    this.bottomBorder = bottomBorder;
    this.bottomContainer = bottomContainer;
    this.bottomDivider = bottomDivider;
    this.callsetupView = callsetupView;
    this.category = category;
    this.closeImageView = closeImageView;
    this.colorBar = colorBar;
    this.confirmationView = confirmationView;
    this.divider = divider;
    this.imView = imView;
    this.isTestEnvironmentText = isTestEnvironmentText;
    this.priority = priority;
    this.progressBarContainer = progressBarContainer;
    this.progressIndicator = progressIndicator;
    this.readButton = readButton;
    this.rightBorder = rightBorder;
    this.shareButton = shareButton;
    this.subjectBodyContainer = subjectBodyContainer;
    this.timeStamp = timeStamp;
    this.timeStampAndStatusLayout = timeStampAndStatusLayout;
    this.topBorder = topBorder;
  }

  /**
   * Default component path; root gives layout params and, with attachToRoot true, also becomes the
   * parent.
   */
  public static FragmentAlertBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component is passed on unchanged to inflateInternal.
   */
  @Deprecated
  public static FragmentAlertBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot, Object component) {
    return ViewDataBinding.<FragmentAlertBinding>inflateInternal(inflater, R.layout.fragment_alert, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so the returned root is not attached to any view group.
   */
  public static FragmentAlertBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentAlertBinding inflate(LayoutInflater inflater, Object component) {
    return ViewDataBinding.<FragmentAlertBinding>inflateInternal(inflater, R.layout.fragment_alert, null, false, component);
  }

  /**
   * The view must be a fragment_alert root with tag layout/fragment_alert_0; the mapper throws on
   * any other tag.
   */
  public static FragmentAlertBinding bind(View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentAlertBinding bind(View view, Object component) {
    return (FragmentAlertBinding)bind(component, view, R.layout.fragment_alert);
  }
}
