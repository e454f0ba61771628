/*
 * Hilt entry point in the activity component that Hilt_BaseLocationActivity.inject casts its
 * component to, so it can hand itself over for field injection.
 */
package com.altavan.sportdv.ui.profile;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
@OriginatingElement(
    topLevelClass = BaseLocationActivity.class
)
public interface BaseLocationActivity_GeneratedInjector {
  void injectBaseLocationActivity(BaseLocationActivity baseLocationActivity);
}
