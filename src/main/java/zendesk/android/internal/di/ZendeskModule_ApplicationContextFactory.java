/*
 * Exposes ZendeskModule.applicationContext() as a Dagger Factory for Context: get() and the static
 * proxyApplicationContext both call the module method, pass its result through Preconditions.d and
 * cast it back to Context.
 */
package zendesk.android.internal.di;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class ZendeskModule_ApplicationContextFactory implements Factory<Context> {
  /**
   * The same module instance is consulted on every get(), so each call re-runs
   * applicationContext().
   */
  public final ZendeskModule module;

  public ZendeskModule_ApplicationContextFactory(ZendeskModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    return proxyApplicationContext(module);
  }

  public static ZendeskModule_ApplicationContextFactory create(ZendeskModule module) {
    return new ZendeskModule_ApplicationContextFactory(module);
  }

  public static Context proxyApplicationContext(ZendeskModule instance) {
    return (Context) Preconditions.d(instance.applicationContext());
  }
}
