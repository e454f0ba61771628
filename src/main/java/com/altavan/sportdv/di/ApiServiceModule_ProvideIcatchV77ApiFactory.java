/*
 * Dagger-generated factory for IcatchV77Api. Its get() takes a Retrofit from retrofitProvider and
 * runs the module method, which swaps in a dedicated client and a Gson converter.
 */
package com.altavan.sportdv.di;

import com.altavan.sportdv.net.api.IcatchV77Api;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import retrofit2.Retrofit;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ApiServiceModule_ProvideIcatchV77ApiFactory implements Factory<IcatchV77Api> {
  public Provider retrofitProvider;

  // Wraps the module call in checkNotNullFromProvides, which turns a null service into a
  // NullPointerException.
  public static IcatchV77Api provideIcatchV77Api(Retrofit retrofit) {
    return (IcatchV77Api) Preconditions.checkNotNullFromProvides(ApiServiceModule.provideIcatchV77Api(retrofit));
  }

  @Override
  public IcatchV77Api get() {
    return provideIcatchV77Api((Retrofit) retrofitProvider.get());
  }
}
