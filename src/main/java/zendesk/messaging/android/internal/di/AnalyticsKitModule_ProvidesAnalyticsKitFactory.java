/*
 * Creates the AnalyticsKit from an AnalyticsKitModule and four providers: a Context, a String,
 * MessagingSettings and a CoroutineScope. create() or the constructor stores them in final fields.
 * Each get() then reads the four providers in that order and passes the values to the static
 * providesAnalyticsKit. That method calls the module's method of the same name and passes the
 * result through Preconditions.d.
 */
package zendesk.messaging.android.internal.di;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import kotlinx.coroutines.CoroutineScope;

import zendesk.analyticskit.android.AnalyticsKit;
import zendesk.android.messaging.model.MessagingSettings;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class AnalyticsKitModule_ProvidesAnalyticsKitFactory implements Factory<AnalyticsKit> {
  /**
   * Final fields set once by the constructor, so the same module and providers serve every get()
   * call.
   */
  public final AnalyticsKitModule analyticsKitModule;

  public final Provider<Context> contextProvider;

  /**
   * The String comes from the provider as is and is handed to the module without any check.
   */
  public final Provider<String> stringProvider;

  public final Provider<MessagingSettings> messagingSettingsProvider;

  public final Provider<CoroutineScope> coroutineScopeProvider;

  public AnalyticsKitModule_ProvidesAnalyticsKitFactory(AnalyticsKitModule analyticsKitModule,
      Provider<Context> contextProvider, Provider<String> stringProvider,
      Provider<MessagingSettings> messagingSettingsProvider,
      Provider<CoroutineScope> coroutineScopeProvider) {
    this.analyticsKitModule = analyticsKitModule;
    this.contextProvider = contextProvider;
    this.stringProvider = stringProvider;
    this.messagingSettingsProvider = messagingSettingsProvider;
    this.coroutineScopeProvider = coroutineScopeProvider;
  }

  @Override
  public AnalyticsKit get() {
    // Reads the providers again on every call. Whether a new AnalyticsKit results depends on the
    // providers and the module, not on this class.
    return providesAnalyticsKit(analyticsKitModule, contextProvider.get(), stringProvider.get(), messagingSettingsProvider.get(), coroutineScopeProvider.get());
  }

  /**
   * Static entry point that does nothing beyond calling the constructor with the same arguments in
   * the same order.
   */
  public static AnalyticsKitModule_ProvidesAnalyticsKitFactory create(
      AnalyticsKitModule analyticsKitModule, Provider<Context> contextProvider,
      Provider<String> stringProvider, Provider<MessagingSettings> messagingSettingsProvider,
      Provider<CoroutineScope> coroutineScopeProvider) {
    return new AnalyticsKitModule_ProvidesAnalyticsKitFactory(analyticsKitModule, contextProvider, stringProvider, messagingSettingsProvider, coroutineScopeProvider);
  }

  /**
   * Static so that it can be called with values already in hand. It reads no field of this class.
   */
  public static AnalyticsKit providesAnalyticsKit(AnalyticsKitModule instance, Context context,
      String string, MessagingSettings messagingSettings, CoroutineScope coroutineScope) {
    return Preconditions.d(instance.providesAnalyticsKit(context, string, messagingSettings, coroutineScope));
  }
}
