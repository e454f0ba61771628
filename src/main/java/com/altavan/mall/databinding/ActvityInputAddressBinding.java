/*
 * Declares the typed view references and the three bindable variables for the address-entry
 * layout, and leaves the setters for a concrete subclass to implement. The constructor stores each
 * view the subclass passes in. It forwards the component, the root and the observable slot count
 * to ViewDataBinding.
 */
package com.altavan.mall.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.altavan.commlib.widget.alpha.AlphaImageButton;
import com.altavan.commlib.widget.alpha.AlphaTextView;
import com.altavan.mall.holder.InputEditTextHolder;
import com.altavan.mall.holder.InputTextHolder;
import com.altavan.mall.model.rep.RepReward;
import com.altavan.mall.ui.InputAddressActivity;
import com.altavan.mall.viewmodel.InputAddressViewModel;

public abstract class ActvityInputAddressBinding extends ViewDataBinding {
  public final AlphaTextView describeText;

  public final AlphaImageButton backButton;

  public final AlphaTextView submitButton;

  public final InputEditTextHolder address1Input;

  public final InputEditTextHolder address2Input;

  public final InputTextHolder areaInput;

  public final InputTextHolder cityInput;

  public final InputEditTextHolder postCodeInput;

  public final InputTextHolder countryInput;

  public final InputEditTextHolder mobileInput;

  public final InputEditTextHolder nameInput;

  /**
   * The view model whose LiveData values drive the form. The subclass assigns it in setViewModel,
   * reads it while binding, and reads it again whenever typed text is copied back into the input
   * model.
   */
  public InputAddressViewModel mViewModel;

  /**
   * Selects the submit button label in the subclass: one string when this is null, another when a
   * reward is set.
   */
  public RepReward mReward;

  /**
   * The click handler, looked up at click time by the subclass. While it is null, clicks do
   * nothing.
   */
  public InputAddressActivity.ProxyClick mProxyClick;

  /**
   * _localFieldCount is the number of observable objects the subclass tracks, each by a numbered
   * slot.
   */
  public ActvityInputAddressBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AlphaTextView describeText, AlphaImageButton backButton, AlphaTextView submitButton,
      InputEditTextHolder address1Input, InputEditTextHolder address2Input,
      InputTextHolder areaInput, InputTextHolder cityInput, InputEditTextHolder postCodeInput,
      InputTextHolder countryInput, InputEditTextHolder mobileInput,
      InputEditTextHolder nameInput) {
    super(_bindingComponent, _root, _localFieldCount);
    this.describeText = describeText;
    this.backButton = backButton;
    this.submitButton = submitButton;
    this.address1Input = address1Input;
    this.address2Input = address2Input;
    this.areaInput = areaInput;
    this.cityInput = cityInput;
    this.postCodeInput = postCodeInput;
    this.countryInput = countryInput;
    this.mobileInput = mobileInput;
    this.nameInput = nameInput;
  }

  public abstract void setViewModel(InputAddressViewModel viewModel);

  public abstract void setReward(RepReward reward);

  public abstract void setProxyClick(InputAddressActivity.ProxyClick proxyClick);
}
