/*
 * Injects an OrderListActivity by fetching an AppEventViewModel from the stored provider and
 * writing it into mAppEventViewModel through the static setter, which other code may also call
 * with its own value.
 */
package com.altavan.mall.ui;

import com.altavan.mall.viewmodel.AppEventViewModel;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@QualifierMetadata
@DaggerGenerated
public final class OrderListActivity_MembersInjector implements MembersInjector<OrderListActivity> {
  private final Provider<AppEventViewModel> appEventViewModelProvider;

  public OrderListActivity_MembersInjector(
      Provider<AppEventViewModel> appEventViewModelProvider) {
    this.appEventViewModelProvider = appEventViewModelProvider;
  }

  @Override
  public void injectMembers(OrderListActivity instance) {
    injectAppEventViewModel(instance, appEventViewModelProvider.get());
  }

  public static void injectAppEventViewModel(OrderListActivity instance,
      AppEventViewModel appEventViewModel) {
    // Overwrites any previous value, so calling injectMembers twice replaces the field with
    // whatever the provider returns at that point.
    instance.mAppEventViewModel = appEventViewModel;
  }
}
