/*
 * Supplies the MessagingScreenViewModelFactory by gathering a MessagingEntryPointHandler, an
 * AnalyticsProcessor, a MessagingEventDispatcher, a SavedStateRegistryOwner and a Bundle from five
 * providers. get() reads them in that order and passes them to the static
 * providesMessagingScreenViewModelFactory. That method calls the MessagingScreenModule and passes
 * the result through Preconditions.d. The entry point handler it consumes has its own factory
 * elsewhere in this package.
 */
package zendesk.messaging.android.internal.di;

import android.os.Bundle;

import androidx.savedstate.SavedStateRegistryOwner;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import zendesk.messaging.android.internal.MessagingEntryPointHandler;
import zendesk.messaging.android.internal.analytics.AnalyticsProcessor;
import zendesk.messaging.android.internal.events.MessagingEventDispatcher;
import zendesk.messaging.android.internal.messagingscreen.MessagingScreenViewModelFactory;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class MessagingScreenModule_ProvidesMessagingScreenViewModelFactoryFactory implements Factory<MessagingScreenViewModelFactory> {
  /**
   * None of these public fields is set by a constructor. The module and all five providers must be
   * assigned before get() runs, or get() throws NullPointerException.
   */
  public MessagingScreenModule messagingScreenModule;

  public Provider<MessagingEntryPointHandler> messagingEntryPointHandlerProvider;

  public Provider<AnalyticsProcessor> analyticsProcessorProvider;

  public Provider<MessagingEventDispatcher> messagingEventDispatcherProvider;

  public Provider<SavedStateRegistryOwner> savedStateRegistryOwnerProvider;

  /**
   * The Bundle from this provider reaches the module as defaultArgs, paired with the registry
   * owner above.
   */
  public Provider<Bundle> bundleProvider;

  @Override
  public MessagingScreenViewModelFactory get() {
    // Every call reads all five providers again before it calls the module.
    return providesMessagingScreenViewModelFactory(messagingScreenModule, messagingEntryPointHandlerProvider.get(), analyticsProcessorProvider.get(), messagingEventDispatcherProvider.get(), savedStateRegistryOwnerProvider.get(), bundleProvider.get());
  }

  /**
   * Reads no field of this class, so it can be called directly with dependencies already in hand.
   */
  public static MessagingScreenViewModelFactory providesMessagingScreenViewModelFactory(
      MessagingScreenModule instance, MessagingEntryPointHandler messagingEntryPointHandler,
      AnalyticsProcessor analyticsProcessor, MessagingEventDispatcher messagingEventDispatcher,
      SavedStateRegistryOwner savedStateRegistryOwner, Bundle defaultArgs) {
    return Preconditions.d(instance.providesMessagingScreenViewModelFactory(messagingEntryPointHandler, analyticsProcessor, messagingEventDispatcher, savedStateRegistryOwner, defaultArgs));
  }
}
