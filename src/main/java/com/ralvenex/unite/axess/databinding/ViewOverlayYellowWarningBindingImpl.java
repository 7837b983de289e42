/*
 * Concrete overlay binding that finds the layout's views and keeps one dirty flag for pending
 * rebinds. The public constructor maps the root into a five-slot array. The private constructor
 * casts each slot to its view type for the base class, then schedules a first rebind. Because the
 * layout has no variables or observed fields, executeBindings only resets the flag.
 */
package com.ralvenex.unite.axess.databinding;

import android.annotation.SuppressLint;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ralvenex.unite.axess.R;

public class ViewOverlayYellowWarningBindingImpl extends ViewOverlayYellowWarningBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slot indices for views that have ids: image 1, title 2, body 3, exit 4. Slot 0 is the root
     * container.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.image, 1);
        sViewsWithIds.put(R.id.title, 2);
        sViewsWithIds.put(R.id.body, 3);
        sViewsWithIds.put(R.id.exit, 4);
    }

    /**
     * -1 marks the binding as pending from construction until the first executeBindings sets it to
     * 0.
     */
    private long mDirtyFlags = -1L;

    @SuppressLint("RestrictedApi")
    public ViewOverlayYellowWarningBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 5 slots are needed: the root plus the four id-mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    @SuppressLint("RestrictedApi")
    private ViewOverlayYellowWarningBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base constructor's order, not slot order. For example, body comes
        // first but is taken from slot 3, and the container comes from slot 0.
        super(bindingComponent, root, 0
                , (android.widget.TextView) bindings[3]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
                , (android.widget.ImageView) bindings[4]
                , (android.widget.ImageView) bindings[1]
                , (android.widget.TextView) bindings[2]
        );
        // Drops any layout tag on the container before setRootTag associates this binding with the
        // root.
        this.container.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Guarded by the instance lock, so a rebind requested here is visible to
        // hasPendingBindings on another thread.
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
        // Every variable id is reported as set, though none is stored, since the layout declares
        // none.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            default:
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
