/*
 * Declares the Hilt entry point installed in the activity component. The component is cast to this
 * interface so injectDynamicPhotoDetailsAcivity can fill that activity's injected fields.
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
    topLevelClass = DynamicPhotoDetailsAcivity.class
)
public abstract interface DynamicPhotoDetailsAcivity_GeneratedInjector {
  void injectDynamicPhotoDetailsAcivity(DynamicPhotoDetailsAcivity dynamicPhotoDetailsAcivity);
}
