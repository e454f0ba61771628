/*
 * Supplies the CommunityApi by taking a Retrofit instance from its provider and passing it to
 * provideCommunityApi on AppModule's shared INSTANCE.
 */
package com.altavan.community.di;

import com.altavan.community.datasource.CommunityApi;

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
public final class AppModule_ProvideServerApiFactory implements Factory<CommunityApi> {
  public Provider<Retrofit> retrofitProvider;

  @Override
  public CommunityApi get() {
    return provideServerApi(retrofitProvider.get());
  }

  public static CommunityApi provideServerApi(Retrofit retrofit) {
    // A null from the module method raises an exception here instead of being handed on to
    // dependents.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideCommunityApi(retrofit));
  }
}
