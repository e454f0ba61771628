package com.altavan.mall.ui.dialogFragment;

import com.altavan.commlib.IStartModuleActivityManager;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;

@QualifierMetadata
@DaggerGenerated
public final class SurprisedTaskDialogFragment_MembersInjector implements MembersInjector<SurprisedTaskDialogFragment> {
  /**
   * Writes the field directly, so manager must stay non-private and reachable from this package.
   */
  public static void injectStartModuleActivityManager(SurprisedTaskDialogFragment instance,
      IStartModuleActivityManager manager) {
    instance.startModuleActivityManager = manager;
  }
}
