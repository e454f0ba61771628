/*
 * Exposes ZendeskModule.provideProcessLifecycleEventObserver() as a Dagger Factory: get()
 * delegates to the static proxy method, which calls the module, passes the result through
 * Preconditions.d and casts it back to ProcessLifecycleEventObserver.
 */
package zendesk.android.internal.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import zendesk.core.ui.android.internal.app.ProcessLifecycleEventObserver;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class ZendeskModule_ProvideProcessLifecycleEventObserverFactory implements Factory<ProcessLifecycleEventObserver> {
  public final ZendeskModule module;

  public ZendeskModule_ProvideProcessLifecycleEventObserverFactory(ZendeskModule module) {
    this.module = module;
  }

  @Override
  public ProcessLifecycleEventObserver get() {
    return proxyProvideProcessLifecycleEventObserver(module);
  }

  public static ZendeskModule_ProvideProcessLifecycleEventObserverFactory create(
      ZendeskModule module) {
    return new ZendeskModule_ProvideProcessLifecycleEventObserverFactory(module);
  }

  /**
   * The static form lets code that holds a module obtain the observer without building a factory;
   * like get(), it invokes the module method on every call and keeps nothing.
   */
  public static ProcessLifecycleEventObserver proxyProvideProcessLifecycleEventObserver(
      ZendeskModule instance) {
    return (ProcessLifecycleEventObserver) Preconditions.d(instance.provideProcessLifecycleEventObserver());
  }
}
