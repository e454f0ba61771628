/*
 * Supplies an IStartModuleActivityManager through Dagger's Factory interface. Both get() and the
 * static method end in the same module call, and nothing is cached here, so each call asks the
 * module again.
 */
package com.altavan.sportdv.di;

import com.altavan.commlib.IStartModuleActivityManager;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class AppModule_ProvideStartActivityManagerFactory implements Factory<IStartModuleActivityManager> {
  @Override
  @SuppressWarnings("deprecation")
  public IStartModuleActivityManager get() {
    return provideStartActivityManager();
  }

  public static IStartModuleActivityManager provideStartActivityManager() {
    // The module method is named provideStartModuleActivityManager, not this method's name. A null
    // result is turned into a NullPointerException by checkNotNullFromProvides.
    return Preconditions.checkNotNullFromProvides(AppModule.provideStartModuleActivityManager());
  }

  public static final class InstanceHolder {
    /**
     * Created on the first access to InstanceHolder. The factory is stateless, so this single
     * instance can be shared.
     */
    public static final AppModule_ProvideStartActivityManagerFactory INSTANCE = new AppModule_ProvideStartActivityManagerFactory();
  }
}
