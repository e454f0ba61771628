/*
 * Abstract base giving FriendHomeActivity Hilt injection on top of BaseImmersiveActivity. The
 * constructor registers a listener so inject runs once the activity's context is available; inject
 * lazily creates one ActivityComponentManager and casts its component to
 * FriendHomeActivity_GeneratedInjector. After super.onCreate it prepares the saved-state holder
 * used by Hilt view models, and onDestroy clears that holder.
 */
package com.altavan.community.ui.friend;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.altavan.community.ui.BaseImmersiveActivity;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_FriendHomeActivity extends BaseImmersiveActivity implements GeneratedComponentManagerHolder {
  public volatile ActivityComponentManager componentManager;

  public final Object componentLock = new Object();

  public boolean injected = false;

  public Hilt_FriendHomeActivity() {
    // Registered in the constructor so the listener is in place before the context becomes
    // available during creation.
    registerContextListener();
  }

  private void registerContextListener() {
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        // Injection waits for this callback because the component is reached through the activity
        // once it has a context.
        inject();
      }
    });
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  public final ActivityComponentManager componentManager() {
    if (componentManager == null) {
      synchronized (componentLock) {
        // Rechecked under the lock so concurrent callers share one manager.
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

  /**
   * Stays null when the application is not a Hilt component holder, which is why onDestroy checks
   * for null.
   */
  public SavedStateHandleHolder savedStateHandleHolder;

  private void initSavedStateHandle() {
    // Only a Hilt application provides the components that the holder lookup below relies on.
    if (getApplication() instanceof GeneratedComponentManager) {
      savedStateHandleHolder = componentManager().getSavedStateHandleHolder();
      // An invalid holder receives the activity's default creation extras before any saved-state
      // handle is made from it.
      if (savedStateHandleHolder.isInvalid()) { 
        savedStateHandleHolder.setExtras(getDefaultViewModelCreationExtras());
      }
    }
  }

  public void inject() {
    if (!injected) {
      // Flag set first, so a repeated context callback does not inject again.
      injected = true;((FriendHomeActivity_GeneratedInjector) generatedComponent()).injectFriendHomeActivity(UnsafeCasts.<FriendHomeActivity>unsafeCast(this));
    }
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Hilt's factory serves its bound view models and falls back to the superclass factory.
    return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Runs after super.onCreate, by which point the context listener has already injected.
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
