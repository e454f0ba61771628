/*
 * Makes DynamicDetailsActivity injectable by Hilt on top of CommunityBaseActivity. Registering the
 * context-available listener in the constructor means inject() fires during super.onCreate, so
 * fields are set before the subclass's onCreate code runs. The lazily built component manager
 * serves both injection and the saved-state holder. That holder is fetched after super.onCreate
 * and released in onDestroy, and the default view-model factory is wrapped by Hilt's.
 */
package com.altavan.community.ui.dynamics;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.altavan.community.base.CommunityBaseActivity;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_DynamicDetailsActivity extends CommunityBaseActivity implements GeneratedComponentManagerHolder {
  /**
   * Volatile so the manager built inside componentManager()'s lock is published fully constructed
   * to other threads.
   */
  public volatile ActivityComponentManager componentManager;

  public final Object componentManagerLock = new Object();

  /**
   * Flipped before the injector call, so later callbacks or explicit calls do nothing.
   */
  public boolean injected = false;

  public SavedStateHandleHolder savedStateHandleHolder;

  public Hilt_DynamicDetailsActivity() {
    super();
    addContextListener();
  }

  private void addContextListener() {
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        inject();
      }
    });
  }

  private void initSavedStateHandle() {
    // If the application is not a Hilt application, nothing is fetched and the holder stays null
    // for onDestroy's check.
    if (getApplication() instanceof GeneratedComponentManager) {
      // Hand the creation extras to the holder while it still needs them.
      savedStateHandleHolder = componentManager().getSavedStateHandleHolder();
      if (savedStateHandleHolder.isInvalid()) {
        savedStateHandleHolder.setExtras(getDefaultViewModelCreationExtras());
      }
    }
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  public final ActivityComponentManager componentManager() {
    // Checked again under the lock, so only one manager is ever assigned even when threads race
    // here.
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  /**
   * Creates the ActivityComponentManager returned by {@link #componentManager()}. Subclasses may override this.
   */
  public ActivityComponentManager createComponentManager() {
    return new ActivityComponentManager(this);
  }

  public void inject() {
    if (!injected) {
      injected = true;
      ((DynamicDetailsActivity_GeneratedInjector) generatedComponent()).injectDynamicDetailsActivity(UnsafeCasts.unsafeCast(this));
    }
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Lets Hilt construct its own view models and defers to the superclass factory for all others.
    return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initSavedStateHandle();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (savedStateHandleHolder != null) {
      savedStateHandleHolder.clear();
    }
  }
}
