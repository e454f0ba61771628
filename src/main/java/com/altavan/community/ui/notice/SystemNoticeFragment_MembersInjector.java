/*
 * Assigns an IStartModuleActivityManager to a SystemNoticeFragment's startModuleActivityManager
 * field through a static helper.
 */
package com.altavan.community.ui.notice;

import com.altavan.commlib.IStartModuleActivityManager;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;

@DaggerGenerated
@QualifierMetadata
public final class SystemNoticeFragment_MembersInjector implements MembersInjector<SystemNoticeFragment> {
  @Override
  public void injectMembers(SystemNoticeFragment instance) {
    // No provider is held here; the field is set through injectStartModuleActivityManager.
  }

  /**
   * Writes the argument straight into the field with no null check, so passing null leaves the
   * fragment holding null.
   */
  public static void injectStartModuleActivityManager(SystemNoticeFragment instance,
      IStartModuleActivityManager startModuleActivityManager) {
    instance.startModuleActivityManager = startModuleActivityManager;
  }
}
