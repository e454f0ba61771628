/*
 * Sets up field injection for an AuditNoticeListActivity subclass. A context listener registered
 * in the constructor runs inject, which casts the lazily built activity component to
 * AuditNoticeListActivity_GeneratedInjector and passes this activity. onCreate attaches the
 * saved-state holder and onDestroy clears it, and view models come from Hilt's activity factory
 * layered over the default.
 */
package com.altavan.community.ui.notice;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.altavan.commlib.base.BaseActivity;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_AuditNoticeListActivity extends BaseActivity implements GeneratedComponentManagerHolder {
  /**
   * Volatile so that an unlocked read sees a manager fully built by another thread inside the
   * lock.
   */
  public volatile ActivityComponentManager componentManager;

  public final Object componentManagerLock = new Object();

  /**
   * Set before the injector call, so any later inject call does nothing.
   */
  public boolean injected;

  public SavedStateHandleHolder savedStateHandleHolder;

  /**
   * Registers a listener that injects this activity once a context is available.
   */
  public Hilt_AuditNoticeListActivity() {
    super();
    registerContextListener();
  }

  private void initSavedStateHandle() {
    // Without a component manager on the application, no holder is fetched and
    // savedStateHandleHolder remains null.
    if (getApplication() instanceof GeneratedComponentManager) {
      savedStateHandleHolder = componentManager().getSavedStateHandleHolder();
      // Only an invalid holder is given the default view-model creation extras; a valid holder is
      // left unchanged.
      if (savedStateHandleHolder.isInvalid()) {
        savedStateHandleHolder.setExtras(getDefaultViewModelCreationExtras());
      }
    }
  }

  private void registerContextListener() {
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        inject();
      }
    });
  }

  public final ActivityComponentManager componentManager() {
    if (componentManager == null) {
      // The second null check, made under the lock, keeps racing threads to a single
      // createComponentManager call.
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  public ActivityComponentManager createComponentManager() {
    return new ActivityComponentManager(this);
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  public void inject() {
    if (!injected) {
      injected = true;
      ((AuditNoticeListActivity_GeneratedInjector) (generatedComponent())).injectAuditNoticeListActivity(UnsafeCasts.unsafeCast(this));
    }
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Runs after super.onCreate, so the holder is linked only once the base activity has finished
    // its own creation.
    initSavedStateHandle();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Guards the case where the application held no component manager and onCreate never set the
    // holder.
    if (savedStateHandleHolder != null) {
      savedStateHandleHolder.clear();
    }
  }
}
