/*
 * Concrete binding for the settings dialog. mapBindings collects the root and five views by id
 * into a six-slot array, and the constructor hands them to SettingsDialogBinding. The layout
 * declares no variables, so a rebind only clears the dirty flag.
 */
package com.ralvenex.uniteascomlogger.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ralvenex.uniteascomlogger.R;

public class SettingsDialogBindingImpl extends SettingsDialogBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    // Slot numbers 1 to 5 index the bindings array; slot 0 is the root, so 6 slots are mapped
    // below.
    sViewsWithIds.put(R.id.start_stop_logging, 1);
    sViewsWithIds.put(R.id.send_log, 2);
    sViewsWithIds.put(R.id.logging, 3);
    sViewsWithIds.put(R.id.log_file_size_text, 4);
    sViewsWithIds.put(R.id.log_file_size_seek_bar, 5);
  }

  // views
  private final android.widget.LinearLayout mboundView0;

  // dirty flag
  private long mDirtyFlags = -1L;
  public SettingsDialogBindingImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }
  private SettingsDialogBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Slots are passed in reverse order of the puts above; for example, bindings[5] is the seek
    // bar because log_file_size_seek_bar was put at 5.
    super(bindingComponent, root, 0
        , (android.widget.SeekBar) bindings[5]
        , (android.widget.TextView) bindings[4]
        , (android.widget.Switch) bindings[3]
        , (android.widget.Button) bindings[2]
        , (android.widget.Button) bindings[1]
        );
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x1 is the only dirty bit; with no variables, any invalidation is a full rebind.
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
