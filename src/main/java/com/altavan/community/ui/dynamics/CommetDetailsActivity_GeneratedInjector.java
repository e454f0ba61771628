/*
 * Declares the Hilt entry point installed in the activity component. The component is cast to this
 * interface so injectCommetDetailsActivity can fill that activity's injected fields.
 */
package com.altavan.community.ui.dynamics;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
@OriginatingElement(
    topLevelClass = CommetDetailsActivity.class
)
public abstract interface CommetDetailsActivity_GeneratedInjector {
  void injectCommetDetailsActivity(CommetDetailsActivity commetDetailsActivity);
}
