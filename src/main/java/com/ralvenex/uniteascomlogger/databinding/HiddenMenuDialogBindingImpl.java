/*
 * Concrete binding for the hidden menu dialog. The constructor collects the root and the checkbox
 * from the inflated view, then marks itself dirty. The layout has no variables, so a rebind only
 * clears the dirty flag.
 */
package com.ralvenex.uniteascomlogger.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ralvenex.uniteascomlogger.R;

public class HiddenMenuDialogBindingImpl extends HiddenMenuDialogBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    // Slot 1 of the bindings array; slot 0 holds the root, which is why mapBindings is asked for 2
    // slots.
    sViewsWithIds.put(R.id.show_logger_settings, 1);
  }

  // views
  private final android.widget.LinearLayout mboundView0;

  // dirty flag
  private long mDirtyFlags = -1L;
  public HiddenMenuDialogBindingImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
  }
  private HiddenMenuDialogBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.CheckBox) bindings[1]
        );
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    // The layout tag was only needed to pick this class in DataBinderMapperImpl, so it is cleared.
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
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
      // There is nothing to write into views; clearing the flag makes hasPendingBindings false
      // until invalidateAll runs again.
      mDirtyFlags = 0;
    }
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

}
