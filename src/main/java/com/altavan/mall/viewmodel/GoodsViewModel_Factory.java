/*
 * Builds a GoodsViewModel: get() takes a repository from repositoryProvider, casts it, and passes
 * it to newInstance, which calls the constructor.
 */
package com.altavan.mall.viewmodel;

import com.altavan.mall.repository.GoodsRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class GoodsViewModel_Factory implements Factory<GoodsViewModel> {
  /**
   * Must be assigned before get() runs; its object is cast to GoodsRepository, so any other type
   * throws ClassCastException.
   */
  public Provider repositoryProvider;

  @Override
  public GoodsViewModel get() {
    return newInstance((GoodsRepository) repositoryProvider.get());
  }

  public static GoodsViewModel newInstance(GoodsRepository repository) {
    return new GoodsViewModel(repository);
  }
}
