/*
 * Base service for UploadService that wires it into Hilt. componentManager creates a
 * ServiceComponentManager lazily under double-checked locking, and onCreate injects the service's
 * fields through UploadService_GeneratedInjector before calling super.onCreate.
 */
package com.altavan.community.upload;

import android.app.Service;

import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_UploadService extends Service implements GeneratedComponentManagerHolder {
  /**
   * volatile so the unlocked first check sees either null or a fully built manager.
   */
  public volatile ServiceComponentManager componentManager;

  public final Object componentManagerLock = new Object();

  public final ServiceComponentManager componentManager() {
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  public ServiceComponentManager createComponentManager() {
    return new ServiceComponentManager(this);
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public void onCreate() {
    // Injecting first means fields are already set when Service.onCreate and any subclass code
    // after its super call run.
    inject();
    super.onCreate();
  }

  public boolean injected = false;

  public void inject() {
    // The flag is set before injecting, so repeated calls are no-ops.
    if (!injected) {
      injected = true;
      ((UploadService_GeneratedInjector) generatedComponent()).injectUploadService(UnsafeCasts.<UploadService>unsafeCast(this));
    }
  }
}
