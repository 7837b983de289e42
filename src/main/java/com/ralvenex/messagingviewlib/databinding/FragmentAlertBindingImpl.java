/*
 * Concrete binding for fragment_alert that locates all its views once, in the constructor, and has
 * no variables or observed fields to update. mapBindings walks the inflated tree into a 26-slot
 * array, using sViewsWithIds for views found by id and their tags for slots 0 and 1; the private
 * constructor casts each slot into the superclass fields. After that, the dirty flag only records
 * whether a scheduled rebind has run.
 */
package com.ralvenex.messagingviewlib.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ralvenex.messagingviewlib.R;

public class FragmentAlertBindingImpl extends FragmentAlertBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Ids map to slots 2 to 25; slots 0 and 1 are absent here because the root RelativeLayout and
   * the inner ConstraintLayout are reached by their tags. Example: R.id.time_stamp maps to 20, and
   * bindings[20] is cast to TextView and becomes timeStamp.
   */
  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.time_stamp_and_status_layout, 2);
    sViewsWithIds.put(R.id.bottom_border, 3);
    sViewsWithIds.put(R.id.is_test_environment_text, 4);
    sViewsWithIds.put(R.id.top_border, 5);
    sViewsWithIds.put(R.id.right_border, 6);
    sViewsWithIds.put(R.id.color_bar, 7);
    sViewsWithIds.put(R.id.close_image_view, 8);
    sViewsWithIds.put(R.id.share_button, 9);
    sViewsWithIds.put(R.id.bottom_divider, 10);
    sViewsWithIds.put(R.id.bottom_container, 11);
    sViewsWithIds.put(R.id.im_view, 12);
    sViewsWithIds.put(R.id.confirmation_view, 13);
    sViewsWithIds.put(R.id.callsetup_view, 14);
    sViewsWithIds.put(R.id.read_button, 15);
    sViewsWithIds.put(R.id.subject_body_container, 16);
    sViewsWithIds.put(R.id.category, 17);
    sViewsWithIds.put(R.id.alert_subject, 18);
    sViewsWithIds.put(R.id.priority, 19);
    sViewsWithIds.put(R.id.time_stamp, 20);
    sViewsWithIds.put(R.id.divider, 21);
    sViewsWithIds.put(R.id.alert_body, 22);
    sViewsWithIds.put(R.id.alert_view_container, 23);
    sViewsWithIds.put(R.id.progress_bar_container, 24);
    sViewsWithIds.put(R.id.progress_indicator, 25);
  }

  // views
  private final androidx.constraintlayout.widget.ConstraintLayout mboundView1;

  // dirty flag
  private long mDirtyFlags = -1L;
  public FragmentAlertBindingImpl(DataBindingComponent bindingComponent,
      View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 26, sIncludes, sViewsWithIds));
  }
  private FragmentAlertBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Each slot is cast to the field type in the superclass parameter order; if the layout changes
    // a view's class at one of these ids, the cast throws ClassCastException here.
    super(bindingComponent, root, 0
        , (android.widget.TextView) bindings[22]
        , (android.widget.RelativeLayout) bindings[0]
        , (android.widget.TextView) bindings[18]
        , (android.widget.LinearLayout) bindings[23]
        , (android.view.View) bindings[3]
        , (android.widget.FrameLayout) bindings[11]
        , (android.view.View) bindings[10]
        , (com.ralvenex.messagingview.views.CallSetupView) bindings[14]
        , (android.widget.ImageView) bindings[17]
        , (android.widget.ImageButton) bindings[8]
        , (android.view.View) bindings[7]
        , (com.ralvenex.messagingview.views.ConfirmationView) bindings[13]
        , (android.view.View) bindings[21]
        , (com.ralvenex.messagingview.views.ImView) bindings[12]
        , (android.widget.TextView) bindings[4]
        , (android.widget.ImageView) bindings[19]
        , (android.widget.FrameLayout) bindings[24]
        , (android.widget.ImageView) bindings[25]
        , (android.widget.Button) bindings[15]
        , (android.view.View) bindings[6]
        , (com.google.android.material.chip.Chip) bindings[9]
        , (android.widget.ScrollView) bindings[16]
        , (android.widget.TextView) bindings[20]
        , (android.view.View) bindings[2]
        , (android.view.View) bindings[5]
        );
    this.alertContainer.setTag(null);
    // The inner ConstraintLayout in slot 1 has no public field, so it is kept privately, where it
    // is used only to clear its tag.
    this.mboundView1 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[1];
    this.mboundView1.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Sets one dirty bit so hasPendingBindings is true until executeBindings, run after
        // requestRebind, resets it to 0.
        mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, Object variable)  {
      return true;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

}
