/*
 * Binds one order line item to its row views: setOrderInfo stores an OrderInfo and marks dirty bit
 * 0x1, invalidateAll marks bit 0x2, and both schedule a rebind through requestRebind.
 * executeBindings later takes and clears those bits under the same lock and reads order,
 * orderItem, productIntegral and signDays. Null parts are replaced by defaults. The pass then
 * pushes texts, price, image and visibility into the views. Only whole-object replacement triggers
 * work, because no observable fields are tracked.
 */
package com.altavan.mall.databinding;

import android.view.View;

import com.altavan.mall.BR;
import com.altavan.mall.R;
import com.altavan.mall.binding.ViewBinding;

public class ItemOrderGoodsBindingImpl extends ItemOrderGoodsBinding  {

    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * R.id.layout maps to slot 7, so mapBindings also collects that FrameLayout, which has an id
     * but no bound expression. The 8 passed below is the slot count, covering indices 0 to 7.
     */
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.layout, 7);
    }
    public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    public ItemOrderGoodsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    public ItemOrderGoodsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatTextView) bindings[4]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
            , (android.widget.FrameLayout) bindings[7]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[5]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[6]
            , (com.facebook.drawee.view.SimpleDraweeView) bindings[1]
            );
        // Clears the tags mapBindings used to find each bound view. rootLayout comes from slot 0
        // and has its tag cleared right after it is assigned.
        this.priceText.setTag(null);
        this.nameText.setTag(null);
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.statusText.setTag(null);
        this.countText.setTag(null);
        this.totalText.setTag(null);
        this.goodsImage.setTag(null);
        setRootTag(root);
        // Replaces the all-ones initial flags with just 0x2, so the first executeBindings pass
        // sets every view even if orderInfo was never given.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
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

    /**
     * Routes the generic variable id to setOrderInfo. Any other id returns false and changes
     * nothing, and a value of another type fails at the cast.
     */
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        if (BR.orderInfo == variableId) {
            setOrderInfo((com.altavan.mall.model.rep.OrderInfo) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setOrderInfo(com.altavan.mall.model.rep.OrderInfo OrderInfo) {
        this.orderInfo = OrderInfo;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.orderInfo);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        // Reads and zeroes the flags in one locked step, so a setOrderInfo arriving mid-pass sets
        // a fresh bit for the next pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These defaults apply when data is missing: a null orderInfo or orderItem leaves the
        // texts null, the price 0f and the quantity 0. payType stays 0, which is not 3.
        float orderInfoOrderItemProductPrice = 0f;
        com.altavan.mall.model.rep.Order orderInfoOrder = null;
        java.lang.String countTextAndroidStringOrdersQuantityMQuantity = null;
        com.altavan.mall.model.rep.OrderItem orderInfoOrderItem = null;
        long orderInfoProductIntegral = 0L;
        boolean orderInfoOrderPayType3 = false;
        com.altavan.mall.model.rep.OrderInfo orderInfo = this.orderInfo;
        java.lang.String countText = null;
        java.lang.String orderInfoOrderItemProductName = null;
        int orderInfoOrderPayType = 0;
        java.lang.String orderInfoOrderItemAttr = null;
        java.lang.String orderInfoOrderItemProductPic = null;
        java.lang.String signDays = null;
        int orderInfoOrderItemQuantity = 0;

        // Mask 0x3 covers both the orderInfo bit and the invalidate bit, so either one recomputes
        // every value.
        if ((dirtyFlags & 0x3L) != 0) {



                if (orderInfo != null) {
                    // read orderInfo.order
                    orderInfoOrder = orderInfo.getOrder();
                    // read orderInfo.productIntegral
                    orderInfoProductIntegral = orderInfo.getProductIntegral();
                    // read orderInfo.signDays
                    signDays = orderInfo.getSignDays();
                    // read orderInfo.orderItem
                    orderInfoOrderItem = orderInfo.getOrderItem();
                }


                // payType is read only when order exists. Otherwise it stays 0 and the status text
                // stays hidden.
                if (orderInfoOrder != null) {
                    // read orderInfo.order.payType
                    orderInfoOrderPayType = orderInfoOrder.getPayType();
                }


                if (orderInfoOrderItem != null) {
                    // read orderInfo.orderItem.productName
                    orderInfoOrderItemProductName = orderInfoOrderItem.getProductName();
                    // read orderInfo.orderItem.productPrice
                    orderInfoOrderItemProductPrice = orderInfoOrderItem.getProductPrice();
                    // read orderInfo.orderItem.productPic
                    orderInfoOrderItemProductPic = orderInfoOrderItem.getProductPic();
                    // read orderInfo.orderItem.quantity
                    orderInfoOrderItemQuantity = orderInfoOrderItem.getQuantity();
                    // read orderInfo.orderItem.attr
                    orderInfoOrderItemAttr = orderInfoOrderItem.getAttr();
                }


                // read orderInfo.order.payType == 3
                orderInfoOrderPayType3 = orderInfoOrderPayType == 3;


                // read com.altavan.mall.R.string.mall_text_162;
                countText = statusText.getResources().getString(R.string.mall_text_162, signDays);


                // read "×" + orderInfo.orderItem.quantity
                countTextAndroidStringOrdersQuantityMQuantity = "×" + orderInfoOrderItemQuantity;
        }

        // Besides visibility, countText receives orderItem.attr and totalText the quantity string
        // (quantity 3 gives "×3"). statusText gets mall_text_162 formatted with signDays.
        if ((dirtyFlags & 0x3L) != 0) {

            // The price view and statusText take the same payType==3 test with opposite effects,
            // so only one of them shows.
            ViewBinding.setViewGone(this.priceText, orderInfoOrderPayType3);
            // Price and integral go to the adapter together. With orderItem null, this passes 0f
            // plus whatever productIntegral orderInfo holds.
            ViewBinding.setGoodsPrice(this.priceText, orderInfoOrderItemProductPrice, orderInfoProductIntegral);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.nameText, orderInfoOrderItemProductName);
            ViewBinding.setVisible(this.statusText, orderInfoOrderPayType3);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.statusText, countText);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.countText, orderInfoOrderItemAttr);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.totalText, countTextAndroidStringOrdersQuantityMQuantity);
            ViewBinding.setImageUrl(this.goodsImage, orderInfoOrderItemProductPic);
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): orderInfo
        flag 1 (0x2L): null
    flag mapping end*/
}
