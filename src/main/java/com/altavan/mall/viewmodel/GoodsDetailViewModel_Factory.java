/*
 * Builds a GoodsDetailViewModel: get() takes a repository from repositoryProvider, casts it, and
 * passes it to newInstance, which calls the constructor.
 */
package com.altavan.mall.viewmodel;

import com.altavan.mall.repository.GoodsDetailRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class GoodsDetailViewModel_Factory implements Factory<GoodsDetailViewModel> {
  /**
   * Must be assigned before get() runs; its object is cast to GoodsDetailRepository there, so any
   * other type throws ClassCastException.
   */
  public Provider repositoryProvider;

  @Override
  public GoodsDetailViewModel get() {
    return newInstance((GoodsDetailRepository) repositoryProvider.get());
  }

  public static GoodsDetailViewModel newInstance(GoodsDetailRepository repository) {
    return new GoodsDetailViewModel(repository);
  }
}
