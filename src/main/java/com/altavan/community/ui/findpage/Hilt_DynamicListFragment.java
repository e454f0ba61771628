/*
 * Abstract base that gives DynamicListFragment Hilt injection on top of CommunityBaseFragment. On
 * attach it wraps the host context, then asks a lazily built FragmentComponentManager for its
 * component, cast to DynamicListFragment_GeneratedInjector, to inject this fragment. getContext
 * and the layout inflater hand out the wrapped context, and view model creation goes through
 * Hilt's factory. The injected flag keeps injection to one run although both onAttach overloads
 * call it.
 */
package com.altavan.community.ui.findpage;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import com.altavan.community.base.CommunityBaseFragment;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_DynamicListFragment extends CommunityBaseFragment implements GeneratedComponentManagerHolder {
  /**
   * Wrapper around the host context bound to this fragment; built once, later calls keep the first
   * one.
   */
  public ContextWrapper componentContext;

  /**
   * True when Hilt's getContext fix flag is disabled, in which case getContext returns the wrapper
   * even after the fragment loses its host.
   */
  public boolean contextFixApplied;

  /**
   * Volatile so the unlocked null check in componentManager sees a fully built manager.
   */
  public volatile FragmentComponentManager componentManager;

  public final Object componentLock = new Object();

  public boolean injected = false;

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  private void initComponentContext() {
    if (componentContext == null) {
      componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      contextFixApplied = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  @Override
  public Context getContext() {
    // Example: before attach super.getContext() is null and the flag is still false, so null is
    // returned instead of wrapping no context.
    if (super.getContext() == null && !contextFixApplied) {
      return null;
    }
    initComponentContext();
    return componentContext;
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Hilt's factory wraps the default one, which stays the fallback for view models Hilt does not
    // bind.
    return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
  }

  public final FragmentComponentManager componentManager() {
    if (componentManager == null) {
      synchronized (componentLock) {
        // Rechecked under the lock so two threads that both saw null still create only one
        // manager.
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  public FragmentComponentManager createComponentManager() {
    return new FragmentComponentManager(this);
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    initComponentContext();
    inject();
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    // Views inflated for this fragment get a context bound to it rather than only the activity's.
    return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
  }

  public void inject() {
    if (!injected) {
      // Flag is set before injecting, so a second attach skips it and a failed injection is not
      // retried on this instance.
      injected = true;((DynamicListFragment_GeneratedInjector) generatedComponent()).injectDynamicListFragment(UnsafeCasts.<DynamicListFragment>unsafeCast(this));
    }
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper wrappedContext = componentContext;
    // An existing wrapper from an earlier attach must belong to the activity now attaching;
    // otherwise this check fails with the message below.
    Preconditions.checkState(wrappedContext == null
        || FragmentComponentManager.findActivity(wrappedContext) == activity, "onAttach called multiple times with different Context! "
        + "Hilt Fragments should not be retained.");
    initComponentContext();
    inject();
  }
}
