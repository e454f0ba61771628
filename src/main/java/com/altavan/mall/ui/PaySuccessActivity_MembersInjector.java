/*
 * Sets two fields of a PaySuccessActivity. injectMembers pulls one value from each provider, first
 * the start module activity manager and then the user account view model, and passes each to its
 * own static setter. The setters write the fields directly and can also be used on their own,
 * since they need only the instance and a value.
 */
package com.altavan.mall.ui;

import com.altavan.commlib.IStartModuleActivityManager;
import com.altavan.mall.viewmodel.UserAccountViewModel;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@QualifierMetadata
@DaggerGenerated
public final class PaySuccessActivity_MembersInjector implements MembersInjector<PaySuccessActivity> {
  private final Provider<IStartModuleActivityManager> startModuleManagerProvider;

  private final Provider<UserAccountViewModel> userAccountViewModelProvider;

  public PaySuccessActivity_MembersInjector(
      Provider<IStartModuleActivityManager> startModuleManagerProvider,
      Provider<UserAccountViewModel> userAccountViewModelProvider) {
    this.startModuleManagerProvider = startModuleManagerProvider;
    this.userAccountViewModelProvider = userAccountViewModelProvider;
  }

  @Override
  public void injectMembers(PaySuccessActivity instance) {
    // The order follows the provider list, so if the first provider throws, the user account view
    // model is left unset.
    injectStartModuleActivityManager(instance, startModuleManagerProvider.get());
    injectUserAccountViewModel(instance, userAccountViewModelProvider.get());
  }

  public static void injectStartModuleActivityManager(PaySuccessActivity instance,
      IStartModuleActivityManager startModuleManager) {
    instance.startModuleActivityManager = startModuleManager;
  }

  public static void injectUserAccountViewModel(PaySuccessActivity instance,
      UserAccountViewModel userAccountViewModel) {
    instance.userAccountViewModel = userAccountViewModel;
  }
}
