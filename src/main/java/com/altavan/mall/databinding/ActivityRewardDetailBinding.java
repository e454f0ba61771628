/*
 * Declares the reward detail screen's binding: final fields for its back button, reward list,
 * picture view and count text, each set once by the constructor. It also holds the SignChildBean
 * variable that a concrete subclass stores through setSignChild.
 */
package com.altavan.mall.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.altavan.commlib.widget.alpha.AlphaImageButton;
import com.altavan.mall.model.SignChildBean;

public abstract class ActivityRewardDetailBinding extends ViewDataBinding {

  /**
   * Holds the bean last given to the subclass's setter; null before one is set.
   */
  public SignChildBean mSignChild;

  public final AlphaImageButton backButton;

  public final RecyclerView rewardList;

  public final SimpleDraweeView pictureView;

  public final TextView countText;

  public ActivityRewardDetailBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AlphaImageButton backButton, RecyclerView rewardList, SimpleDraweeView pictureView,
      TextView countText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.backButton = backButton;
    this.rewardList = rewardList;
    this.pictureView = pictureView;
    this.countText = countText;
  }

  public abstract void setSignChild(SignChildBean signChild);
}
