/*
 * Fills the startModuleActivityManager field of an InputAddressActivity. injectMembers asks the
 * provider for a value on each call and passes it to the static setter, which can also be called
 * directly with a value obtained elsewhere.
 */
package com.altavan.mall.ui;

import com.altavan.commlib.IStartModuleActivityManager;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@QualifierMetadata
@DaggerGenerated
public final class InputAddressActivity_MembersInjector implements MembersInjector<InputAddressActivity> {
  private final Provider<IStartModuleActivityManager> startModuleManagerProvider;

  public InputAddressActivity_MembersInjector(
      Provider<IStartModuleActivityManager> startModuleManagerProvider) {
    this.startModuleManagerProvider = startModuleManagerProvider;
  }

  @Override
  public void injectMembers(InputAddressActivity instance) {
    injectStartModuleActivityManager(instance, startModuleManagerProvider.get());
  }

  public static void injectStartModuleActivityManager(InputAddressActivity instance,
      IStartModuleActivityManager startModuleManager) {
    // A plain field write with no null check, so the field must be visible at least within this
    // package.
    instance.startModuleActivityManager = startModuleManager;
  }
}
