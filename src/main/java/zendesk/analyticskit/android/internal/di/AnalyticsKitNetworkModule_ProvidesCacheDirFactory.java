/*
 * Supplies the File directory that the OkHttp client factory receives as its cache location,
 * obtained from AnalyticsKitNetworkModule.provideCacheDir with an Android Context. get() resolves
 * the Context and calls the static proxy, which routes the result through Preconditions.d.
 */
package zendesk.analyticskit.android.internal.di;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import java.io.File;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class AnalyticsKitNetworkModule_ProvidesCacheDirFactory implements Factory<File> {
  public final AnalyticsKitNetworkModule module;

  public final Provider<Context> contextProvider;

  public AnalyticsKitNetworkModule_ProvidesCacheDirFactory(AnalyticsKitNetworkModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public File get() {
    return proxyProvidesCacheDir(module, contextProvider.get());
  }

  public static AnalyticsKitNetworkModule_ProvidesCacheDirFactory create(
      AnalyticsKitNetworkModule module, Provider<Context> contextProvider) {
    return new AnalyticsKitNetworkModule_ProvidesCacheDirFactory(module, contextProvider);
  }

  public static File proxyProvidesCacheDir(AnalyticsKitNetworkModule instance, Context context) {
    // The directory depends only on the Context, so the component passes the same context provider
    // that storage creation uses.
    return Preconditions.d(instance.provideCacheDir(context));
  }
}
