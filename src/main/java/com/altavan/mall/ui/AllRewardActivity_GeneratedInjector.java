/*
 * Hilt entry point in the activity component. Hilt_AllRewardActivity casts its generated component
 * to this interface and calls injectAllRewardActivity to fill the activity's fields.
 */
package com.altavan.mall.ui;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = AllRewardActivity.class
)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface AllRewardActivity_GeneratedInjector {
  void injectAllRewardActivity(AllRewardActivity allRewardActivity);
}
