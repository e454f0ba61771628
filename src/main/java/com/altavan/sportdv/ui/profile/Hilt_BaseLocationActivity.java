/*
 * Base class that connects BaseLocationActivity to Hilt. The constructor registers a listener so
 * inject runs once, when the context first becomes available. inject takes the activity component
 * from a lazily created ActivityComponentManager and passes this activity to the entry point.
 * After super.onCreate, and only when the application is a component manager, the saved-state
 * holder comes from the same manager; onDestroy clears it. ViewModels are created by Hilt's
 * activity factory, which wraps the inherited factory.
 */
package com.altavan.sportdv.ui.profile;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.altavan.commlib.base.BaseActivity;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_BaseLocationActivity extends BaseActivity implements GeneratedComponentManagerHolder {

    /**
     * Stays null when the application is not a component manager, which is why onDestroy checks it
     * before clearing.
     */
    public SavedStateHandleHolder savedStateHandleHolder;

    /**
     * The lazy component holder.
     */
    public volatile ActivityComponentManager componentManager;

    /**
     * The lock for lazily initializing the component.
     */
    public final Object lock = new Object();

    /**
     * Set before the injection call, so a repeated context-available callback does not inject the
     * fields a second time.
     */
    public boolean injected = false;

    public Hilt_BaseLocationActivity() {
        registerInjector();
    }

    private void initSavedStateHandles() {
        if (getApplication() instanceof GeneratedComponentManager) {
            savedStateHandleHolder = componentManager().getSavedStateHandleHolder();
            // An invalid holder is given the default creation extras, so SavedStateHandle-based
            // ViewModels can still be built.
            if (savedStateHandleHolder.isInvalid()) {
                savedStateHandleHolder.setExtras(getDefaultViewModelCreationExtras());
            }
        }
    }

    private void registerInjector() {
        // Inject as soon as a context is available.
        addOnContextAvailableListener(
                new OnContextAvailableListener() {
                    @Override
                    public void onContextAvailable(Context context) {
                        inject();
                    }
                });
    }

    /**
     * Provides the ActivityComponentManager which creates the ActivityComponent.
     */
    public final ActivityComponentManager componentManager() {
        // Double-checked locking: the volatile field lets callers skip the lock once it is set.
        // The second check inside the lock stops two threads from each creating a manager.
        if (componentManager == null) {
            synchronized (lock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    /**
     * Creates a new component manager ({@link ActivityComponentManager}.
     */
    public ActivityComponentManager createComponentManager() {
        return new ActivityComponentManager(this);
    }

    @Override
    public final Object generatedComponent() {
        return this.componentManager().generatedComponent();
    }

    /**
     * The unchecked cast works only when this instance really is a BaseLocationActivity.
     */
    public void inject() {
        if (!injected) {
            injected = true;
            ((BaseLocationActivity_GeneratedInjector) generatedComponent())
                    .injectBaseLocationActivity((BaseLocationActivity) UnsafeCasts.unsafeCast(this));
        }
    }

    /**
     * Wraps the inherited factory, so ViewModels known to Hilt come from the component and any
     * others fall back to the default factory.
     */
    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getActivityFactory(
                this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs after super.onCreate, by which point the context listener has already called
        // inject.
        super.onCreate(savedInstanceState);
        initSavedStateHandles();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the holder after super.onDestroy, releasing the saved-state extras attached to
        // it.
        if (savedStateHandleHolder != null) {
            savedStateHandleHolder.clear();
        }
    }

}
