/*
 * Members injector for GoodsDetailActivity. injectMembers does nothing itself, and the one
 * injected field is set only through the static injectStartModuleActivityManager.
 */
package com.altavan.mall.ui;

import com.altavan.commlib.IStartModuleActivityManager;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;

@QualifierMetadata
@DaggerGenerated
public final class GoodsDetailActivity_MembersInjector implements MembersInjector<GoodsDetailActivity> {
  @Override
  public void injectMembers(GoodsDetailActivity instance) {
    // Injection is done through the static injectStartModuleActivityManager.
  }

  /**
   * Writes the given manager straight into the activity's startModuleActivityManager field,
   * without checking it.
   */
  public static void injectStartModuleActivityManager(GoodsDetailActivity instance, IStartModuleActivityManager activityManager) {
    instance.startModuleActivityManager = activityManager;
  }
}
