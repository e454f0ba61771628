/*
 * Connects VerifyEmailDialog to Hilt field injection through Dagger's FragmentComponentManager. On
 * attach it builds a ContextWrapper around the host context once, then has the fragment component
 * inject the subclass's fields. getContext and the layout inflater return component-bound wrappers
 * rather than the host context itself. The manager is built lazily and shared by
 * generatedComponent and inject.
 */
package com.altavan.mall.ui.dialogFragment;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import com.altavan.commlib.base.BaseDialogFragment;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_VerifyEmailDialog extends BaseDialogFragment implements GeneratedComponentManagerHolder {

    public ContextWrapper componentContext;

    /**
     * Stores whether FragmentGetContextFix reports the fix disabled for the host context.
     * getContext consults it when the fragment has no host context.
     */
    public boolean contextFixEnabled;

    /**
     * Volatile so the unlocked first check in componentManager cannot see a half-built manager
     * written by another thread.
     */
    public volatile FragmentComponentManager componentManager;

    public final Object componentLock = new Object();

    public boolean injected = false;

    private void initContext() {
        // Only the first call creates the wrapper, and every later call keeps it.
        // onAttach(Activity) therefore verifies that it still refers to the activity being
        // attached.
        if (componentContext == null) {
            componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            contextFixEnabled = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    public final FragmentComponentManager componentManager() {
        // The lock is taken only while the manager is still null. The second null check keeps two
        // racing threads from each creating a manager.
        if (componentManager == null) {
            synchronized (componentLock) {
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

    public void inject() {
        if (!injected) {
            // Flipping the flag first means that when both onAttach overloads call inject, the
            // injector runs a single time.
            injected = true;
            ((VerifyEmailDialog_GeneratedInjector) generatedComponent()).injectVerifyEmailDialog(UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public Context getContext() {
        // Without a host context, report none unless the getContext fix is disabled
        if (super.getContext() == null && !contextFixEnabled) {
            // With no host context and the flag false, which is its state before any attach,
            // callers get null instead of a wrapper.
            return null;
        }
        initContext();
        return componentContext;
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // The superclass factory is passed to DefaultViewModelFactories, and its result serves
        // ViewModel requests that name no factory.
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Building the wrapper ahead of injection lets anything run during inject that calls
        // getContext see it.
        initContext();
        inject();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        // The clone wraps the inflater's context for this fragment, so inflated views see the
        // component-bound context.
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper wrapper = componentContext;
        // Throws with the message when an existing wrapper points at another activity, as happens
        // when an instance is kept and reattached elsewhere. The first attach passes because the
        // wrapper is still null.
        Preconditions.checkState(
                wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments"
                        + " should not be retained.");
        initContext();
        inject();
    }
}
