/*
 * Builds SurprisedTaskViewModel for Dagger. get() pulls a SurprisedTaskRepository from
 * repositoryProvider and passes it to newInstance, which calls the constructor, so each call
 * yields a new view model.
 */
package com.altavan.mall.viewmodel;

import com.altavan.mall.repository.SurprisedTaskRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class SurprisedTaskViewModel_Factory implements Factory<SurprisedTaskViewModel> {
  /**
   * Must be assigned before get(); it is public, mutable and read again on every call.
   */
  public Provider<SurprisedTaskRepository> repositoryProvider;

  @Override
  public SurprisedTaskViewModel get() {
    return newInstance(repositoryProvider.get());
  }

  /**
   * Static path for callers that already hold a repository.
   */
  public static SurprisedTaskViewModel newInstance(SurprisedTaskRepository repository) {
    return new SurprisedTaskViewModel(repository);
  }
}
