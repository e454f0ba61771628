/*
 * Wires the goods detail layout to its goods record and click proxy. The constructor maps twelve
 * view slots, creates one click listener with id 1, and then invalidates everything. Each setter
 * stores its value, sets its dirty bit and requests a rebind. executeBindings takes and clears the
 * bits under a lock, then updates the subtitle text and the listeners only for the bits that are
 * set. Clicks come back through _internalCallbackOnClick, which forwards them to the current
 * proxy.
 */
package com.altavan.mall.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.altavan.mall.BR;
import com.altavan.mall.R;
import com.altavan.mall.generated.callback.OnClickListener;
import com.altavan.mall.model.rep.RepMallGoods;
import com.altavan.mall.ui.GoodsDetailActivity;

public class ActivityGoodsDetailBindingImpl extends ActivityGoodsDetailBinding implements OnClickListener.Listener {

  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  public static final SparseIntArray sViewsWithIds;

  // views
  @NonNull
  public final FrameLayout mboundView0;

  // listeners
  @Nullable
  public final View.OnClickListener mCallback1;

  /**
   * Bit 0x1 means goods changed, 0x2 means the proxy changed and 0x4 means a full invalidation.
   */
  public long mDirtyFlags = -1L;
  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Slots 5 to 11 are found by id; slots 0 to 4 have no entry here but are still read from the
    // mapped array in the constructor.
    sViewsWithIds.put(R.id.scroll_layout, 5);
    sViewsWithIds.put(R.id.goods_image_banner, 6);
    sViewsWithIds.put(R.id.goods_price, 7);
    sViewsWithIds.put(R.id.market_value, 8);
    sViewsWithIds.put(R.id.line, 9);
    sViewsWithIds.put(R.id.goods_image_list, 10);
    sViewsWithIds.put(R.id.title_bar, 11);
  }

  public ActivityGoodsDetailBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
  }

  public ActivityGoodsDetailBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
        // btnAction
        , (com.altavan.commlib.widget.alpha.AlphaTextView) bindings[4]
        // goodsImageBanner
        , (com.youth.banner.Banner) bindings[6]
        // goodsImageList
        , (androidx.recyclerview.widget.RecyclerView) bindings[10]
        // tvSubTitle
        , (TextView) bindings[1]
        // goodsPrice
        , (com.altavan.commlib.widget.GoodsPriceView) bindings[7]
        // btnBack
        , (com.altavan.commlib.widget.alpha.AlphaImageButton) bindings[2]
        // line
        , (android.view.View) bindings[9]
        // marketValue
        , (TextView) bindings[8]
        // scrollLayout
        , (androidx.core.widget.NestedScrollView) bindings[5]
        // titleBar
        , (android.widget.LinearLayout) bindings[11]
        // tvSubTitleAlt
        , (TextView) bindings[3]
        );
    this.btnAction.setTag(null);
    this.tvSubTitle.setTag(null);
    this.btnBack.setTag(null);
    this.mboundView0 = (android.widget.FrameLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.tvSubTitleAlt.setTag(null);
    setRootTag(root);
    // listeners
    mCallback1 = new com.altavan.mall.generated.callback.OnClickListener(this, 1);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Only 0x4 is set, but executeBindings tests the mask 0x5, so an invalidation refreshes the
      // subtitle text as well as attaching the listeners.
      mDirtyFlags = 4L;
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
    // Dispatches on the BR id; an id that matches neither variable returns false, so the caller
    // can tell it was not used.
    if (BR.goods == variableId) {
      setGoods((com.altavan.mall.model.rep.RepMallGoods) variable);
    }
    else if (BR.proxyClick == variableId) {
      setProxyClick((com.altavan.mall.ui.GoodsDetailActivity.ProxyClick) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setGoods(@Nullable RepMallGoods Goods) {
    this.goods = Goods;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.goods);
    super.requestRebind();
  }

  @Override
  public void setProxyClick(@Nullable GoodsDetailActivity.ProxyClick ProxyClick) {
    this.mProxyClick = ProxyClick;
    synchronized(this) {
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(BR.proxyClick);
    super.requestRebind();
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  public void executeBindings() {
    long dirtyFlags = 0;
    // Copying and clearing the flags in one locked step means a setter that runs during this pass
    // leaves its bit for the next pass.
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
        com.altavan.mall.model.rep.RepMallGoods goods = this.goods;
        java.lang.String goodsSubTitle = null;

        // Mask 0x5 means goods changed or a full invalidation. For example, after setGoods alone
        // the flags are 0x1: 0x1 & 0x5 is nonzero, so the subtitle is read, while 0x1 & 0x4 is
        // zero, so the listeners are left alone.
        if ((dirtyFlags & 0x5L) != 0) {

                if (goods != null) {
                    // read goods.subTitle
                    goodsSubTitle = goods.getSubTitle();
                }
        }
        // The listeners depend on no variable, so they are attached only on a full invalidation; a
        // proxy change needs no rebind here because the callback reads mProxyClick at click time.
        if ((dirtyFlags & 0x4L) != 0) {

            this.btnAction.setOnClickListener(mCallback1);
            com.altavan.mall.binding.ViewBinding.setBackPressOnClick(this.btnBack, true);
        }
        if ((dirtyFlags & 0x5L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvSubTitle, goodsSubTitle);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvSubTitleAlt, goodsSubTitle);
        }
  }
  // callback impls
  @Override
  public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {

    // Copying the field once means the null check and the call use the same object.
    GoodsDetailActivity.ProxyClick proxyClick = mProxyClick;
    // proxyClick != null
    boolean proxyClickJavaLangObjectNull = false;

    proxyClickJavaLangObjectNull = (proxyClick) != (null);
    if (proxyClickJavaLangObjectNull) {

        proxyClick.onBuyClick();
    }
  }
}
