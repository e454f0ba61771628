/*
 * Exposes ZendeskModule.componentData() as a Dagger Factory for ZendeskComponentConfig: get()
 * delegates to proxyComponentData, which calls the module, passes the result through
 * Preconditions.d and casts it back.
 */
package zendesk.android.internal.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class ZendeskModule_ComponentDataFactory implements Factory<ZendeskComponentConfig> {
  /**
   * Held for the factory's lifetime; componentData() runs again on every get().
   */
  public final ZendeskModule module;

  public ZendeskModule_ComponentDataFactory(ZendeskModule module) {
    this.module = module;
  }

  @Override
  public ZendeskComponentConfig get() {
    return proxyComponentData(module);
  }

  public static ZendeskModule_ComponentDataFactory create(ZendeskModule module) {
    return new ZendeskModule_ComponentDataFactory(module);
  }

  public static ZendeskComponentConfig proxyComponentData(ZendeskModule instance) {
    return (ZendeskComponentConfig) Preconditions.d(instance.componentData());
  }
}
