/*
 * Injects PersonalDynammicsActivity's dependencies and connects Hilt's view-model factory and
 * saved-state holder to its lifecycle. The constructor registers a context listener, so inject()
 * runs when the activity gets its context. That happens during super.onCreate(), ahead of
 * initSavedStateHandles(). inject() and initSavedStateHandles() both reach the component through
 * componentManager(), which builds one ActivityComponentManager under componentLock and keeps it.
 * onDestroy() clears the saved-state holder that onCreate() fetched.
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

public abstract class Hilt_PersonalDynammicsActivity extends CommunityBaseActivity implements GeneratedComponentManagerHolder {
    /**
     * Stays null when the application is not a GeneratedComponentManager, because
     * initSavedStateHandles() then skips the assignment; onDestroy() checks for that null.
     */
    public SavedStateHandleHolder savedStateHandleHolder;
    /**
     * volatile is required so the unlocked first read in componentManager() sees a fully built
     * manager and not a partly constructed one.
     */
    public volatile ActivityComponentManager componentManager;
    /**
     * Monitor used only by componentManager() for its one-time creation; a separate object keeps
     * this lock apart from the activity's own monitor.
     */
    public final Object componentLock = new Object();
    /**
     * Makes inject() one-shot: it is set before the injector call, so a repeated context callback
     * does not inject the members twice.
     */
    public boolean injected = false;

    public Hilt_PersonalDynammicsActivity() {
        registerContextListener();
    }

    // Injection runs as soon as the activity has a context.
    private void registerContextListener() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                Hilt_PersonalDynammicsActivity.this.inject();
            }
        });
    }

    /**
     * Takes the holder from the component manager only when the application hosts a component; an
     * invalid holder is given the default view-model creation extras so that view models needing a
     * SavedStateHandle can still be created.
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
     * Called at most once per activity, because componentManager() caches the result and never
     * replaces it.
     */
    public ActivityComponentManager createComponentManager() {
        return new ActivityComponentManager(this);
    }

    /**
     * The cast only checks that this is a PersonalDynammicsActivity at run time, and the flag is
     * already true if the injector call throws, so the call is not retried.
     */
    public void inject() {
        if (!this.injected) {
            this.injected = true;
            ((PersonalDynammicsActivity_GeneratedInjector) generatedComponent()).injectPersonalDynammicsActivity((PersonalDynammicsActivity) UnsafeCasts.unsafeCast(this));
        }
    }

    /**
     * Wraps the superclass factory so view models known to the activity component are built
     * through it, while others fall back to the default factory.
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        SavedStateHandleHolder savedStateHandleHolder = this.savedStateHandleHolder;
        if (savedStateHandleHolder != null) {
            savedStateHandleHolder.clear();
        }
    }

    /**
     * Goes through componentManager(), so the first caller, normally inject(), causes the manager
     * to be created.
     */
    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }
}
