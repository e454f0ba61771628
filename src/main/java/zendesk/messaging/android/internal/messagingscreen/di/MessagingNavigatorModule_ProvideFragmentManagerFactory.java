/*
 * Supplies a FragmentManager: get() takes an AppCompatActivity from its provider, asks the module
 * field for the manager it returns for that activity, and passes the result through
 * Preconditions.d before casting it back to FragmentManager.
 */
package zendesk.messaging.android.internal.messagingscreen.di;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class MessagingNavigatorModule_ProvideFragmentManagerFactory implements Factory<FragmentManager> {
  public MessagingNavigatorModule module;

  public Provider<AppCompatActivity> activityProvider;

  @Override
  public FragmentManager get() {
    // Both module and activityProvider must be assigned before get() runs.
    return provideFragmentManager(module, activityProvider.get());
  }

  public static FragmentManager provideFragmentManager(MessagingNavigatorModule instance,
      AppCompatActivity activity) {
    return (FragmentManager) Preconditions.d(instance.provideFragmentManager(activity));
  }
}
