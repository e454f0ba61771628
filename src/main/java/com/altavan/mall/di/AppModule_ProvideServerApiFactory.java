/*
 * Supplies MallApi by taking a Retrofit from its provider and passing it to
 * AppModule.INSTANCE.provideServerApi. A null result is rejected.
 */
package com.altavan.mall.di;

import com.altavan.mall.api.MallApi;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import retrofit2.Retrofit;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class AppModule_ProvideServerApiFactory implements Factory<MallApi> {
  /**
   * Must be assigned before get(), since get() dereferences it directly.
   */
  public Provider<Retrofit> retrofitProvider;

  @Override
  public MallApi get() {
    return provideServerApi(retrofitProvider.get());
  }

  /**
   * checkNotNullFromProvides turns a null module result into an exception rather than returning
   * it.
   */
  public static MallApi provideServerApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideServerApi(retrofit));
  }
}
