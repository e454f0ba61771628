/*
 * Builds a GoodsDetailRepository from a MallApi. get() takes a MallApi from provider and hands it
 * to newInstance, so every call constructs a new repository.
 */
package com.altavan.mall.repository;

import com.altavan.mall.api.MallApi;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class GoodsDetailRepository_Factory implements Factory<GoodsDetailRepository> {
  /**
   * Must be assigned before get() is called, because get() dereferences it with no null check.
   */
  public Provider<MallApi> provider;

  @Override
  public GoodsDetailRepository get() {
    return newInstance(provider.get());
  }

  public static GoodsDetailRepository newInstance(MallApi mallApi) {
    GoodsDetailRepository instance = new GoodsDetailRepository(mallApi);
    return instance;
  }

}
