/*
 * Injects ReportActivity's members; it extends the commlib BaseActivity rather than the community
 * base class. A context listener registered in the constructor triggers inject(), which obtains
 * the component through componentManager() and casts it to ReportActivity_GeneratedInjector.
 * onCreate() afterwards stores the saved-state holder from that manager, and onDestroy() clears
 * it. The manager is created once, under componentLock, and shared by both paths.
 */
package com.altavan.community.ui.personal;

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

public abstract class Hilt_ReportActivity extends BaseActivity implements GeneratedComponentManagerHolder {
    /**
     * Null until initSavedStateHandles() assigns it, and null for good when the application is not
     * a GeneratedComponentManager.
     */
    public SavedStateHandleHolder savedStateHandleHolder;
    /**
     * volatile makes the unlocked null check in componentManager() see a fully constructed
     * manager.
     */
    public volatile ActivityComponentManager componentManager;
    /**
     * Guards only the lazy creation in componentManager(), separate from any lock taken on the
     * activity itself.
     */
    public final Object componentLock = new Object();
    /**
     * Makes inject() idempotent; it flips to true before the injector call.
     */
    public boolean injected = false;

    public Hilt_ReportActivity() {
        registerContextListener();
    }

    /**
     * Called from onCreate() after super.onCreate(); an invalid holder receives the default
     * view-model creation extras, while a valid one is kept as it is.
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

    // Injection runs as soon as the activity has a context.
    private void registerContextListener() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                Hilt_ReportActivity.this.inject();
            }
        });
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
     * Its result is cached by componentManager(), so it runs at most once per activity.
     */
    public ActivityComponentManager createComponentManager() {
        return new ActivityComponentManager(this);
    }

    /**
     * The flag is set first, so a failure inside the injector is not followed by a second attempt
     * on a later callback.
     */
    public void inject() {
        if (!this.injected) {
            this.injected = true;
            ((ReportActivity_GeneratedInjector) generatedComponent()).injectReportActivity((ReportActivity) UnsafeCasts.unsafeCast(this));
        }
    }

    /**
     * Hands the superclass factory to DefaultViewModelFactories as the fallback for view models
     * that the activity component does not provide.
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
     * The null check covers activities whose holder was never assigned in onCreate().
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
     * Delegates to componentManager(), creating the manager on first use.
     */
    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }
}
