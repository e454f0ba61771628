/*
 * Builds the goods list binding from an inflated root view. The first constructor maps five slots
 * by id. The second passes slots 1 to 4 to the base class and keeps slot 0 as the outer linear
 * layout. The only binding work is passing the back button to setBackPressOnClick. That happens on
 * the first executeBindings after invalidateAll sets the single dirty bit.
 */
package com.altavan.mall.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.altavan.mall.R;

public class ActivityGoodsListBindingImpl extends ActivityGoodsListBinding {

  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  public static final SparseIntArray sViewsWithIds;

  // views
  @NonNull
  public final LinearLayout rootLayout2;

  public long mDirtyFlags = -1L;
  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Slot 2 is passed up as rootLayout, a RelativeLayout, while the outermost view in slot 0 is
    // kept separately as rootLayout2.
    sViewsWithIds.put(R.id.bar_layout, 2);
    sViewsWithIds.put(R.id.swipeRefresh, 3);
    sViewsWithIds.put(R.id.recyclerView, 4);
  }

  public ActivityGoodsListBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // The size 5 covers slots 0 through 4; the back button in slot 1 has no id entry here but is
    // still read below.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }

  public ActivityGoodsListBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
        // rootLayout
        , (RelativeLayout) bindings[2]
        // btnBack
        , (com.altavan.commlib.widget.alpha.AlphaImageButton) bindings[1]
        // recyclerView
        , (com.yanzhenjie.recyclerview.SwipeRecyclerView) bindings[4]
        // swipeRefresh
        , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[3]
        );
    this.btnBack.setTag(null);
    this.rootLayout2 = (android.widget.LinearLayout) bindings[0];
    this.rootLayout2.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      mDirtyFlags = 1L;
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
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
      return variableSet;
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  public void executeBindings() {
    long dirtyFlags = 0;
    // Reading and resetting the flags together under the lock means an invalidateAll that arrives
    // mid-pass is kept for the next pass.
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
        // 0x1 is the only bit, and only invalidateAll sets it, so the handler is attached after
        // construction and again after each later invalidateAll.
        if ((dirtyFlags & 0x1L) != 0) {

            com.altavan.mall.binding.ViewBinding.setBackPressOnClick(this.btnBack, true);
        }
  }
}
