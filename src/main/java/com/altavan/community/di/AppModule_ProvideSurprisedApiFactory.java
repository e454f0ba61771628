/*
 * Supplies the SurprisedApi by taking a Retrofit instance from its provider and handing it to
 * provideSurprisedApi on AppModule's shared INSTANCE.
 */
package com.altavan.community.di;

import com.altavan.community.datasource.SurprisedApi;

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
public final class AppModule_ProvideSurprisedApiFactory implements Factory<SurprisedApi> {
  public Provider<Retrofit> retrofitProvider;

  @Override
  public SurprisedApi get() {
    return provideSurprisedApi(retrofitProvider.get());
  }

  public static SurprisedApi provideSurprisedApi(Retrofit retrofit) {
    // If the module method returns null, this check throws rather than passing the null on to
    // dependents.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideSurprisedApi(retrofit));
  }
}
