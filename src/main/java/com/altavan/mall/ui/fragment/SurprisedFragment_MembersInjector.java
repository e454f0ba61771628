/*
 * Sets a SurprisedFragment's dependency fields from outside the class: each static method stores
 * one given object directly, without checks, so passing null leaves that field null.
 */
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

  public static void injectUserAccountViewModel(SurprisedFragment instance, UserAccountViewModel viewModel) {
    instance.userAccountViewModel = viewModel;
  }

  /**
   * Like the view-model setter, this writes the fragment's field directly, so that field must stay
   * visible within this package.
   */
  public static void injectStartModuleActivityManager(SurprisedFragment instance,
      IStartModuleActivityManager activityManager) {
    instance.startModuleActivityManager = activityManager;
  }
}
