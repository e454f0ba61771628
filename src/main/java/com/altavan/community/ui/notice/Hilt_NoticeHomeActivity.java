/*
 * Sets up field injection for a NoticeHomeActivity subclass. The constructor adds a context
 * listener that calls inject, which casts the lazily created activity component to
 * NoticeHomeActivity_GeneratedInjector and hands it this activity. onCreate attaches the
 * saved-state holder, onDestroy clears it, and view models are created through Hilt's activity
 * factory around the default one.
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

public abstract class Hilt_NoticeHomeActivity extends BaseActivity implements GeneratedComponentManagerHolder {
  /**
   * Volatile so the manager written inside the synchronized block is visible in full to unlocked
   * readers.
   */
  public volatile ActivityComponentManager componentManager;

  public final Object componentManagerLock = new Object();

  /**
   * Once true, inject returns at once, so a repeated inject call never injects this activity
   * again.
   */
  public boolean injected;

  public SavedStateHandleHolder savedStateHandleHolder;

  /**
   * Registers a listener that injects this activity once a context is available.
   */
  public Hilt_NoticeHomeActivity() {
    super();
    registerContextListener();
  }

  private void initSavedStateHandle() {
    // The holder is used only when the application is a component manager; in any other case the
    // field stays null.
    if (getApplication() instanceof GeneratedComponentManager) {
      savedStateHandleHolder = componentManager().getSavedStateHandleHolder();
      // The default view-model creation extras go only to a holder reporting itself invalid.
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
      synchronized (componentManagerLock) {
        // Checking again under the lock stops a second thread from replacing a manager that
        // another thread has just created.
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
      ((NoticeHomeActivity_GeneratedInjector) (generatedComponent())).injectNoticeHomeActivity(UnsafeCasts.unsafeCast(this));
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
    // The null check covers activities whose application held no component manager, where onCreate
    // set no holder.
    if (savedStateHandleHolder != null) {
      savedStateHandleHolder.clear();
    }
  }
}
