/*
 * Entry point installed in the activity component. Hilt_FansOrFollowListActivity.inject casts its
 * component to this type and calls the method below to fill the activity's injected fields.
 */
package com.altavan.community.ui.personal.fans;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@InstallIn(ActivityComponent.class)
@OriginatingElement(
    topLevelClass = FansOrFollowListActivity.class
)
@GeneratedEntryPoint
public interface FansOrFollowListActivity_GeneratedInjector {
  void injectFansOrFollowListActivity(FansOrFollowListActivity fansOrFollowListActivity);
}
