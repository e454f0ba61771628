/*
 * Builds GradeViewModel objects from a SurprisedApi taken from apiProvider; newInstance is the
 * direct constructor path that skips the provider.
 */
package com.altavan.community.ui.grade;

import com.altavan.community.datasource.SurprisedApi;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class GradeViewModel_Factory implements Factory<GradeViewModel> {
  /**
   * Must be assigned before get runs, since get dereferences it with no null check.
   */
  public Provider<SurprisedApi> apiProvider;

  @Override
  public GradeViewModel get() {
    // Each call asks the provider again and returns a new view model; nothing is cached here.
    return newInstance(apiProvider.get());
  }

  public static GradeViewModel newInstance(SurprisedApi api) {
    return new GradeViewModel(api);
  }
}
