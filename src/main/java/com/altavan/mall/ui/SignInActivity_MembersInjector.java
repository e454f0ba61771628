/*
 * Sets three fields of a SignInActivity from providers handed to the constructor. Each
 * injectMembers call fetches one value from every provider, in the order start module activity
 * manager, reward tip dialog manager, user account view model. Each value goes to a matching
 * static setter that writes the field directly. The setters need only the instance and a value, so
 * they can be called without this class's providers.
 */
package com.altavan.mall.ui;

import com.altavan.commlib.IStartModuleActivityManager;
import com.altavan.commlib.RewardTipDialogManager;
import com.altavan.mall.viewmodel.UserAccountViewModel;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@QualifierMetadata
@DaggerGenerated
public final class SignInActivity_MembersInjector implements MembersInjector<SignInActivity> {
  private final Provider<IStartModuleActivityManager> startModuleManagerProvider;

  private final Provider<RewardTipDialogManager> rewardTipDialogManagerProvider;

  private final Provider<UserAccountViewModel> userAccountViewModelProvider;

  public SignInActivity_MembersInjector(
      Provider<IStartModuleActivityManager> startModuleManagerProvider,
      Provider<RewardTipDialogManager> rewardTipDialogManagerProvider,
      Provider<UserAccountViewModel> userAccountViewModelProvider) {
    this.startModuleManagerProvider = startModuleManagerProvider;
    this.rewardTipDialogManagerProvider = rewardTipDialogManagerProvider;
    this.userAccountViewModelProvider = userAccountViewModelProvider;
  }

  @Override
  public void injectMembers(SignInActivity instance) {
    // A provider that throws stops the sequence and leaves the later fields as they were.
    injectStartModuleActivityManager(instance, startModuleManagerProvider.get());
    injectRewardTipDialogManager(instance, rewardTipDialogManagerProvider.get());
    injectUserAccountViewModel(instance, userAccountViewModelProvider.get());
  }

  public static void injectStartModuleActivityManager(SignInActivity instance,
      IStartModuleActivityManager startModuleManager) {
    instance.startModuleActivityManager = startModuleManager;
  }

  public static void injectRewardTipDialogManager(SignInActivity instance,
      RewardTipDialogManager rewardTipDialogManager) {
    // No check is made on the value, so a null passed by the caller is stored as is.
    instance.rewardTipDialogManager = rewardTipDialogManager;
  }

  public static void injectUserAccountViewModel(SignInActivity instance,
      UserAccountViewModel userAccountViewModel) {
    instance.userAccountViewModel = userAccountViewModel;
  }
}
