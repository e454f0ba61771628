/*
 * Declares the Hilt entry point installed in the activity component. The component is cast to this
 * interface so injectDynamicCreateActivity can fill the activity's injected fields.
 */
package com.altavan.community.ui.create;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
@OriginatingElement(
    topLevelClass = DynamicCreateActivity.class
)
public abstract interface DynamicCreateActivity_GeneratedInjector {
  void injectDynamicCreateActivity(DynamicCreateActivity dynamicCreateActivity);
}
