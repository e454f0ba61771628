/*
 * Hilt_PrePaymentDetailActivity.injectActivity reaches injection through this interface: the
 * activity component, where @InstallIn places it, is cast to it and its one method is called.
 */
package com.altavan.mall.ui;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = PrePaymentDetailActivity.class
)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface PrePaymentDetailActivity_GeneratedInjector {
  void injectPrePaymentDetailActivity(PrePaymentDetailActivity prePaymentDetailActivity);
}
