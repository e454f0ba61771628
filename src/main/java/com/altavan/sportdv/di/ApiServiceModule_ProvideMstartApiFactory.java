/*
 * Dagger-generated factory that creates MstartApi by feeding the Retrofit from retrofitProvider
 * into ApiServiceModule.provideMstartApi.
 */
package com.altavan.sportdv.di;

import com.altavan.sportdv.net.protocol.mstart.MstartApi;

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
public final class ApiServiceModule_ProvideMstartApiFactory implements Factory<MstartApi> {
  // This public raw Provider is not assigned in this class. get() depends on it being set and on
  // it supplying a Retrofit.
  public Provider retrofitProvider;

  public static MstartApi provideMstartApi(Retrofit retrofit) {
    return (MstartApi) Preconditions.checkNotNullFromProvides(ApiServiceModule.provideMstartApi(retrofit));
  }

  @Override
  public MstartApi get() {
    return provideMstartApi((Retrofit) retrofitProvider.get());
  }
}
