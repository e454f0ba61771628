/*
 * Declares the sign-in screen's binding, with final references to its buttons, texts, list, banner
 * image and layouts. Each reference is assigned once in the constructor from views the subclass
 * maps. The view model and click proxy are kept in mutable fields, and their setters are left
 * abstract for concrete subclasses to implement.
 */
package com.altavan.mall.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.altavan.commlib.widget.alpha.AlphaImageButton;
import com.altavan.mall.ui.SignInActivity;
import com.altavan.mall.viewmodel.SurprisedViewModel;

public abstract class ActivitySginInBinding extends ViewDataBinding {

  public SurprisedViewModel mViewModel;

  public SignInActivity.ProxyClick mProxyClick;

  public final AlphaImageButton backButton;

  public final AlphaImageButton closeButton;

  public final TextView dayText;

  public final LinearLayout contentLayout;

  public final View divider;

  public final AlphaImageButton shareButton;

  public final RecyclerView signList;

  public final SimpleDraweeView bannerImage;

  public final ConstraintLayout mainLayout;

  public final TextView pointsText;

  public final TextView titleText;

  /**
   * _localFieldCount tells the base binding how many observable slots the subclass will use.
   */
  public ActivitySginInBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AlphaImageButton backButton, AlphaImageButton closeButton, TextView dayText,
      LinearLayout contentLayout, View divider, AlphaImageButton shareButton, RecyclerView signList,
      SimpleDraweeView bannerImage, ConstraintLayout mainLayout, TextView pointsText,
      TextView titleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.backButton = backButton;
    this.closeButton = closeButton;
    this.dayText = dayText;
    this.contentLayout = contentLayout;
    this.divider = divider;
    this.shareButton = shareButton;
    this.signList = signList;
    this.bannerImage = bannerImage;
    this.mainLayout = mainLayout;
    this.pointsText = pointsText;
    this.titleText = titleText;
  }

  /**
   * Both setters are abstract; the subclass decides how a new proxy or view model is stored and
   * redrawn.
   */
  public abstract void setProxyClick(SignInActivity.ProxyClick proxyClick);

  public abstract void setViewModel(SurprisedViewModel viewModel);
}
