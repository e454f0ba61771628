/*
 * Declares the binding contract for a pre-payment detail screen. It holds final references to the
 * screen's views and to one nested item binding, all supplied by a subclass constructor. It also
 * holds the view model and click-proxy variables, which subclasses assign through the two abstract
 * setters. Subclasses map the layout's views, pass them here, and decide how setting a variable
 * triggers a rebind.
 */
package com.altavan.mall.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.altavan.commlib.widget.alpha.AlphaConstraintLayout;
import com.altavan.commlib.widget.alpha.AlphaImageButton;
import com.altavan.commlib.widget.alpha.AlphaTextView;
import com.altavan.mall.ui.PrePaymentDetailActivity;
import com.altavan.mall.viewmodel.PrePaymentViewModel;
import com.altavan.mall.weight.OrderPaymentView;

public abstract class ActivityPrePaymentDetailBinding extends ViewDataBinding {
  @NonNull
  public final AlphaConstraintLayout containerLayout;

  @NonNull
  public final AppCompatTextView titleText;

  @NonNull
  public final AppCompatTextView subtitleText;

  @NonNull
  public final AlphaImageButton backButton;

  @NonNull
  public final AlphaTextView actionText;

  @NonNull
  public final TextView orderNumberText;

  @NonNull
  public final ImageView statusIcon;

  @NonNull
  public final TextView dateText;

  @NonNull
  public final TextView priceText;

  /**
   * This is a binding object rather than a view, so the nested item's own views are reached
   * through it.
   */
  @NonNull
  public final ItemPrePaymentGoodsBinding goodsItemBinding;

  @NonNull
  public final View divider;

  @NonNull
  public final TextView totalText;

  @NonNull
  public final TextView discountText;

  @NonNull
  public final OrderPaymentView paymentView;

  @NonNull
  public final TextView payTypeText;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final AlphaTextView submitButton;

  @NonNull
  public final TextView noteText;

  @NonNull
  public final View separatorTop;

  @NonNull
  public final TextView feeText;

  @NonNull
  public final TextView addressText;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final View dividerBottom;

  @NonNull
  public final View dividerMiddle;

  @NonNull
  public final TextView countText;

  @NonNull
  public final View footerDivider;

  @NonNull
  public final AppCompatTextView hintText;

  @NonNull
  public final AppCompatTextView tipText;

  /**
   * These start null and stay null until a subclass setter assigns them. Code reading them must
   * allow for null.
   */
  public PrePaymentViewModel mViewModel;

  /**
   * Click handlers on this screen reach the activity through this proxy. A subclass may read it at
   * click time rather than at bind time.
   */
  public PrePaymentDetailActivity.ProxyClick mProxyClick;

  /**
   * Arguments are assigned by position. A subclass must pass views in exactly this order, or
   * same-typed fields such as the TextViews would silently receive the wrong view.
   * _localFieldCount sets how many observable slots ViewDataBinding tracks.
   */
  public ActivityPrePaymentDetailBinding(Object _bindingComponent, View _root,
      int _localFieldCount, AlphaConstraintLayout containerLayout, AppCompatTextView titleText,
      AppCompatTextView subtitleText, AlphaImageButton backButton, AlphaTextView actionText,
      TextView orderNumberText, ImageView statusIcon, TextView dateText, TextView priceText,
      ItemPrePaymentGoodsBinding goodsItemBinding, View divider, TextView totalText,
      TextView discountText, OrderPaymentView paymentView, TextView payTypeText,
      ConstraintLayout contentLayout, AlphaTextView submitButton, TextView noteText,
      View separatorTop, TextView feeText, TextView addressText, TextView nameText,
      View dividerBottom, View dividerMiddle, TextView countText, View footerDivider,
      AppCompatTextView hintText, AppCompatTextView tipText) {
    // The super call must come first. Each final field is then assigned exactly once here and
    // cannot change later.
    super(_bindingComponent, _root, _localFieldCount);
    this.containerLayout = containerLayout;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.backButton = backButton;
    this.actionText = actionText;
    this.orderNumberText = orderNumberText;
    this.statusIcon = statusIcon;
    this.dateText = dateText;
    this.priceText = priceText;
    this.goodsItemBinding = goodsItemBinding;
    this.divider = divider;
    this.totalText = totalText;
    this.discountText = discountText;
    this.paymentView = paymentView;
    this.payTypeText = payTypeText;
    this.contentLayout = contentLayout;
    this.submitButton = submitButton;
    this.noteText = noteText;
    this.separatorTop = separatorTop;
    this.feeText = feeText;
    this.addressText = addressText;
    this.nameText = nameText;
    this.dividerBottom = dividerBottom;
    this.dividerMiddle = dividerMiddle;
    this.countText = countText;
    this.footerDivider = footerDivider;
    this.hintText = hintText;
    this.tipText = tipText;
  }

  /**
   * The implementation decides whether setting the view model marks bindings dirty and requests a
   * rebind. Callers should not assume the view refreshes immediately.
   */
  public abstract void setViewModel(@Nullable PrePaymentViewModel viewModel);

  /**
   * Passing null is allowed. Callbacks that read this field should then skip the call instead of
   * failing.
   */
  public abstract void setProxyClick(@Nullable PrePaymentDetailActivity.ProxyClick proxyClick);
}
