/*
 * Supplies AnalyticsAPI to Dagger: get() takes a Retrofit from retrofitProvider and passes it to
 * provideServerApi, which forwards to Module.INSTANCE.provideAnalyticsAPI and throws a
 * NullPointerException if null comes back. No API object is kept here, so each get() produces a
 * new request to Module.INSTANCE.
 */
package com.altavan.analytics.di;

import com.altavan.analytics.api.AnalyticsAPI;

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
public final class Module_ProvideServerApiFactory implements Factory<AnalyticsAPI> {
  private final Provider<Retrofit> retrofitProvider;

  public Module_ProvideServerApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  public static Module_ProvideServerApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new Module_ProvideServerApiFactory(retrofitProvider);
  }

  @Override
  public AnalyticsAPI get() {
    // The Retrofit instance is fetched only when an API is requested, never during construction.
    return provideServerApi(retrofitProvider.get());
  }

  /**
   * Shared by get() and direct callers, so the API always comes from Module.INSTANCE through
   * Preconditions.checkNotNullFromProvides.
   */
  public static AnalyticsAPI provideServerApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(Module.INSTANCE.provideAnalyticsAPI(retrofit));
  }
}
