/*
 * Answers whether to use 24-hour time by passing the Context from its provider to the
 * MessagingDateFormatModule's provideIs24HourFormat. The module returns a primitive boolean, which
 * get() boxes into the Boolean that Dagger's Factory requires. No Preconditions call is made,
 * since a primitive result cannot be null.
 */
package zendesk.messaging.android.internal.di;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class MessagingDateFormatModule_ProvidesIs24HoursFactory implements Factory<Boolean> {
  public final MessagingDateFormatModule messagingDateFormatModule;

  public final Provider<Context> contextProvider;

  /**
   * Stores the module and provider in final fields, so the Context is read from the provider again
   * on each get().
   */
  public MessagingDateFormatModule_ProvidesIs24HoursFactory(
      MessagingDateFormatModule messagingDateFormatModule, Provider<Context> contextProvider) {
    this.messagingDateFormatModule = messagingDateFormatModule;
    this.contextProvider = contextProvider;
  }

  @Override
  public Boolean get() {
    return providesIs24Hours(messagingDateFormatModule, contextProvider.get());
  }

  public static MessagingDateFormatModule_ProvidesIs24HoursFactory create(
      MessagingDateFormatModule messagingDateFormatModule, Provider<Context> contextProvider) {
    return new MessagingDateFormatModule_ProvidesIs24HoursFactory(messagingDateFormatModule, contextProvider);
  }

  /**
   * The module method is named provideIs24HourFormat, not providesIs24Hours, so renaming either
   * one means updating this call.
   */
  public static boolean providesIs24Hours(MessagingDateFormatModule instance, Context context) {
    return instance.provideIs24HourFormat(context);
  }
}
