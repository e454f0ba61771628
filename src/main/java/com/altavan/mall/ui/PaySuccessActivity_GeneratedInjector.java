/*
 * Interface the activity component implements through @InstallIn;
 * Hilt_PaySuccessActivity.injectActivity casts the component to it and injects the
 * PaySuccessActivity through its method.
 */
package com.altavan.mall.ui;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = PaySuccessActivity.class
)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface PaySuccessActivity_GeneratedInjector {
  void injectPaySuccessActivity(PaySuccessActivity paySuccessActivity);
}
