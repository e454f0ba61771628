/*
 * Holds typed references to the order detail screen's views: the order status, receiver name and
 * phone, shop, order number and time, payment type, freight, totals, remark, three action buttons
 * and several dividers. The goods row comes from an included layout, so it is held as its own
 * binding rather than as a view. It also declares two bindable values, a click proxy and an order
 * view model, with abstract setters for the subclass to store and apply.
 */
package com.altavan.mall.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.facebook.drawee.view.SimpleDraweeView;
import com.altavan.commlib.widget.alpha.AlphaImageButton;
import com.altavan.commlib.widget.alpha.AlphaTextView;
import com.altavan.mall.ui.OrderDetailActivity;
import com.altavan.mall.viewmodel.OrderViewModel;

public abstract class ActivityOrderDetailBinding extends ViewDataBinding {
  @NonNull
  public final View viewDivider;

  @NonNull
  public final AppCompatTextView tvOrderStatus;

  @NonNull
  public final RelativeLayout rlAddress;

  @NonNull
  public final LinearLayout llBottom;

  @NonNull
  public final AlphaImageButton btnBack;

  @NonNull
  public final ConstraintLayout clInfo;

  @NonNull
  public final AlphaTextView tvReceiverName;

  /**
   * Binding for the nested goods layout; its views are reached through that binding's own fields.
   */
  @NonNull
  public final ItemOrderGoodsBinding includeGoods;

  @NonNull
  public final AppCompatImageView ivIcon;

  @NonNull
  public final AlphaTextView tvReceiverPhone;

  @NonNull
  public final AppCompatTextView tvOrderNo;

  @NonNull
  public final AppCompatTextView tvOrderTime;

  @NonNull
  public final View divider1;

  @NonNull
  public final View divider2;

  @NonNull
  public final AppCompatTextView tvPayType;

  @NonNull
  public final AppCompatTextView tvFreight;

  @NonNull
  public final AppCompatTextView tvTotal;

  @NonNull
  public final AppCompatTextView tvPayAmount;

  @NonNull
  public final View divider3;

  @NonNull
  public final AppCompatTextView tvAction1;

  @NonNull
  public final AppCompatTextView tvAction2;

  @NonNull
  public final AppCompatTextView tvAction3;

  @NonNull
  public final SimpleDraweeView ivShop;

  @NonNull
  public final AlphaTextView tvShopName;

  @NonNull
  public final View divider4;

  @NonNull
  public final AlphaTextView tvCopy;

  @NonNull
  public final AppCompatTextView tvTime;

  @NonNull
  public final AppCompatTextView tvRemark;

  /**
   * Click target for this screen's actions, set through setProxyClick.
   */
  public OrderDetailActivity.ProxyClick mProxyClick;

  /**
   * Order view model set through setViewModel; the subclass decides which views read from it.
   */
  public OrderViewModel mViewModel;

  /**
   * Takes every view already resolved, in parameter order. Several parameters share a type, so
   * passing two of them in the wrong order still compiles and silently swaps those fields.
   */
  public ActivityOrderDetailBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View viewDivider, AppCompatTextView tvOrderStatus, RelativeLayout rlAddress,
      LinearLayout llBottom, AlphaImageButton btnBack, ConstraintLayout clInfo,
      AlphaTextView tvReceiverName, ItemOrderGoodsBinding includeGoods, AppCompatImageView ivIcon,
      AlphaTextView tvReceiverPhone, AppCompatTextView tvOrderNo, AppCompatTextView tvOrderTime,
      View divider1, View divider2, AppCompatTextView tvPayType, AppCompatTextView tvFreight,
      AppCompatTextView tvTotal, AppCompatTextView tvPayAmount, View divider3,
      AppCompatTextView tvAction1, AppCompatTextView tvAction2, AppCompatTextView tvAction3,
      SimpleDraweeView ivShop, AlphaTextView tvShopName, View divider4, AlphaTextView tvCopy,
      AppCompatTextView tvTime, AppCompatTextView tvRemark) {
    super(_bindingComponent, _root, _localFieldCount);
    this.viewDivider = viewDivider;
    this.tvOrderStatus = tvOrderStatus;
    this.rlAddress = rlAddress;
    this.llBottom = llBottom;
    this.btnBack = btnBack;
    this.clInfo = clInfo;
    this.tvReceiverName = tvReceiverName;
    this.includeGoods = includeGoods;
    this.ivIcon = ivIcon;
    this.tvReceiverPhone = tvReceiverPhone;
    this.tvOrderNo = tvOrderNo;
    this.tvOrderTime = tvOrderTime;
    this.divider1 = divider1;
    this.divider2 = divider2;
    this.tvPayType = tvPayType;
    this.tvFreight = tvFreight;
    this.tvTotal = tvTotal;
    this.tvPayAmount = tvPayAmount;
    this.divider3 = divider3;
    this.tvAction1 = tvAction1;
    this.tvAction2 = tvAction2;
    this.tvAction3 = tvAction3;
    this.ivShop = ivShop;
    this.tvShopName = tvShopName;
    this.divider4 = divider4;
    this.tvCopy = tvCopy;
    this.tvTime = tvTime;
    this.tvRemark = tvRemark;
  }

  public abstract void setProxyClick(@Nullable OrderDetailActivity.ProxyClick proxyClick);

  public abstract void setViewModel(@Nullable OrderViewModel viewModel);
}
