/*
 * Creates DynamicLabelViewModel from a CommunityApi, supplied either through a provider or
 * directly.
 */
package com.altavan.community.ui.dynamics.viewmodel;

import com.altavan.community.datasource.CommunityApi;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class DynamicLabelViewModel_Factory implements Factory<DynamicLabelViewModel> {
  public Provider<CommunityApi> apiProvider;

  /**
   * Reads the API provider on every call and returns a new view model; apiProvider must be set
   * first.
   */
  @Override
  public DynamicLabelViewModel get() {
    return newInstance(apiProvider.get());
  }

  /**
   * Bypasses providers for callers that already hold a CommunityApi.
   */
  public static DynamicLabelViewModel newInstance(CommunityApi api) {
    return new DynamicLabelViewModel(api);
  }
}
