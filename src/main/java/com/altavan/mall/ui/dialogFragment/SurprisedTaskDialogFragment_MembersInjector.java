/*
 * Sets SurprisedTaskDialogFragment's IStartModuleActivityManager field under Dagger's
 * MembersInjector contract. injectMembers fetches a manager from the provider on every call and
 * passes it to the static setter. The static setter can also be called directly with any manager,
 * including null, since it assigns without checks.
 */
package com.altavan.mall.ui.dialogFragment;

import com.altavan.commlib.IStartModuleActivityManager;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;

@QualifierMetadata
@DaggerGenerated
public final class SurprisedTaskDialogFragment_MembersInjector implements MembersInjector<SurprisedTaskDialogFragment> {
  private final Provider<IStartModuleActivityManager> startModuleActivityManagerProvider;

  public SurprisedTaskDialogFragment_MembersInjector(
      Provider<IStartModuleActivityManager> startModuleActivityManagerProvider) {
    this.startModuleActivityManagerProvider = startModuleActivityManagerProvider;
  }

  @Override
  public void injectMembers(SurprisedTaskDialogFragment instance) {
    // Each call asks the provider anew; whether the same instance comes back depends on the
    // binding's scope, not on this class.
    injectStartModuleActivityManager(instance, startModuleActivityManagerProvider.get());
  }

  public static void injectStartModuleActivityManager(SurprisedTaskDialogFragment instance,
      IStartModuleActivityManager manager) {
    instance.startModuleActivityManager = manager;
  }
}
