/*
 * Supplies the dependency-injection setup for TalkDynamicListActivity on top of
 * CommunityBaseActivity. A listener added in the constructor calls inject() once a context is
 * available. inject() creates the ActivityComponentManager on demand and casts its component to
 * TalkDynamicListActivity_GeneratedInjector to inject the activity. onCreate then sets up a
 * SavedStateHandleHolder, and onDestroy clears it. View model creation goes through an activity
 * factory that wraps the inherited one.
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

/**
 * Hilt base class that injects {@link TalkDynamicListActivity} once a context is available.
 */
public abstract class Hilt_TalkDynamicListActivity extends CommunityBaseActivity implements GeneratedComponentManagerHolder {
  /**
   * Marked volatile because componentManager() reads it without locking; publishing it this way
   * makes the fully constructed manager visible to other threads. It is null until first use.
   */
  public volatile ActivityComponentManager componentManager;

  public final Object componentManagerLock = new Object();

  /**
   * Flipped before the injector is called, so any repeat call to inject() does nothing.
   */
  public boolean injected = false;

  public Hilt_TalkDynamicListActivity() {
    super();
    _initHiltInternal();
  }

  /**
   * Injection runs when the activity receives its context, with no explicit call needed from the
   * subclass.
   */
  private void _initHiltInternal() {
    this.addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        inject();
      }
    });
  }

  /**
   * Remains null unless the application implements GeneratedComponentManager; onDestroy tests for
   * null before calling clear.
   */
  public SavedStateHandleHolder savedStateHandleHolder;

  private void _initSavedState() {
    if (getApplication() instanceof GeneratedComponentManager) {
      savedStateHandleHolder = componentManager().getSavedStateHandleHolder();
      // Only an invalid holder is given the default view model creation extras; a valid one is
      // left as it is.
      if (savedStateHandleHolder.isInvalid()) {
        savedStateHandleHolder.setExtras(getDefaultViewModelCreationExtras());
      }
    }
  }

  /**
   * Lazily creates the component manager, using double-checked locking.
   */
  final public ActivityComponentManager componentManager(
  ) {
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
   * Reached only from componentManager(), under the lock and while no manager exists. An override
   * can return a different manager.
   */
  public ActivityComponentManager createComponentManager() {
    return new ActivityComponentManager(this);
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  /**
   * The cast works because the entry point is installed in ActivityComponent, and it assumes this
   * object is a TalkDynamicListActivity.
   */
  public void inject() {
    if (!injected) {
      injected = true;
      ((TalkDynamicListActivity_GeneratedInjector) generatedComponent()).injectTalkDynamicListActivity(UnsafeCasts.<TalkDynamicListActivity>unsafeCast(this));
    }
  }

  /**
   * The inherited factory is passed to DefaultViewModelFactories, which builds the factory
   * actually used for view models.
   */
  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
  }

  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    _initSavedState();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (savedStateHandleHolder != null) {
      savedStateHandleHolder.clear();
    }
  }
}
