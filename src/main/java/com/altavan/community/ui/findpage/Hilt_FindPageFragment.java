/*
 * Abstract base giving FindPageFragment Hilt injection on top of CommunityBaseFragment. Attaching
 * wraps the host context and injects through a lazily created FragmentComponentManager, whose
 * component is cast to FindPageFragment_GeneratedInjector. getContext and the layout inflater
 * return the wrapped context, and the default view model factory is routed through Hilt. Because
 * both onAttach overloads call inject, the injected flag limits injection to one run.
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

public abstract class Hilt_FindPageFragment extends CommunityBaseFragment implements GeneratedComponentManagerHolder {
  /**
   * Host context wrapped with this fragment; set on first use and never replaced.
   */
  public ContextWrapper componentContext;

  /**
   * Holds whether the getContext fix flag is disabled; when true, getContext keeps returning the
   * wrapper even without a host.
   */
  public boolean contextFixApplied;

  /**
   * Volatile for the lock-free first read in componentManager.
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
    // With no host and the flag false, null is returned and no wrapper is built.
    if (super.getContext() == null && !contextFixApplied) {
      return null;
    }
    initComponentContext();
    return componentContext;
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Hilt-bound view models come from Hilt's factory, all others from the superclass factory
    // passed in.
    return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
  }

  public final FragmentComponentManager componentManager() {
    if (componentManager == null) {
      synchronized (componentLock) {
        // Second null check inside the lock keeps racing callers from creating two managers.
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
    // The cloned inflater uses a fragment-bound wrapper, so views inflated here see this
    // fragment's context.
    return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
  }

  public void inject() {
    if (!injected) {
      // Marked injected before the call; repeat attaches and a failed attempt do not inject again.
      injected = true;((FindPageFragment_GeneratedInjector) generatedComponent()).injectFindPageFragment(UnsafeCasts.<FindPageFragment>unsafeCast(this));
    }
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper wrappedContext = componentContext;
    // If a wrapper already exists, it must lead to the same activity that is attaching now, or the
    // check fails with the message below.
    Preconditions.checkState(wrappedContext == null
        || FragmentComponentManager.findActivity(wrappedContext) == activity, "onAttach called multiple times with different Context! "
        + "Hilt Fragments should not be retained.");
    initComponentContext();
    inject();
  }
}
