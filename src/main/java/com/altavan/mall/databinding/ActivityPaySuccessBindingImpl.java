/*
 * Shows a payment result by turning a PayResult's integral, money and payType into the visibility
 * of three views, an order-number text and a status title. Its two click callbacks both forward to
 * ProxyClick.onBackToHomeClick. Setters raise bits in mDirtyFlags and request a rebind.
 * executeBindings then takes and clears those bits under the lock, recomputes the payResult values
 * when bit 0x2 or 0x8 is set, and attaches listeners only when bit 0x8 is set. Bit 0x8 is set by
 * invalidateAll.
 */
package com.altavan.mall.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.altavan.mall.BR;
import com.altavan.mall.R;

public class ActivityPaySuccessBindingImpl extends ActivityPaySuccessBinding implements com.altavan.mall.generated.callback.OnClickListener.Listener {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Views in this map get slots 9 to 18 of the 19-slot bindings array. Slots 0 to 8 are the
        // tagged views whose tags the constructor resets.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.pay_success_icon, 9);
        sViewsWithIds.put(R.id.layout, 10);
        sViewsWithIds.put(R.id.icon_integral, 11);
        sViewsWithIds.put(R.id.content_layout, 12);
        sViewsWithIds.put(R.id.picked_goods_group, 13);
        sViewsWithIds.put(R.id.picked_goods_title, 14);
        sViewsWithIds.put(R.id.picked_goods_list, 15);
        sViewsWithIds.put(R.id.like_goods_group, 16);
        sViewsWithIds.put(R.id.like_goods_title, 17);
        sViewsWithIds.put(R.id.like_goods_list, 18);
    }
    /**
     * mCallback1 goes on homeButton and mCallback2 on closeButton. Each one calls
     * _internalCallbackOnClick with its own source id, 1 or 2.
     */
    public final android.view.View.OnClickListener mCallback1;
    public final android.view.View.OnClickListener mCallback2;
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ActivityPaySuccessBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The size 19 must cover the highest slot index used, 18, or the constructor's array reads
        // would go out of bounds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
    }
    public ActivityPaySuccessBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 reserves one observable local field, id 0, which onFieldChange treats as the view
        // model.
        super(bindingComponent, root, 1
            , (android.widget.TextView) bindings[5]
            , (com.altavan.commlib.widget.alpha.AlphaTextView) bindings[7]
            , (com.altavan.commlib.widget.alpha.AlphaImageButton) bindings[1]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[12]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[11]
            , (androidx.constraintlayout.widget.Group) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[10]
            , (androidx.constraintlayout.widget.Group) bindings[16]
            , (androidx.recyclerview.widget.RecyclerView) bindings[18]
            , (android.widget.TextView) bindings[17]
            , (com.altavan.commlib.widget.alpha.AlphaTextView) bindings[8]
            , (android.widget.TextView) bindings[6]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[9]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
            , (androidx.constraintlayout.widget.Group) bindings[13]
            , (androidx.recyclerview.widget.RecyclerView) bindings[15]
            , (android.widget.TextView) bindings[14]
            );
        this.closeButton.setTag(null);
        this.homeButton.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.orderGroup.setTag(null);
        this.orderNoText.setTag(null);
        this.payTypeText.setTag(null);
        this.statusTitle.setTag(null);
        this.titleText.setTag(null);
        this.viewOrderButton.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new com.altavan.mall.generated.callback.OnClickListener(this, 1);
        mCallback2 = new com.altavan.mall.generated.callback.OnClickListener(this, 2);
        // Sets bit 0x8 so the first executeBindings pass runs both the payResult block (mask 0xa
        // includes 0x8) and the listener block.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assigns rather than ORs, so any pending bits are replaced by 0x8 alone.
                // Nothing is lost, because every mask tested in executeBindings (0xa and 0x8)
                // includes 0x8.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any bit left set means a change not yet applied. executeBindings zeroes the field
            // when it takes the snapshot.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.payResult == variableId) {
            setPayResult((com.altavan.mall.model.PayResult) variable);
        }
        else if (BR.viewModel == variableId) {
            setViewModel((com.altavan.mall.viewmodel.PaySuccessViewModel) variable);
        }
        else if (BR.proxyClick == variableId) {
            setProxyClick((com.altavan.mall.ui.PaySuccessActivity.ProxyClick) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setPayResult(@Nullable com.altavan.mall.model.PayResult PayResult) {
        // The value is stored before bit 0x2 is raised, so a rebind running right after sees the
        // new PayResult.
        this.mPayResult = PayResult;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.payResult);
        super.requestRebind();
    }
    @Override
    public void setViewModel(@Nullable com.altavan.mall.viewmodel.PaySuccessViewModel ViewModel) {
        // Only stores the reference. Unlike the other two setters it raises no dirty bit, sends no
        // notification and requests no rebind.
        this.mViewModel = ViewModel;
    }
    @Override
    public void setProxyClick(@Nullable com.altavan.mall.ui.PaySuccessActivity.ProxyClick ProxyClick) {
        // No block in executeBindings tests bit 0x4. The click callbacks read mProxyClick when the
        // click happens, so a new handler takes effect without a rebind.
        this.mProxyClick = ProxyClick;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.proxyClick);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local field 0 is handled. Any other id reports no change.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((com.altavan.mall.viewmodel.PaySuccessViewModel) object, fieldId);
        }
        return false;
    }
    public final boolean onChangeViewModel(com.altavan.mall.viewmodel.PaySuccessViewModel ViewModel, int fieldId) {
        // Only a whole-object change (BR._all) marks bit 0x1. A change to a single property
        // returns false and triggers no rebind.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        // The flags are taken and cleared under one lock. A setter running during execution then
        // sets bits for the next pass instead of having them wiped.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean payResultPayTypeInt1 = false;
        boolean payResultIntegralLong0 = false;
        boolean payResultIntegralLong0Not = false;
        java.lang.String payResultIntegralLongString = null;
        java.lang.String payResultPayTypeInt1StatusTitleMallText29StatusTitleMallText107 = null;
        boolean payResultMoneyFloat0f = false;
        boolean payResultMoneyFloat0fNot = false;
        float payResultMoney = 0.0f;
        // The field is read once into a local, so every derived value in this pass comes from the
        // same object.
        com.altavan.mall.model.PayResult payResult = mPayResult;

        if ((dirtyFlags & 0xaL) != 0) {
                long payResultIntegral = 0L;
                int payResultPayType = 0;

                // With a null payResult the defaults stand: integral 0, money 0f, payType 0. The
                // pass then shows order text "0", hides titleText, orderGroup and payTypeText, and
                // uses mall_text_107 as the status title.
                if (payResult != null) {
                    // read payResult.integral
                    payResultIntegral = payResult.getIntegral();
                    // read payResult.money
                    payResultMoney = payResult.getMoney();
                    // read payResult.payType
                    payResultPayType = payResult.getPayType();
                }

                // read String.valueOf(payResult.integral)
                payResultIntegralLongString = java.lang.String.valueOf(payResultIntegral);
                // read (payResult.integral) > (0)
                payResultIntegralLong0 = (payResultIntegral) > (0L);
                // read (payResult.money) > (0.0f)
                payResultMoneyFloat0f = (payResultMoney) > (0.0f);
                // read (payResult.payType) == (1)
                payResultPayTypeInt1 = (payResultPayType) == (1);
            // These branch bits only record which side of each condition was taken. Later checks
            // in this method test only 0xa and 0x8.
            if((dirtyFlags & 0xaL) != 0) {
                if(payResultIntegralLong0) {
                        dirtyFlags |= 0x200L;
                }
                else {
                        dirtyFlags |= 0x100L;
                }
            }
            if((dirtyFlags & 0xaL) != 0) {
                if(payResultMoneyFloat0f) {
                        // 0x2080 sets both money-true bits, 0x80 and 0x2000, because money > 0
                        // feeds two separate expressions.
                        dirtyFlags |= 0x2080L;
                }
                else {
                        dirtyFlags |= 0x1040L;
                }
            }
            if((dirtyFlags & 0xaL) != 0) {
                if(payResultPayTypeInt1) {
                        dirtyFlags |= 0x800L;
                }
                else {
                        dirtyFlags |= 0x400L;
                }
            }

                // read !((payResult.integral) > (0))
                payResultIntegralLong0Not = !payResultIntegralLong0;
                // read !((payResult.money) > (0.0f))
                payResultMoneyFloat0fNot = !payResultMoneyFloat0f;
                // read (payResult.payType) == (1) ? @string/mall_text_29 : @string/mall_text_107
                payResultPayTypeInt1StatusTitleMallText29StatusTitleMallText107 = ((payResultPayTypeInt1) ? (statusTitle.getResources().getString(R.string.mall_text_29)) : (statusTitle.getResources().getString(R.string.mall_text_107)));
        }
        // Example: money 12.5 with integral 30 shows titleText and orderGroup. Money 12.5 with
        // integral 0 hides both. Money 0 with integral 30 hides titleText but shows orderGroup.
        boolean payResultMoneyFloat0fPayResultIntegralLong0Not = false;
        if ((dirtyFlags & 0xaL) != 0) {
                boolean payResultMoneyFloat0fPayResultIntegralLong0 = false;

                // read (payResult.money) > (0.0f) ? (payResult.integral) > (0) : false
                if (payResultMoneyFloat0f) {
                    // This is money > 0 ? integral > 0 : false, which is the same as a logical AND
                    // of the two tests.
                    payResultMoneyFloat0fPayResultIntegralLong0 = payResultIntegralLong0;
                }
            if((dirtyFlags & 0xaL) != 0) {
                if(payResultMoneyFloat0fPayResultIntegralLong0) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }

                payResultMoneyFloat0fPayResultIntegralLong0Not = !payResultMoneyFloat0fPayResultIntegralLong0;
        }
        if ((dirtyFlags & 0xaL) != 0) {
            // Each setViewGone call receives the negated condition, so a view is passed true when
            // its condition fails.
            com.altavan.mall.binding.ViewBinding.setViewGone(this.titleText, payResultMoneyFloat0fPayResultIntegralLong0Not);
            com.altavan.mall.binding.ViewBinding.setViewGone(this.orderGroup, payResultIntegralLong0Not);
            // orderNoText is given String.valueOf of the integral value. For example, integral 30
            // produces "30".
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.orderNoText, payResultIntegralLongString);
            com.altavan.mall.binding.ViewBinding.setViewGone(this.payTypeText, payResultMoneyFloat0fNot);
            // payTypeText gets both its visibility and its formatted amount from the same money
            // value.
            com.altavan.mall.binding.ViewBinding.setGoodsPrice(this.payTypeText, payResultMoney, 0L);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.statusTitle, payResultPayTypeInt1StatusTitleMallText29StatusTitleMallText107);
        }
        // This block runs only on a pass where bit 0x8 is set. setPayResult and setProxyClick
        // alone never re-attach listeners.
        if ((dirtyFlags & 0x8L) != 0) {
            this.homeButton.setOnClickListener(mCallback1);
            // viewOrderButton gets no proxy callback. Its click handling is left to
            // setBackPressOnClick.
            com.altavan.mall.binding.ViewBinding.setBackPressOnClick(this.viewOrderButton, true);
            this.closeButton.setOnClickListener(mCallback2);
        }
    }
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // Both source ids call onBackToHomeClick, so the home and close buttons act the same. A
        // null handler makes the click do nothing.
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                // proxyClick
                com.altavan.mall.ui.PaySuccessActivity.ProxyClick proxyClick = mProxyClick;
                // proxyClick != null
                boolean proxyClickJavaLangObjectNull = (proxyClick) != (null);
                if (proxyClickJavaLangObjectNull) {
                    proxyClick.onBackToHomeClick();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                // proxyClick
                com.altavan.mall.ui.PaySuccessActivity.ProxyClick proxyClick = mProxyClick;
                // proxyClick != null
                boolean proxyClickJavaLangObjectNull = (proxyClick) != (null);
                if (proxyClickJavaLangObjectNull) {
                    proxyClick.onBackToHomeClick();
                }
                break;
            }
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): payResult
        flag 2 (0x4L): proxyClick
        flag 3 (0x8L): null
        flag 4 (0x10L): (payResult.money) > (0.0f) ? (payResult.integral) > (0) : false is false
        flag 5 (0x20L): (payResult.money) > (0.0f) ? (payResult.integral) > (0) : false is true
        flag 6 (0x40L): (payResult.money) > (0.0f) is false
        flag 7 (0x80L): (payResult.money) > (0.0f) is true
        flag 8 (0x100L): (payResult.integral) > (0) is false
        flag 9 (0x200L): (payResult.integral) > (0) is true
        flag 10 (0x400L): (payResult.payType) == (1) is false
        flag 11 (0x800L): (payResult.payType) == (1) is true
        flag 12 (0x1000L): (payResult.money) > (0.0f) is false
        flag 13 (0x2000L): (payResult.money) > (0.0f) is true
    flag mapping end*/
}
