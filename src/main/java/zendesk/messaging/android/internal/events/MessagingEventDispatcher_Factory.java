/*
 * Builds a MessagingEventDispatcher straight from its constructor rather than through a module.
 * The constructor takes a Kotlin Function1 and a ConversationKit, both held by final providers.
 * create() wraps the providers in a new factory, and each get() reads both providers and passes
 * the values to newInstance, which calls the constructor.
 */
package zendesk.messaging.android.internal.events;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import kotlin.jvm.functions.Function1;

import zendesk.conversationkit.android.ConversationKit;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class MessagingEventDispatcher_Factory implements Factory<MessagingEventDispatcher> {
  /**
   * Function1 is used as a raw type, so the parameter and result types of the function are not
   * checked here.
   */
  public final Provider<Function1> function1Provider;

  public final Provider<ConversationKit> conversationKitProvider;

  public MessagingEventDispatcher_Factory(
      Provider<Function1> function1Provider,
      Provider<ConversationKit> conversationKitProvider) {
    this.function1Provider = function1Provider;
    this.conversationKitProvider = conversationKitProvider;
  }

  @Override
  public MessagingEventDispatcher get() {
    return newInstance(function1Provider.get(), conversationKitProvider.get());
  }

  public static MessagingEventDispatcher_Factory create(
      Provider<Function1> function1Provider,
      Provider<ConversationKit> conversationKitProvider) {
    return new MessagingEventDispatcher_Factory(function1Provider, conversationKitProvider);
  }

  /**
   * Calls the MessagingEventDispatcher constructor on each call with no null check, so a null
   * argument reaches the constructor unchanged.
   */
  public static MessagingEventDispatcher newInstance(Function1 function1,
      ConversationKit conversationKit) {
    return new MessagingEventDispatcher(function1, conversationKit);
  }
}
