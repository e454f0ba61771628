/*
 * Holds typed references to the goods detail screen's views: image banner and list, price, market
 * value, two subtitles, back and action buttons, and the scroll and title containers. It also
 * declares two bindable values, a goods record and a click proxy, with abstract setters. The
 * subclass stores these values, marks them dirty and applies them to the views on its next bind
 * pass.
 */
package com.altavan.mall.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.altavan.commlib.widget.GoodsPriceView;
import com.altavan.commlib.widget.alpha.AlphaImageButton;
import com.altavan.commlib.widget.alpha.AlphaTextView;
import com.altavan.mall.model.rep.RepMallGoods;
import com.altavan.mall.ui.GoodsDetailActivity;
import com.youth.banner.Banner;

public abstract class ActivityGoodsDetailBinding extends ViewDataBinding {
  @NonNull
  public final AlphaTextView btnAction;

  @NonNull
  public final Banner goodsImageBanner;

  @NonNull
  public final RecyclerView goodsImageList;

  @NonNull
  public final TextView tvSubTitle;

  @NonNull
  public final GoodsPriceView goodsPrice;

  @NonNull
  public final AlphaImageButton btnBack;

  @NonNull
  public final View line;

  @NonNull
  public final TextView marketValue;

  @NonNull
  public final NestedScrollView scrollLayout;

  @NonNull
  public final LinearLayout titleBar;

  @NonNull
  public final TextView tvSubTitleAlt;

  /**
   * Click target for the action button, set through setProxyClick; when it is null, clicks on the
   * button do nothing.
   */
  public GoodsDetailActivity.ProxyClick mProxyClick;

  /**
   * Goods record whose subtitle fills both subtitle views; a null record leaves both with null
   * text.
   */
  public RepMallGoods goods;

  public ActivityGoodsDetailBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AlphaTextView btnAction, Banner goodsImageBanner, RecyclerView goodsImageList,
      TextView tvSubTitle, GoodsPriceView goodsPrice, AlphaImageButton btnBack, View line,
      TextView marketValue, NestedScrollView scrollLayout, LinearLayout titleBar,
      TextView tvSubTitleAlt) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnAction = btnAction;
    this.goodsImageBanner = goodsImageBanner;
    this.goodsImageList = goodsImageList;
    this.tvSubTitle = tvSubTitle;
    this.goodsPrice = goodsPrice;
    this.btnBack = btnBack;
    this.line = line;
    this.marketValue = marketValue;
    this.scrollLayout = scrollLayout;
    this.titleBar = titleBar;
    this.tvSubTitleAlt = tvSubTitleAlt;
  }

  /**
   * Setting the proxy only records it and schedules a rebind; the views change when bindings next
   * execute.
   */
  public abstract void setProxyClick(@Nullable GoodsDetailActivity.ProxyClick proxyClick);

  public abstract void setGoods(@Nullable RepMallGoods goods);
}
