package com.altavan.mall.ui.fragment;

import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * generatedComponent() is cast to this type; inject fills the fragment's injected fields.
 */
@OriginatingElement
@GeneratedEntryPoint
@InstallIn
public interface CoinDetailListFragment_GeneratedInjector {
  void injectCoinDetailListFragment(CoinDetailListFragment fragment);
}
