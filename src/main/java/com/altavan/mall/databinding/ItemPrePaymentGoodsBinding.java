/*
 * Declares the view fields and the product variable for a pre-payment goods row, filled once
 * through the constructor. The subclass supplies setProduct and the binding logic.
 */
package com.altavan.mall.databinding;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import com.facebook.drawee.view.SimpleDraweeView;
import com.altavan.mall.model.OrderProduct;

public abstract class ItemPrePaymentGoodsBinding extends ViewDataBinding {
    public final AppCompatTextView priceView;
    public final AppCompatTextView nameView;
    public final AppCompatTextView attrView;
    public final AppCompatTextView quantityView;
    public final SimpleDraweeView productImage;
    /**
     * Holds the last product passed to setProduct, which executeBindings reads. It may be null.
     */
    public OrderProduct mProduct;

    public ItemPrePaymentGoodsBinding(Object _bindingComponent, View _root, int _localFieldCount
        , AppCompatTextView priceView, AppCompatTextView nameView, AppCompatTextView attrView
        , AppCompatTextView quantityView, SimpleDraweeView productImage
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.priceView = priceView;
        this.nameView = nameView;
        this.attrView = attrView;
        this.quantityView = quantityView;
        this.productImage = productImage;
    }

    /**
     * Implementations store the product and schedule a rebind rather than updating views at once.
     */
    public abstract void setProduct(OrderProduct product);

}
