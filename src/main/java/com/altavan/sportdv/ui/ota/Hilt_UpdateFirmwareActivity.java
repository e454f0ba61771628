/*
 * Sets up dependency injection for UpdateFirmwareActivity, its base class. The constructor
 * registers a listener that calls inject() once the activity's context becomes available. inject()
 * casts the activity component to UpdateFirmwareActivity_GeneratedInjector and injects this
 * instance. The component manager is created lazily with double-checked locking. The default
 * ViewModel factory is wrapped by Hilt's activity factory.
 */
package com.altavan.sportdv.ui.ota;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.altavan.commlib.base.BaseActivity;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

abstract class Hilt_UpdateFirmwareActivity extends BaseActivity implements GeneratedComponentManagerHolder {
    /**
     * volatile lets the unlocked null check in componentManager() see a fully built manager
     * published by another thread.
     */
    public volatile ActivityComponentManager componentManager;
    public final Object componentManagerLock = new Object();
    public boolean injected = false;

    public Hilt_UpdateFirmwareActivity() {
        registerInjectionListener();
    }

    /**
     * Injection is tied to the context-available callback rather than run in the constructor,
     * because the activity has no context yet at construction time.
     */
    private void registerInjectionListener() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                Hilt_UpdateFirmwareActivity.this.inject();
            }
        });
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    /**
     * An overridable hook that componentManager() calls at most once per instance.
     */
    public ActivityComponentManager createComponentManager() {
        return new ActivityComponentManager(this);
    }

    public final ActivityComponentManager componentManager() {
        if (this.componentManager == null) {
            synchronized (this.componentManagerLock) {
                if (this.componentManager == null) {
                    this.componentManager = createComponentManager();
                }
            }
        }
        return this.componentManager;
    }

    public void inject() {
        // The flag is set before injecting, so any later or repeated call is a no-op.
        if (!this.injected) {
            this.injected = true;
            ((UpdateFirmwareActivity_GeneratedInjector) generatedComponent()).injectUpdateFirmwareActivity((UpdateFirmwareActivity) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Wraps the superclass factory so ViewModels requested by this activity can come from
        // Hilt's bindings.
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }
}
