/*
 * Hilt entry point installed in FragmentComponent. Hilt_CoinDetailListFragment.inject casts the
 * component to this interface and calls its single method for field injection.
 */
package com.altavan.mall.ui.fragment;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = CoinDetailListFragment.class
)
@GeneratedEntryPoint
@InstallIn(FragmentComponent.class)
public interface CoinDetailListFragment_GeneratedInjector {
  void injectCoinDetailListFragment(CoinDetailListFragment fragment);
}
