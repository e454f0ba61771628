/*
 * Builds a RepSuccessRepository from a MallApi. get() takes a MallApi from provider and hands it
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
public final class RepSuccessRepository_Factory implements Factory<RepSuccessRepository> {
  /**
   * Must be assigned before get() is called, because get() dereferences it with no null check.
   */
  public Provider<MallApi> provider;

  @Override
  public RepSuccessRepository get() {
    return newInstance(provider.get());
  }

  public static RepSuccessRepository newInstance(MallApi mallApi) {
    RepSuccessRepository instance = new RepSuccessRepository(mallApi);
    return instance;
  }

}
