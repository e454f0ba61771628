/*
 * Base binding for the pay-success screen. It holds the layout's views, assigned once in the
 * constructor, together with three variables: a PaySuccessViewModel, a
 * PaySuccessActivity.ProxyClick and a PayResult. Each variable has an abstract setter that a
 * concrete binding implements. Callers supply values through those setters, and the fields stay
 * null until then.
 */
package com.altavan.mall.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.altavan.commlib.widget.alpha.AlphaImageButton;
import com.altavan.commlib.widget.alpha.AlphaTextView;
import com.altavan.mall.model.PayResult;
import com.altavan.mall.ui.PaySuccessActivity;
import com.altavan.mall.viewmodel.PaySuccessViewModel;

public abstract class ActivityPaySuccessBinding extends ViewDataBinding {
  public final TextView titleText;

  public final AlphaTextView viewOrderButton;

  public final AlphaImageButton closeButton;

  public final ConstraintLayout contentLayout;

  public final AppCompatImageView successIcon;

  public final Group orderGroup;

  public final TextView orderNoText;

  public final ConstraintLayout bottomLayout;

  public final Group recommendGroup;

  public final RecyclerView recommendList;

  public final TextView priceText;

  public final AlphaTextView homeButton;

  public final TextView payTypeText;

  public final AppCompatImageView checkIcon;

  public final AppCompatTextView statusTitle;

  public final Group adGroup;

  public final RecyclerView goodsList;

  public final TextView amountText;

  /**
   * The variable fields are not final so the setters can replace them; each holds null until its
   * setter runs.
   */
  public PaySuccessViewModel mViewModel;

  public PaySuccessActivity.ProxyClick mProxyClick;

  public PayResult mPayResult;

  public ActivityPaySuccessBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView titleText, AlphaTextView viewOrderButton, AlphaImageButton closeButton,
      ConstraintLayout contentLayout, AppCompatImageView successIcon, Group orderGroup,
      TextView orderNoText, ConstraintLayout bottomLayout, Group recommendGroup,
      RecyclerView recommendList, TextView priceText, AlphaTextView homeButton,
      TextView payTypeText, AppCompatImageView checkIcon, AppCompatTextView statusTitle,
      Group adGroup, RecyclerView goodsList, TextView amountText) {
    // The views are assigned right after the base constructor, and the variables are left for the
    // abstract setters below.
    super(_bindingComponent, _root, _localFieldCount);
    this.titleText = titleText;
    this.viewOrderButton = viewOrderButton;
    this.closeButton = closeButton;
    this.contentLayout = contentLayout;
    this.successIcon = successIcon;
    this.orderGroup = orderGroup;
    this.orderNoText = orderNoText;
    this.bottomLayout = bottomLayout;
    this.recommendGroup = recommendGroup;
    this.recommendList = recommendList;
    this.priceText = priceText;
    this.homeButton = homeButton;
    this.payTypeText = payTypeText;
    this.checkIcon = checkIcon;
    this.statusTitle = statusTitle;
    this.adGroup = adGroup;
    this.goodsList = goodsList;
    this.amountText = amountText;
  }

  /**
   * Supplies the view model that the screen binds against.
   */
  public abstract void setViewModel(PaySuccessViewModel viewModel);

  public abstract void setProxyClick(PaySuccessActivity.ProxyClick proxyClick);

  /**
   * Supplies the payment result shown on the screen; it may be set apart from the view model.
   */
  public abstract void setPayResult(PayResult payResult);
}
