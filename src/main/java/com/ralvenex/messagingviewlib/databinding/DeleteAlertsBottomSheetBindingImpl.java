/*
 * Concrete binding for delete_alerts_bottom_sheet whose only view is the RecyclerView root, with
 * no variables or observed fields.
 */
package com.ralvenex.messagingviewlib.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class DeleteAlertsBottomSheetBindingImpl extends DeleteAlertsBottomSheetBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * No id map is needed: mapBindings gets one slot, and slot 0 is the root, found by its tag.
   */
  private static final SparseIntArray sViewsWithIds = null;

  // dirty flag
  private long mDirtyFlags = -1L;
  public DeleteAlertsBottomSheetBindingImpl(DataBindingComponent bindingComponent,
      View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
  }
  private DeleteAlertsBottomSheetBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
        , (androidx.recyclerview.widget.RecyclerView) bindings[0]
        );
    // optionsList is the root itself, so its layout tag is cleared and setRootTag then stores this
    // binding on it.
    this.optionsList.setTag(null);
    setRootTag(root);
    // Marks the binding dirty so a first rebind is scheduled; executeBindings only resets the
    // flag.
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
      mDirtyFlags = 0;
    }
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

}
