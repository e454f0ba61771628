/*
 * Base for InviteActivity that connects it to Hilt. Once the activity's context becomes available,
 * it injects fields a single time through the activity component. In onCreate it fetches a
 * SavedStateHandleHolder, which onDestroy clears. inject and generatedComponent share one lazily
 * created component manager. The default ViewModel factory is wrapped so that ViewModels can come
 * from Hilt.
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

public abstract class Hilt_InviteActivity extends BaseActivity implements GeneratedComponentManagerHolder {
   /**
    * Volatile so that the unlocked null check in componentManager sees a fully set value; it is
    * written only while holding componentManagerLock.
    */
   public volatile ActivityComponentManager componentManager;
   public final Object componentManagerLock = new Object();
   public boolean injected = false;
   public SavedStateHandleHolder savedStateHandleHolder;

   public Hilt_InviteActivity() {
      // Registering in the constructor means injection runs as soon as the context is ready,
      // without the subclass having to call inject itself.
      this.addContextListener();
   }

   private void addContextListener() {
      this.addOnContextAvailableListener(new OnContextAvailableListener() {
         @Override
         public void onContextAvailable(Context context) {
            Hilt_InviteActivity.this.inject();
         }
      });
   }

   private void initSavedStateHandles() {
      // Only an application that is itself a component manager can supply the holder; otherwise
      // the field stays null and onDestroy skips clearing it.
      if (this.getApplication() instanceof GeneratedComponentManager) {
         SavedStateHandleHolder holder = this.componentManager().getSavedStateHandleHolder();
         this.savedStateHandleHolder = holder;
         // An invalid holder has no creation extras yet, so it is given the activity's default
         // ones.
         if (holder.isInvalid()) {
            this.savedStateHandleHolder.setExtras(this.getDefaultViewModelCreationExtras());
         }
      }

   }

   public ActivityComponentManager createComponentManager() {
      return new ActivityComponentManager(this);
   }

   public final ActivityComponentManager componentManager() {
      if (this.componentManager == null) {
         // Double-checked locking: at most one manager is created even if two threads reach this
         // point together.
         synchronized(this.componentManagerLock) {
            if (this.componentManager == null) {
               this.componentManager = this.createComponentManager();
            }
         }
      }

      return this.componentManager;
   }

   public void inject() {
      // The flag turns repeat calls into no-ops, so fields are set once per instance.
      if (!this.injected) {
         this.injected = true;
         ((InviteActivity_GeneratedInjector)this.generatedComponent()).injectInviteActivity((InviteActivity) UnsafeCasts.unsafeCast(this));
      }

   }

   @Override
   public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
      return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.initSavedStateHandles();
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      SavedStateHandleHolder holder = this.savedStateHandleHolder;
      if (holder != null) {
         holder.clear();
      }

   }

   @Override
   public final Object generatedComponent() {
      return this.componentManager().generatedComponent();
   }
}
