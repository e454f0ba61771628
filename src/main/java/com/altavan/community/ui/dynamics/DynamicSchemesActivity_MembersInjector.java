/*
 * Fills DynamicSchemesActivity's startModuleActivityManager field from a provider of
 * IStartModuleActivityManager whenever Hilt injects that activity.
 */
package com.altavan.community.ui.dynamics;

import com.altavan.commlib.IStartModuleActivityManager;

import javax.inject.Provider;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;

@DaggerGenerated
@QualifierMetadata
public final class DynamicSchemesActivity_MembersInjector implements MembersInjector<DynamicSchemesActivity> {
  private final Provider<IStartModuleActivityManager> startModuleActivityManagerProvider;

  public DynamicSchemesActivity_MembersInjector(
      Provider<IStartModuleActivityManager> startModuleActivityManagerProvider) {
    this.startModuleActivityManagerProvider = startModuleActivityManagerProvider;
  }

  @Override
  public void injectMembers(DynamicSchemesActivity instance) {
    // Reads the provider on each call; whether the same instance comes back depends on the
    // provider's binding scope.
    injectStartModuleActivityManager(instance, startModuleActivityManagerProvider.get());
  }

  /**
   * Assigns the field directly, so it must stay non-private and visible in this package. The value
   * is stored as given, null included.
   */
  public static void injectStartModuleActivityManager(DynamicSchemesActivity instance,
      IStartModuleActivityManager startModuleActivityManager) {
    instance.startModuleActivityManager = startModuleActivityManager;
  }
}
