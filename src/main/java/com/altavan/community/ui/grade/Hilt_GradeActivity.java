/*
 * Sets up field injection for a GradeActivity subclass. The constructor registers a context
 * listener that calls inject, and inject casts the lazily built activity component to
 * GradeActivity_GeneratedInjector and passes this activity to it. onCreate links the saved-state
 * holder, onDestroy clears it, and view models come from Hilt's activity factory wrapped around
 * the default one.
 */
package com.altavan.community.ui.grade;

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

public abstract class Hilt_GradeActivity extends BaseActivity implements GeneratedComponentManagerHolder {
  /**
   * Volatile, so a manager published inside the lock is seen fully built by threads that read it
   * without locking.
   */
  public volatile ActivityComponentManager componentManager;

  public final Object componentManagerLock = new Object();

  /**
   * Guards inject so the component injects this activity at most once, however often inject is
   * called.
   */
  public boolean injected;

  public SavedStateHandleHolder savedStateHandleHolder;

  /**
   * Registers a listener that injects this activity once a context is available.
   */
  public Hilt_GradeActivity() {
    super();
    registerContextListener();
  }

  private void initSavedStateHandle() {
    // The holder is fetched only when the application holds a component manager; otherwise
    // savedStateHandleHolder stays null.
    if (getApplication() instanceof GeneratedComponentManager) {
      savedStateHandleHolder = componentManager().getSavedStateHandleHolder();
      // An invalid holder receives this activity's default view-model creation extras; a valid one
      // keeps what it already has.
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
      // Double-checked locking: the unlocked check skips the lock once the field is set, and the
      // locked recheck stops two threads from each creating a manager.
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
      ((GradeActivity_GeneratedInjector) (generatedComponent())).injectGradeActivity(UnsafeCasts.unsafeCast(this));
    }
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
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
    // Null when onCreate skipped the setup because the application held no component manager.
    if (savedStateHandleHolder != null) {
      savedStateHandleHolder.clear();
    }
  }
}
