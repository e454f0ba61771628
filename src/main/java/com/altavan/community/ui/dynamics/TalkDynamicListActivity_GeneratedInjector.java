/*
 * Declares the ActivityComponent entry point that Hilt_TalkDynamicListActivity casts to so it can
 * inject a TalkDynamicListActivity.
 */
package com.altavan.community.ui.dynamics;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = TalkDynamicListActivity.class
)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface TalkDynamicListActivity_GeneratedInjector {
  void injectTalkDynamicListActivity(TalkDynamicListActivity talkDynamicListActivity);
}
