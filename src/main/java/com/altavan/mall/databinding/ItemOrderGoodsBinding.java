/*
 * Holds final references to an item view's text fields, a FrameLayout and a SimpleDraweeView, all
 * assigned once by the constructor. It also holds an OrderInfo variable that a subclass sets
 * through setOrderInfo.
 */
package com.altavan.mall.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import com.facebook.drawee.view.SimpleDraweeView;
import com.altavan.mall.model.rep.OrderInfo;

public abstract class ItemOrderGoodsBinding extends ViewDataBinding {
    @NonNull
    public final AppCompatTextView nameText;
    @NonNull
    public final AppCompatTextView priceText;
    @NonNull
    public final FrameLayout goodsLayout;
    @NonNull
    public final AppCompatTextView statusText;
    @NonNull
    public final AppCompatTextView countText;
    @NonNull
    public final AppCompatTextView totalText;
    @NonNull
    public final SimpleDraweeView goodsImage;
    // variables
    public OrderInfo orderInfo;

    /**
     * Parameters follow the order name, price, goods layout, status, count, total, image, which
     * differs from the field order. A subclass must match this order when passing its views.
     */
    public ItemOrderGoodsBinding(Object _bindingComponent, View _root, int _localFieldCount, AppCompatTextView nameText, AppCompatTextView priceText, FrameLayout goodsLayout, AppCompatTextView statusText, AppCompatTextView countText, AppCompatTextView totalText, SimpleDraweeView goodsImage) {
        super(_bindingComponent, _root, _localFieldCount);
        this.nameText = nameText;
        this.priceText = priceText;
        this.goodsLayout = goodsLayout;
        this.statusText = statusText;
        this.countText = countText;
        this.totalText = totalText;
        this.goodsImage = goodsImage;
    }
    /**
     * Abstract, so whether setting an order marks the item for rebinding is left to the subclass.
     */
    public abstract void setOrderInfo(@Nullable OrderInfo orderInfo);
}
