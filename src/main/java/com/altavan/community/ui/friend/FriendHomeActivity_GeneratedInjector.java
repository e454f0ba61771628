/*
 * Hilt entry point in the activity component; Hilt_FriendHomeActivity.inject casts its component
 * to this interface to fill a FriendHomeActivity's injected members.
 */
package com.altavan.community.ui.friend;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = FriendHomeActivity.class
)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface FriendHomeActivity_GeneratedInjector {
  void injectFriendHomeActivity(FriendHomeActivity friendHomeActivity);
}
