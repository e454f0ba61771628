/*
 * Supplies the download Retrofit, which builds its own client inside HttpModule and so needs no
 * provider. Each get() creates a new client and a new Retrofit.
 */
package com.altavan.sportdv.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import retrofit2.Retrofit;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class HttpModule_ProvideDownloadRetrofitFactory implements Factory<Retrofit> {
  @Override
  @SuppressWarnings("deprecation")
  public Retrofit get() {
    return provideDownloadRetrofit();
  }

  public static Retrofit provideDownloadRetrofit() {
    // A null Retrofit from HttpModule is rejected here with a NullPointerException.
    return Preconditions.checkNotNullFromProvides(HttpModule.provideDownloadRetrofit());
  }

  public static final class InstanceHolder {
    /**
     * Created on first access to InstanceHolder. The factory takes no inputs, so one instance can
     * serve every request.
     */
    public static final HttpModule_ProvideDownloadRetrofitFactory INSTANCE = new HttpModule_ProvideDownloadRetrofitFactory();
  }
}
