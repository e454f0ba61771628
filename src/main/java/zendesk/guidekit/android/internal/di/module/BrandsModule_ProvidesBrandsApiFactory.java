/*
 * Exposes BrandsModule.providesBrandsApi(Retrofit) as a Dagger Factory for BrandsApi. get()
 * fetches a Retrofit from the stored provider and hands it with the module to
 * proxyProvidesBrandsApi, which calls the module method, passes the result through Preconditions.d
 * and casts it to BrandsApi.
 */
package zendesk.guidekit.android.internal.di.module;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import retrofit2.Retrofit;

import zendesk.guidekit.android.internal.rest.BrandsApi;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class BrandsModule_ProvidesBrandsApiFactory implements Factory<BrandsApi> {
  public final BrandsModule module;

  public final Provider<Retrofit> retrofitProvider;

  public BrandsModule_ProvidesBrandsApiFactory(BrandsModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public BrandsApi get() {
    // A Retrofit is requested from the provider on each call, so a new BrandsApi is built per call
    // unless scoping above this factory caches it.
    return proxyProvidesBrandsApi(module, retrofitProvider.get());
  }

  public static BrandsModule_ProvidesBrandsApiFactory create(BrandsModule module,
      Provider<Retrofit> retrofitProvider) {
    return new BrandsModule_ProvidesBrandsApiFactory(module, retrofitProvider);
  }

  /**
   * Callers holding a module and a Retrofit can build the API directly, skipping the provider.
   */
  public static BrandsApi proxyProvidesBrandsApi(BrandsModule instance, Retrofit retrofit) {
    return (BrandsApi) Preconditions.d(instance.providesBrandsApi(retrofit));
  }
}
