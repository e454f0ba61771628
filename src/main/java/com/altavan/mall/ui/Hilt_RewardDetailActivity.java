/*
 * Gives a BaseVMActivity subclass field injection as a RewardDetailActivity. The listener
 * registered by the constructor triggers injectActivity when a context becomes available. It
 * resolves the activity component through the cached ActivityComponentManager, casts it to
 * RewardDetailActivity_GeneratedInjector and injects this instance once. The manager, its lock and
 * the injected flag are the state shared across these steps. onCreate and onDestroy bracket the
 * life of the saved state holder fetched from that manager.
 */
package com.altavan.mall.ui;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.ViewModelProvider;

import com.altavan.mall.viewmodel.BaseViewModel;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_RewardDetailActivity<T extends ViewDataBinding, VM extends BaseViewModel> extends BaseVMActivity<T, VM> implements GeneratedComponentManagerHolder {

  public volatile ActivityComponentManager componentManager;

  public final Object componentManagerLock = new Object();

  public boolean injected = false;

  public Hilt_RewardDetailActivity(int contentLayoutId) {
    super(contentLayoutId);
    attachContextListener();
  }

  private void attachContextListener() {
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        injectActivity();
      }
    });
  }

  @Override
  public final Object generatedComponent() {
    // Goes through componentManager, so the first call here also creates the manager.
    return componentManager().generatedComponent();
  }

  public ActivityComponentManager createComponentManager() {
    return new ActivityComponentManager(this);
  }

  public final ActivityComponentManager componentManager() {
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  public void injectActivity() {
    if (!injected) {
      injected = true;
      ((RewardDetailActivity_GeneratedInjector) generatedComponent()).injectRewardDetailActivity(UnsafeCasts.<RewardDetailActivity>unsafeCast(this));
    }
  }

  public SavedStateHandleHolder savedStateHandleHolder;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The superclass chain reaches ComponentActivity.onCreate, which dispatches the
    // context-available listeners, so injection has already run by the time the holder is fetched
    // below.
    super.onCreate(savedInstanceState);
    injectIfNeeded();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (savedStateHandleHolder != null) {
      // Skipped when onCreate never fetched a holder, which happens when the application is not a
      // GeneratedComponentManager.
      savedStateHandleHolder.clear();
    }
  }

  // Passes the view model creation extras to the saved state holder while it has none.
  private void injectIfNeeded() {
    if (getApplication() instanceof GeneratedComponentManager) {
      savedStateHandleHolder = componentManager().getSavedStateHandleHolder();
      if (savedStateHandleHolder.isInvalid()) {
        savedStateHandleHolder.setExtras(getDefaultViewModelCreationExtras());
      }
    }
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
  }
}
