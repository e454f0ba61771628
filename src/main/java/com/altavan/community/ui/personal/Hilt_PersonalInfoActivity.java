/*
 * Injects PersonalInfoActivity's members and ties Hilt's saved-state holder and view-model factory
 * to its lifecycle. The constructor's context listener calls inject(), which casts the activity
 * component to PersonalInfoActivity_GeneratedInjector and injects this activity. onCreate() then
 * reads the saved-state holder from the same component manager, and onDestroy() clears it.
 * componentManager() creates that manager once, guarded by componentLock, and every later call
 * returns the same instance.
 */
package com.altavan.community.ui.personal;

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

public abstract class Hilt_PersonalInfoActivity extends CommunityBaseActivity implements GeneratedComponentManagerHolder {
    /**
     * Left null if the application is not a GeneratedComponentManager; onDestroy() tolerates that
     * case.
     */
    public SavedStateHandleHolder savedStateHandleHolder;
    /**
     * volatile lets the unlocked first read in componentManager() see a fully built manager and
     * not a partly constructed one.
     */
    public volatile ActivityComponentManager componentManager;
    /**
     * Lock object dedicated to the lazy creation in componentManager(), kept apart from the
     * activity's own monitor.
     */
    public final Object componentLock = new Object();
    /**
     * Guards inject() so the injector runs once per activity instance even if the context callback
     * fires again.
     */
    public boolean injected = false;

    public Hilt_PersonalInfoActivity() {
        registerContextListener();
    }

    // Injection runs as soon as the activity has a context.
    private void registerContextListener() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                Hilt_PersonalInfoActivity.this.inject();
            }
        });
    }

    /**
     * Runs from onCreate() after super.onCreate(); when the holder is invalid it is seeded with
     * the default view-model creation extras before any view model needs them.
     */
    private void initSavedStateHandles() {
        if (getApplication() instanceof GeneratedComponentManager) {
            SavedStateHandleHolder b = componentManager().getSavedStateHandleHolder();
            this.savedStateHandleHolder = b;
            if (b.isInvalid()) {
                this.savedStateHandleHolder.setExtras(getDefaultViewModelCreationExtras());
            }
        }
    }

    // Lazily creates the component manager with double-checked locking.
    public final ActivityComponentManager componentManager() {
        if (this.componentManager == null) {
            synchronized (this.componentLock) {
                if (this.componentManager == null) {
                    this.componentManager = createComponentManager();
                }
            }
        }
        return this.componentManager;
    }

    /**
     * Runs at most once per activity, since componentManager() keeps the first manager.
     */
    public ActivityComponentManager createComponentManager() {
        return new ActivityComponentManager(this);
    }

    /**
     * The flag is set before injecting, so an exception from the injector leaves it true and
     * inject() will not try again.
     */
    public void inject() {
        if (!this.injected) {
            this.injected = true;
            ((PersonalInfoActivity_GeneratedInjector) generatedComponent()).injectPersonalInfoActivity((PersonalInfoActivity) UnsafeCasts.unsafeCast(this));
        }
    }

    /**
     * Lets DefaultViewModelFactories serve view models bound in the activity component, falling
     * back to the factory returned by the superclass.
     */
    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        initSavedStateHandles();
    }

    /**
     * Clears the holder only after the superclass has finished its teardown, skipping the step if
     * no holder was assigned.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        SavedStateHandleHolder savedStateHandleHolder = this.savedStateHandleHolder;
        if (savedStateHandleHolder != null) {
            savedStateHandleHolder.clear();
        }
    }

    /**
     * Any access here forces componentManager() to build the manager if it does not exist yet.
     */
    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }
}
