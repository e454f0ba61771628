/*
 * Declares the single method by which the activity component, where @InstallIn places this entry
 * point, injects an InputAddressActivity; callers cast the component to this interface.
 */
package com.altavan.mall.ui;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = InputAddressActivity.class
)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface InputAddressActivity_GeneratedInjector {
  void injectInputAddressActivity(InputAddressActivity inputAddressActivity);
}
