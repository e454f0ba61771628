/*
 * Builds a CoinDetailViewModel: get() takes a repository from repositoryProvider, casts it, and
 * passes it to newInstance, which calls the constructor.
 */
package com.altavan.mall.viewmodel;

import com.altavan.mall.repository.CoinDetailRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class CoinDetailViewModel_Factory implements Factory<CoinDetailViewModel> {
  /**
   * Must be assigned before get() runs; the object it supplies is cast to CoinDetailRepository
   * there, so any other type throws ClassCastException.
   */
  public Provider repositoryProvider;

  @Override
  public CoinDetailViewModel get() {
    return newInstance((CoinDetailRepository) repositoryProvider.get());
  }

  public static CoinDetailViewModel newInstance(CoinDetailRepository repository) {
    return new CoinDetailViewModel(repository);
  }
}
