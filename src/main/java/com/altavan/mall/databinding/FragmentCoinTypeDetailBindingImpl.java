/*
 * Connects a LinearLayout root to four child views found by id: three AlphaTextViews and a
 * FrameLayout. The constructor takes the five-slot array from mapBindings, casts slots 1 to 4 into
 * the superclass fields and keeps slot 0 itself. With no variables or observed fields, each rebind
 * just sets one dirty bit and then clears it.
 */
package com.altavan.mall.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.altavan.mall.R;

public class FragmentCoinTypeDetailBindingImpl extends FragmentCoinTypeDetailBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.type_all, 1);
        sViewsWithIds.put(R.id.type_in, 2);
        sViewsWithIds.put(R.id.type_out, 3);
        // Slots 1 to 3 hold the three text views and slot 4 holds the FrameLayout. The constructor
        // therefore passes bindings[4] first, to match the superclass parameter order.
        sViewsWithIds.put(R.id.content_layout, 4);
    }

    // views
    @NonNull
    public final LinearLayout mboundView0;

    // dirty flag
    public long mDirtyFlags = -1L;

    public FragmentCoinTypeDetailBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // There are 5 slots: the root at index 0 plus the four ids above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    public FragmentCoinTypeDetailBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.FrameLayout) bindings[4]
            , (com.altavan.commlib.widget.alpha.AlphaTextView) bindings[1]
            , (com.altavan.commlib.widget.alpha.AlphaTextView) bindings[2]
            , (com.altavan.commlib.widget.alpha.AlphaTextView) bindings[3]
            );
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);

        setRootTag(root);
        // Resetting the flags to 0x1 requests the first rebind. Until executeBindings clears them,
        // hasPendingBindings stays true.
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
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return true;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // There is nothing to write to the views; clearing the flags is what makes
            // hasPendingBindings return false.
            mDirtyFlags = 0;
        }
    }
}
