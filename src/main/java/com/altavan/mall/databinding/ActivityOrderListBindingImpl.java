/*
 * Binds the order-list layout, which has no variables and nothing observed. Its only bound
 * behaviour is hooking the back button to back navigation. The constructor unpacks five mapped
 * slots and calls invalidateAll, which sets bit 0x1; the next executeBindings takes that bit and
 * installs the handler.
 */
package com.altavan.mall.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.altavan.commlib.widget.alpha.AlphaImageButton;
import com.altavan.mall.R;
import com.altavan.mall.binding.ViewBinding;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

public class ActivityOrderListBindingImpl extends ActivityOrderListBinding {

    public static final ViewDataBinding.IncludedLayouts sIncludes;
    public static final SparseIntArray sViewsWithIds;
    static {
        // The layout has no included layouts.
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slots 2 to 4 are found by layout id. Slot 0 (root) and slot 1 (back button) are found by
        // their binding tags, which the constructor then clears.
        sViewsWithIds.put(R.id.bar_layout, 2);
        sViewsWithIds.put(R.id.swipeRefresh, 3);
        sViewsWithIds.put(R.id.recyclerView, 4);
    }
    public long mDirtyFlags = -1L;
    // views
    public final LinearLayout mboundView0;

    public ActivityOrderListBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    public ActivityOrderListBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The local field count is 0 because this binding observes no sources, which is also why
        // onFieldChange always returns false.
        super(bindingComponent, root, 0
            , (RelativeLayout) bindings[2]
            , (AlphaImageButton) bindings[1]
            , (SwipeRecyclerView) bindings[4]
            , (SwipeRefreshLayout) bindings[3]
            );
        this.backButton.setTag(null);
        this.mboundView0 = (LinearLayout) bindings[0];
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
        // Reports true for every variable id while storing nothing.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Bit 0x1 is set only by invalidateAll, so the back-press handler is installed on the
        // first bind and again after each full invalidation.
        if ((dirtyFlags & 0x1L) != 0) {
            ViewBinding.setBackPressOnClick(this.backButton, true);
        }
    }
}
