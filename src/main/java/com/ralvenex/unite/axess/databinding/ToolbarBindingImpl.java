/*
 * Concrete toolbar binding that finds the layout's views and tracks whether a rebind is pending
 * through one dirty flag. The public constructor maps the root's views into a three-slot array.
 * The private constructor hands those slots to the base class and schedules a first rebind. The
 * layout binds no variables or observed fields, so executeBindings only clears the flag.
 */
package com.ralvenex.unite.axess.databinding;

import android.annotation.SuppressLint;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ralvenex.unite.axess.R;

public class ToolbarBindingImpl extends ToolbarBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to slots in the bindings array: the title goes to slot 1 and the back button
     * to slot 2. Slot 0 holds the root toolbar, so the root has no entry here.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.title, 1);
        sViewsWithIds.put(R.id.back_btn, 2);
    }

    /**
     * Starts at -1, with every bit set, so the binding counts as pending before its first execute.
     * invalidateAll narrows it to bit 0, and executeBindings clears it to 0.
     */
    private long mDirtyFlags = -1L;

    @SuppressLint("RestrictedApi")
    public ToolbarBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 3 is the size of the bindings array, made up of the root plus the two id-mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    @SuppressLint("RestrictedApi")
    private ToolbarBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Uses 0 local fields because nothing observable is bound. The casts follow sViewsWithIds;
        // for example, slot 2 is the back button and slot 0 is the root toolbar.
        super(bindingComponent, root, 0
                , (android.widget.ImageButton) bindings[2]
                , (android.widget.TextView) bindings[1]
                , (androidx.appcompat.widget.Toolbar) bindings[0]
        );
        // Clears any tag the layout put on the toolbar; setRootTag then associates this binding
        // with the root view.
        this.toolbar.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // The flag is read and written only under the instance lock, so hasPendingBindings and
        // executeBindings see a consistent value across threads.
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Reports every variable id as set without storing anything, since this layout declares no
        // variables.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            default:
                // No observed fields exist, so every change notification is reported as not
                // handled.
                return false;
        }
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}
