/*
 * Entry point installed in the activity component; Hilt_InviteActivity casts its component to this
 * type and calls injectInviteActivity to fill InviteActivity's injected fields.
 */
package com.altavan.sportdv.ui.profile;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
   topLevelClass = InviteActivity.class
)
@GeneratedEntryPoint
@InstallIn({ActivityComponent.class})
public interface InviteActivity_GeneratedInjector {
   void injectInviteActivity(InviteActivity activity);
}
