/*
 * Hilt entry point in the activity component. Hilt_CoinDetailedHomeActivity casts its generated
 * component to this interface and calls injectCoinDetailedHomeActivity to fill the activity's
 * fields.
 */
package com.altavan.mall.ui;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = CoinDetailedHomeActivity.class
)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface CoinDetailedHomeActivity_GeneratedInjector {
  void injectCoinDetailedHomeActivity(CoinDetailedHomeActivity coinDetailedHomeActivity);
}
