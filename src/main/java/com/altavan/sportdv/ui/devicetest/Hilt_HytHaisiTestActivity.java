/*
 * Hilt base class that injects HytHaisiTestActivity as soon as its context becomes available. The
 * constructor registers that listener, and ComponentActivity dispatches it during onCreate.
 * inject() asks the lazily built ActivityComponentManager for the generated component and calls
 * the activity's injector on it. When the application is a Hilt component manager, onCreate also
 * attaches a SavedStateHandleHolder, and onDestroy clears it.
 */
package com.altavan.sportdv.ui.devicetest;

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

public abstract class Hilt_HytHaisiTestActivity extends BaseActivity
        implements GeneratedComponentManagerHolder {
    /**
     * volatile is needed for the double-checked locking in componentManager(), so other threads
     * see a fully built manager once the field is non-null.
     */
    public volatile ActivityComponentManager componentManager;

    public final Object lock = new Object();

    public boolean injected = false;

    public SavedStateHandleHolder savedStateHandleHolder;

    public Hilt_HytHaisiTestActivity() {
        super();
        // Registering in the constructor puts the listener in place before onCreate dispatches
        // context availability.
        registerInjectListener();
    }

    private void initSavedStateHandle() {
        // Without a Hilt application no holder is set, and onDestroy's null check then skips
        // clearing.
        if (getApplication() instanceof GeneratedComponentManager) {
            savedStateHandleHolder = componentManager().getSavedStateHandleHolder();
            // An invalid holder has no creation extras yet, so it takes the activity's default
            // view-model extras.
            if (savedStateHandleHolder.isInvalid()) {
                savedStateHandleHolder.setExtras(getDefaultViewModelCreationExtras());
            }
        }
    }

    private void registerInjectListener() {
        addOnContextAvailableListener(new OnContextAvailableListener() {

            @Override
            public void onContextAvailable(Context context) {
                Hilt_HytHaisiTestActivity.this.inject();
            }
        });
    }

    public final ActivityComponentManager componentManager() {
        // The outer check skips locking once the manager exists; the inner check stops two threads
        // from both creating one.
        if (componentManager == null) {
            synchronized (lock) {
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

    public void inject() {
        // Setting the flag first means injectHytHaisiTestActivity runs at most once per instance.
        if (!injected) {
            injected = true;
            ((HytHaisiTestActivity_GeneratedInjector) generatedComponent()).injectHytHaisiTestActivity(
                    UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Wraps the framework factory with Hilt's activity factory, with the framework one passed
        // as the fallback.
        return DefaultViewModelFactories.getActivityFactory(this,
                super.getDefaultViewModelProviderFactory());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initSavedStateHandle();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (savedStateHandleHolder != null) {
            savedStateHandleHolder.clear();
        }
    }

    @Override
    public final Object generatedComponent() {
        // Delegates to the lazily created manager; inject() casts this result to the generated
        // injector interface.
        return componentManager().generatedComponent();
    }
}
