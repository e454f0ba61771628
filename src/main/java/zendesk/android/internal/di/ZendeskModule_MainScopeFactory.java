/*
 * Exposes ZendeskModule.mainScope() as a Dagger Factory for CoroutineScope: get() delegates to
 * proxyMainScope, which calls the module, passes the result through Preconditions.d and casts it
 * back.
 */
package zendesk.android.internal.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import kotlinx.coroutines.CoroutineScope;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class ZendeskModule_MainScopeFactory implements Factory<CoroutineScope> {
  public final ZendeskModule module;

  public ZendeskModule_MainScopeFactory(ZendeskModule module) {
    this.module = module;
  }

  @Override
  public CoroutineScope get() {
    return proxyMainScope(module);
  }

  public static ZendeskModule_MainScopeFactory create(ZendeskModule module) {
    return new ZendeskModule_MainScopeFactory(module);
  }

  /**
   * Whether callers share one scope depends on what mainScope() returns each time, since this
   * method adds no caching.
   */
  public static CoroutineScope proxyMainScope(ZendeskModule instance) {
    return (CoroutineScope) Preconditions.d(instance.mainScope());
  }
}
