/*
 * Base activity for FansOrFollowListActivity that hooks it into Hilt. An ActivityComponentManager
 * is created lazily under double-checked locking, and its component is what inject casts to the
 * activity's entry point. A listener registered in the constructor runs inject once the activity's
 * context becomes available, and the injected flag keeps that to a single pass. onCreate then
 * links a SavedStateHandleHolder from the manager when the application hosts a Hilt component, and
 * onDestroy clears it. View-model factories come from Hilt's activity factory, which wraps the
 * superclass default.
 */
package com.altavan.community.ui.personal.fans;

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

public abstract class Hilt_FansOrFollowListActivity extends CommunityBaseActivity implements
    GeneratedComponentManagerHolder {
  /**
   * volatile so a thread that sees it non-null in the unlocked first check also sees a fully built
   * manager.
   */
  public volatile ActivityComponentManager componentManager;

  public final Object componentManagerLock = new Object();

  public final ActivityComponentManager componentManager() {
    // The first check skips the lock once the manager exists; the second check inside the lock
    // stops two racing threads from each creating one.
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
   * Called only from componentManager() while holding the lock. A subclass can override it to
   * supply another manager.
   */
  public ActivityComponentManager createComponentManager() {
    return new ActivityComponentManager(this);
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  public SavedStateHandleHolder savedStateHandleHolder;

  public Hilt_FansOrFollowListActivity() {
    super();
    // Registering here, before any lifecycle call, puts the listener in place before the
    // activity's context becomes available.
    _initHiltInternal();
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Wraps the superclass factory so Hilt's view models are created through the activity
    // component while other view models keep the default path.
    return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
  }

  private void _initHiltInternal() {
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        inject();
      }
    });
  }

  /**
   * Guards inject so later calls, from the listener or elsewhere, do nothing.
   */
  public boolean injected = false;


  public void inject() {
    if (!injected) {
      // Set before injecting, so a call that re-enters inject during injection returns at once.
      injected = true;
      ((FansOrFollowListActivity_GeneratedInjector) generatedComponent())
          .injectFansOrFollowListActivity(UnsafeCasts.<FansOrFollowListActivity>unsafeCast(this));
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    _initSavedStateHandleIfHiltViewModelEnabled();
  }

  private void _initSavedStateHandleIfHiltViewModelEnabled() {
    // Without a Hilt application there is no component to ask, so the holder stays null and
    // onDestroy skips clearing it.
    if (!(getApplication() instanceof GeneratedComponentManager)) {
      return;
    }

    savedStateHandleHolder = componentManager().getSavedStateHandleHolder();
    // Extras are supplied only while the holder reports itself invalid.
    if (savedStateHandleHolder.isInvalid()) {
      savedStateHandleHolder.setExtras(getDefaultViewModelCreationExtras());
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Null when onCreate returned early because the application is not a Hilt component.
    if (savedStateHandleHolder != null) {
      savedStateHandleHolder.clear();
    }
  }
}
