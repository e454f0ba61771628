/*
 * Hilt entry point in the activity component. Hilt_GoodsDetailActivity casts its generated
 * component to this interface and calls injectGoodsDetailActivity to fill the activity's fields.
 */
package com.altavan.mall.ui;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = GoodsDetailActivity.class
)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface GoodsDetailActivity_GeneratedInjector {
  void injectGoodsDetailActivity(GoodsDetailActivity goodsDetailActivity);
}
