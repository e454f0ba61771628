/*
 * Supplies the fragment container id by asking the module field for it, boxing the int result so
 * this class can serve as a Factory of Integer.
 */
package zendesk.messaging.android.internal.messagingscreen.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class MessagingNavigatorModule_ProvideFragmentContainerIdFactory implements Factory<Integer> {
  public MessagingNavigatorModule module;

  @Override
  public Integer get() {
    // The module field must be set before this runs.
    return provideFragmentContainerId(module);
  }

  public static int provideFragmentContainerId(MessagingNavigatorModule instance) {
    return instance.provideFragmentContainerId();
  }
}
