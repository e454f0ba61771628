/*
 * Base application class that owns the dependency-injection component and injects the application
 * before any other startup code runs. The component manager builds the singleton component through
 * its supplier, using this application as the context, and inject casts that component to
 * SportApplication_GeneratedInjector to fill the subclass's @Inject fields.
 */
package com.altavan.sportdv;

import com.altavan.commlib.base.BaseVmApp;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

abstract class Hilt_SportApplication extends BaseVmApp
    implements GeneratedComponentManagerHolder {
  /**
   * The supplier is handed to ApplicationComponentManager, which calls it to build the component
   * when generatedComponent is first requested.
   */
  public final ApplicationComponentManager componentManager =
      new ApplicationComponentManager(new ComponentSupplier() {
        @Override
        public Object get() {
          return DaggerSportApplication_HiltComponents_SingletonC.builder()
              .applicationContextModule(new ApplicationContextModule(Hilt_SportApplication.this))
              .build();
        }
      });

  public final ApplicationComponentManager componentManager() {
    return componentManager;
  }

  public void inject() {
    // The injected flag makes repeat calls no-ops, so fields are filled only once.
    if (!injected) {
      injected = true;
      ((SportApplication_GeneratedInjector) generatedComponent())
          .injectSportApplication(UnsafeCasts.unsafeCast(this));
    }
  }

  public boolean injected = false;

  @Override
  public void onCreate() {
    // Injection runs before super.onCreate, so workerFactory and any other @Inject fields are set
    // before BaseVmApp and SportApplication startup code runs.
    inject();
    super.onCreate();
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }
}
