/*
 * Fills DynamicCreateActivity's taskViewModel field from a Provider of UserTaskViewModel whenever
 * Hilt injects that activity.
 */
package com.altavan.community.ui.create;

import com.altavan.mall.viewmodel.UserTaskViewModel;

import javax.inject.Provider;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;

@QualifierMetadata
@DaggerGenerated
public final class DynamicCreateActivity_MembersInjector implements MembersInjector<DynamicCreateActivity> {
  private final Provider<UserTaskViewModel> viewModelProvider;

  public DynamicCreateActivity_MembersInjector(Provider<UserTaskViewModel> viewModelProvider) {
    this.viewModelProvider = viewModelProvider;
  }

  @Override
  public void injectMembers(DynamicCreateActivity instance) {
    // Asks the provider for a value on each call, so the provider's binding scope decides whether
    // instances are shared.
    injectUserTaskViewModel(instance, ((UserTaskViewModel) this.viewModelProvider.get()));
  }

  /**
   * Writes the field directly, so taskViewModel must stay non-private and visible from this
   * package.
   */
  public static void injectUserTaskViewModel(DynamicCreateActivity instance, UserTaskViewModel viewModel) {
    instance.taskViewModel = viewModel;
  }
}
