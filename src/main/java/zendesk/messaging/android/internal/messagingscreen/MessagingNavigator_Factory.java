/*
 * Builds a MessagingNavigator from a FragmentManager and a fragment container id, either drawn
 * from the two provider fields in get() or passed straight to the static newInstance.
 */
package zendesk.messaging.android.internal.messagingscreen;

import androidx.fragment.app.FragmentManager;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class MessagingNavigator_Factory implements Factory<MessagingNavigator> {
  public Provider<FragmentManager> fragmentManagerProvider;

  public Provider<Integer> fragmentContainerIdProvider;

  @Override
  public MessagingNavigator get() {
    // The container id arrives as an Integer and is unboxed for newInstance, so a provider
    // returning null throws NullPointerException here.
    return newInstance(fragmentManagerProvider.get(), fragmentContainerIdProvider.get());
  }

  public static MessagingNavigator newInstance(FragmentManager fragmentManager,
      int fragmentContainerId) {
    return new MessagingNavigator(fragmentManager, fragmentContainerId);
  }
}
