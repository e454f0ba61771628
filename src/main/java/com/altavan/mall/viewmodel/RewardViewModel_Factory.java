/*
 * Builds a RewardViewModel: get() takes a repository from repositoryProvider, casts it, and passes
 * it to newInstance, which calls the constructor.
 */
package com.altavan.mall.viewmodel;

import com.altavan.mall.repository.RewardRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class RewardViewModel_Factory implements Factory<RewardViewModel> {
  /**
   * Must be assigned before get() runs; its object is cast to RewardRepository, so any other type
   * throws ClassCastException.
   */
  public Provider repositoryProvider;

  @Override
  public RewardViewModel get() {
    return newInstance((RewardRepository) repositoryProvider.get());
  }

  public static RewardViewModel newInstance(RewardRepository repository) {
    return new RewardViewModel(repository);
  }
}
