package com.altavan.mall.ui.fragment;

import com.altavan.commlib.IStartModuleActivityManager;
import com.altavan.mall.viewmodel.UserAccountViewModel;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;

@QualifierMetadata
@DaggerGenerated
public final class SurprisedFragment_MembersInjector implements MembersInjector<SurprisedFragment> {
  @Override
  public void injectMembers(SurprisedFragment instance) {
    // Fields are set through the static inject methods below.
  }

  /**
   * Assigns the field directly, so viewModel must stay non-private and visible from this package.
   */
  public static void injectViewModel(SurprisedFragment instance, UserAccountViewModel viewModel) {
    instance.viewModel = viewModel;
  }

  /**
   * The same rule applies to activityManager: renaming it or making it private breaks this
   * assignment.
   */
  public static void injectActivityManager(SurprisedFragment instance,
      IStartModuleActivityManager activityManager) {
    instance.activityManager = activityManager;
  }
}
